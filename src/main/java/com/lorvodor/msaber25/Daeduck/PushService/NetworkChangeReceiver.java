/*
 * Below API 26, checks connectivity on each broadcast it receives. It rebroadcasts the result
 * under NETWORK_CHANGE_ACTION with "status" and "isOnline" extras, and starts PushRealService when
 * a network is connected. On API 26 and above, onReceive does nothing.
 */
package com.lorvodor.msaber25.Daeduck.PushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Action of the status broadcast; it equals this class's fully qualified name.
     */
    public static final String NETWORK_CHANGE_ACTION = "com.lorvodor.msaber25.Daeduck.PushService.NetworkChangeReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (isOnline(context)) {
                sendInternalBroadcast(context, "Internet Connected", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent startServiceIntent = new Intent(context, PushReStartService.class);
                    context.startForegroundService(startServiceIntent);
                } else {
                    Intent startServiceIntent = new Intent(context, PushRealService.class);
                    context.startService(startServiceIntent);
                }
            } else {
                sendInternalBroadcast(context, "Internet Not Connected", false);
            }
        }
    }

    /**
     * Sends an implicit broadcast with no package or component set, so any receiver registered for
     * the action gets it. Exceptions are printed and dropped, so the service start that follows
     * still runs.
     */
    private void sendInternalBroadcast(Context context, String status, Boolean isOnline) {
        try{
            Intent intent = new Intent();
            intent.putExtra("status", status);
            intent.putExtra("isOnline", isOnline);
            intent.setAction(NetworkChangeReceiver.NETWORK_CHANGE_ACTION);
            context.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and is connected. A null active network yields
     * false, and so does any exception, such as a missing ConnectivityManager.
     */
    public boolean isOnline(Context context){
        boolean onlineState = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                onlineState = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return onlineState;
    }
}
