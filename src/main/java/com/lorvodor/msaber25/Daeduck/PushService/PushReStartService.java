package com.lorvodor.msaber25.Daeduck.PushService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/*
    Android 8 이상에서 startForegroundService 로 시작되어 바로 Foreground 로 전환한 뒤
    PushRealService 를 시작하고 스스로 종료한다.
 */
public class PushReStartService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(2, PushRealService.getNotification(this));
        Log.i("MSABER", "PushReStartService Push Real service 재시작");

        startService(new Intent(this, PushRealService.class));
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
