/*
 * Posts and cancels system notifications that open a given activity intent when tapped. On Android
 * 8.0 and later, sendNotification first registers the notification channel, then builds the
 * notification and posts it under the caller's ID. deleteNotification removes a notification by
 * that same ID. The manager field is fetched again on each call, so the two methods can be called
 * in any order.
 */
package com.lorvodor.msaber25.Daeduck.Network.connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorvodor.msaber25.Daeduck.R;

public class NotificationManagerConnection {

    private NotificationManager notificationManager;

    public void sendNotification(Context context, Intent intent, String title, String content, int notificationID){
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification shares request code 0, so with FLAG_UPDATE_CURRENT a later call
        // replaces the extras of earlier pending intents built from an equal intent. FLAG_ONE_SHOT
        // lets each one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) ;
            // Registering an existing channel ID again updates its name, so the channel name shown
            // in settings follows the most recent title.
            NotificationChannel channel = new NotificationChannel("MSABER", title, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setChannelId("MSABER")
                .setVibrate(new long[]{100, 200, 100, 200})
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same ID replaces the shown notification rather than adding a
        // second one.
        notificationManager.notify(notificationID, notificationBuilder.build());

    }
    public void deleteNotification(Context context, int notificationid){
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationid);
    }
}
