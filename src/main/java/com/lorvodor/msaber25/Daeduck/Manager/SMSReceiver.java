/*
 * Receives SMS broadcasts and forwards their digits to one statically bound listener. It does this
 * only while Activity_login_02_regcode is the base activity of a running task. For each PDU it
 * strips every non-digit from the body and passes the result on. Calling bindListener with null
 * stops delivery.
 */
package com.lorvodor.msaber25.Daeduck.Manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lorvodor.msaber25.Daeduck.Manager.Interface.MessageListener;
import com.lorvodor.msaber25.Daeduck.activity.Activity_login_02_regcode;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Static, so a listener bound once serves every receiver instance the system creates.
     */
    private static MessageListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isActivityRunning(context, Activity_login_02_regcode.class)) {
            Bundle data = intent.getExtras();

            Object[] pdus = (Object[]) data.get("pdus");

            if (pdus != null) {

                for (int i = 0; i < pdus.length; i++) {
                    // Each PDU is one part of the SMS, so a multi-part message triggers one
                    // callback per part.
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);

                    // keep only the digits of the message body
                    String messageBody = smsMessage.getMessageBody().replaceAll("[^0-9]","");

                    // Example: the body "code 123-456" becomes "123456"; a body with no digits is
                    // still delivered as an empty string.
                    if (mListener != null && messageBody != null) {
                        mListener.messageReceived(messageBody);
                    }

                }


            }

        }

    }

    public static void bindListener(MessageListener listener) {
        mListener = listener;
    }

    public static Boolean isActivityRunning(Context applicationContext, Class<?> activityClass) {
        ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Matches only each task's root activity, comparing names without regard to case.
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName())) {
                return true;
            }
        }

        return false;
    }

}
