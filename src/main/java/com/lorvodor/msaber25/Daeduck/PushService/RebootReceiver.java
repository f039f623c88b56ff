package com.lorvodor.msaber25.Daeduck.PushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MSABER","Reboot Receiver~~~~~~~~~~~~~~~~");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent service = new Intent(context, PushReStartService.class);
            context.startForegroundService(service);
        } else {
            Intent service = new Intent(context, PushRealService.class);
            context.startService(service);
        }
    }

    private boolean checkInternetAvailable(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        //Here if condition check for wifi and mobile network is available or not.
        //If anyone of them is available or connected then it will return true, otherwise false;
        if (wifi.isAvailable() || mobile.isAvailable() ) {
            Log.d("Network Available ", "Flag No 1");
            return true;
        }
        return false;
    }
}
