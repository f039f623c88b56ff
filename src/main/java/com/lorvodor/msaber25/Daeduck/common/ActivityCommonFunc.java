package com.lorvodor.msaber25.Daeduck.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.lorvodor.msaber25.Daeduck.Network.connect.NotificationManagerConnection;
import com.lorvodor.msaber25.Daeduck.activity.Activity_dialog_01_location;

/**
 * Static helpers shared by screens and services for notifications and push-started authentication.
 * createNotificationChannel registers the "MSABER" channel, deleteNotification passes its work to
 * NotificationManagerConnection, and startCertActivityByPush both opens
 * Activity_dialog_01_location with the push data and posts a notification through that same
 * connection.
 */
public class ActivityCommonFunc {

    /* NotificationManagerConnection 이 쓰는 "MSABER" 채널 (같은 설정 : 채널 설정은 처음 만들 때만 정해진다) */
    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8. On older versions nothing is registered
        // and notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("MSABER", "M세이버", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // Times in milliseconds, alternating off and on: wait 100, vibrate 200, wait 100,
            // vibrate 200.
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public static void deleteNotification(Context context, int id) {
        new NotificationManagerConnection().deleteNotification(context, id);
    }

    /* 푸시로 받은 인증 요청 : 서비스에서 인증창을 띄우고 알림을 보낸다. */
    public static void startCertActivityByPush(Context context, Bundle data) {
        Intent intent = new Intent(context, Activity_dialog_01_location.class);
        intent.putExtras(data);
        // NEW_TASK is required because the caller may be a service rather than an activity.
        // NO_HISTORY drops the dialog from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
        new NotificationManagerConnection().sendNotification(context, intent, "M세이버", "로그인이 감지되었습니다. ", 0);
    }
}
