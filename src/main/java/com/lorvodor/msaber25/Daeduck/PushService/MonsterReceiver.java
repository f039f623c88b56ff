/*
 * Broadcast receiver that starts the push service each time it fires: PushReStartService as a
 * foreground start on API 26+, PushRealService as a plain start below. The running check only
 * feeds the log line; the start happens whether or not the service is already up.
 */
package com.lorvodor.msaber25.Daeduck.PushService;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MonsterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isRunning = isMyServiceRunning(context, PushRealService.class);
        Log.i("MSABER", "MonsterReceiver Push Real service is Running? : "+isRunning);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent service = new Intent(context, PushReStartService.class);
            context.startForegroundService(service);
        } else {
            Intent service = new Intent(context, PushRealService.class);
            context.startService(service);
        }
    }

    /**
     * 서비스가 실행중인지 확인처리..
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        // Matches fully qualified class names; on API 26+ getRunningServices lists only the
        // caller's own services.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
