/*
 * Process-wide singleton that starts and stops the push service and keeps the Intent it last
 * started with. getInstance overwrites the stored Context on each call, so the start and stop
 * methods use whichever Context was passed most recently. A non-null serviceIntent marks the
 * service as started. While it is set, the start methods launch nothing and only adopt the Intent
 * that PushRealService recorded in onStartCommand. Stopping clears it, so the next start call
 * launches the service again.
 */
package com.lorvodor.msaber25.Daeduck.PushService;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MQTTServiceManager {

    Context ctx;
    public Context getCtx() {
        return ctx;
    }
    private MQTTServiceManager() {}

    public static MQTTServiceManager getInstance(Context ctx) {
        MQTTServiceManager msaberMQTTController = SingleTonHolder.instance;
        msaberMQTTController.ctx = ctx;
        return msaberMQTTController;
    }

    /**
     * Holder idiom: the JVM builds the instance when SingleTonHolder is first loaded, on the first
     * getInstance call, and runs that initialisation only once.
     */
    private static class SingleTonHolder {
        private static final MQTTServiceManager instance = new MQTTServiceManager();
    }

    private Intent serviceIntent = null;

    public void startMsaberMQTTForegroundService() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(getCtx(), PushRealService.class);
            getCtx().startService(serviceIntent);
        } else {
            if (PushRealService.serviceIntent != null) {
                serviceIntent = PushRealService.serviceIntent;
            }
        }
    }

    public void startMsaberMQTTBackgroundService() {
        if (serviceIntent == null) {
            // On API 26+ the start goes through PushReStartService with startForegroundService;
            // below that it matches the foreground variant.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serviceIntent = new Intent(getCtx(), PushReStartService.class);
                getCtx().startForegroundService(serviceIntent);
            } else {
                serviceIntent = new Intent(getCtx(), PushRealService.class);
                getCtx().startService(serviceIntent);
            }
        } else {
            if (PushRealService.serviceIntent != null) {
                serviceIntent = PushRealService.serviceIntent;
            }
        }
    }

    public void stopMsaberMQTTService() {
        stopPushRealService();
    }

    private void stopPushRealService() {
        if (serviceIntent != null) {
            // Stops the service named by the stored Intent, which after adoption is the Intent
            // PushRealService itself received.
            getCtx().stopService(serviceIntent);
            serviceIntent = null;
        }
    }
    /**
     * 서비스가 실행중인지 확인해준다..
     */
    private boolean isServiceRunning(Class<?> ser) {
        ActivityManager manager = (ActivityManager) getCtx().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ser.getName().equals(service.service.getClassName())) {
                Log.i("Service is Running?","true달리고 있네요~~~~~~~~~~~~~~~~~");
                return true;
            }
        }
        Log.i("Service is Running?","false숨어있네요~~~~~~~~~~~~~~~~~");
        return false;
    }
}
