package com.lorvodor.msaber25.Daeduck.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorvodor.msaber25.Daeduck.PushService.PushRealService;

/*
    주어진 서비스를 앱 알림으로 Foreground 에 올린다.
    같은 알림 ID 로 이 서비스도 Foreground 에 올렸다가 내리면 알림만 사라지고 주어진 서비스는 Foreground 로 남는다.
 */
public class ForeGroundService extends Service {

    private static final int NOTIFICATION_ID = 1;

    public static void startForeground(Service service) {
        service.startForeground(NOTIFICATION_ID, PushRealService.getNotification(service));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(this);
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
