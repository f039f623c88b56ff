/*
 * Receiver for the one-second alarm set in PushRealService.onDestroy: it starts PushReStartService
 * in the foreground on API 26+ or PushRealService directly below, so a destroyed push service
 * triggers a new start.
 */
package com.lorvodor.msaber25.Daeduck.PushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class PushAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("MSABER","AlarmRecever Push Real service 를 살리자~~~~~ onReceive~!!!!!!!");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent service = new Intent(context, PushReStartService.class);
            context.startForegroundService(service);
        } else {
            Intent service = new Intent(context, PushRealService.class);
            context.startService(service);
        }
    }
}
