/*
 * Handles FCM data messages while the user is logged in: it copies the known payload keys into a
 * Bundle, waits one second, then opens the certification screen. Control runs from
 * onMessageReceived to startAuth to startPushTimer, whose TimerTask posts to uiHandler.
 * handleMessage stops the timer, checks the top task and calls startPushActivity, which drops
 * repeated push indexes and makes sure PushRealService runs. pushData is shared by these steps, so
 * a message arriving during the delay replaces the earlier one's values.
 */
package com.lorvodor.msaber25.Daeduck.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvodor.msaber25.Daeduck.PushService.MQTTServiceManager;
import com.lorvodor.msaber25.Daeduck.PushService.PushRealService;
import com.lorvodor.msaber25.Daeduck.common.ActivityCommonFunc;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
* FirebaseMessagingService
* */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // PUSH 수신 후 지연 실행을 위한 timer 와 handler
    Handler delayHandler = new Handler();
    /**
     * Created lazily and discarded by stopPushTimer; Timer.cancel drops every task still scheduled
     * on it.
     */
    private Timer        mTimer;
    // PowerMgr
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Written by onMessageReceived and read about a second later by startPushActivity, so only the
     * most recent message's values are used.
     */
    Bundle pushData;        // 바로 실행하지 않고, delay동안 push를 잡기 위한 Bundle

    /*
        생성자
     */
    public MyFirebaseMessagingService()   { }

    /**
     * Briefly wakes the screen for 2000 ms with a timed wake lock, which releases itself, so no
     * release call is needed; any failure is only printed.
     */
    private void acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                //화면이 켜진 시간 확보 (2초)
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "App.Push.WAKELOCK");
                if (wl != null) {
                    wl.acquire(2000);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null and empty strings are both treated as absent.
     */
    private static boolean checkValue(String paramValue) {
        if(paramValue != null && !paramValue.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * @Method Name : onMessageReceived(RemoteMessage remoteMessage)
     * @Description : os단에서 랩핑해주는 Push가 Firebase단에서 최종 수신되어 onMessageRecevied를 타고옴. 핸들링 시작
     * @Param : remoteMessage
     * @Return Value : Nothing
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 동작되어야 하는 상태 체크 : 로그인 확인
        if(this.getApplicationContext().getSharedPreferences("MSABER", Context.MODE_PRIVATE).getBoolean("pref_isLogin", false)) {
            // Only data payloads start the flow; a message with no data entries, or one that
            // arrives while pref_isLogin is false, at most logs its notification body.
            if (remoteMessage.getData().size() > 0) {
                acquireWakeLock();
                Log.d("ContentValues", "Message data payload keys: " + remoteMessage.getData().keySet());

                pushData = new Bundle();
                // Keys are copied only when present and non-empty; idx, locationtype and authtype
                // are parsed as ints, so a non-numeric value throws NumberFormatException here and
                // nothing is scheduled.
                if(checkValue(remoteMessage.getData().get("idx")))          pushData.putInt("idx", Integer.parseInt(remoteMessage.getData().get("idx")));
                if(checkValue(remoteMessage.getData().get("locationtype"))) pushData.putInt("locationtype", Integer.parseInt(remoteMessage.getData().get("locationtype")));
                if(checkValue(remoteMessage.getData().get("authtype")))     pushData.putInt("authtype", Integer.parseInt(remoteMessage.getData().get("authtype")));
                if(checkValue(remoteMessage.getData().get("otp")))          pushData.putString("otp", remoteMessage.getData().get("otp"));
                if(checkValue(remoteMessage.getData().get("code")))         pushData.putString("code", remoteMessage.getData().get("code"));
                if(checkValue(remoteMessage.getData().get("site")))         pushData.putString("site", remoteMessage.getData().get("site"));
                if(checkValue(remoteMessage.getData().get("param1")))       pushData.putString("param1", remoteMessage.getData().get("param1"));
                if(checkValue(remoteMessage.getData().get("param2")))       pushData.putString("param2", remoteMessage.getData().get("param2"));
                if(checkValue(remoteMessage.getData().get("param3")))       pushData.putString("param3", remoteMessage.getData().get("param3"));
                if(checkValue(remoteMessage.getData().get("location1")))    pushData.putString("location1", remoteMessage.getData().get("location1"));
                if(checkValue(remoteMessage.getData().get("location2")))    pushData.putString("location2", remoteMessage.getData().get("location2"));
                if(checkValue(remoteMessage.getData().get("location3")))    pushData.putString("location3", remoteMessage.getData().get("location3"));
                if(checkValue(remoteMessage.getData().get("location4")))    pushData.putString("location4", remoteMessage.getData().get("location4"));
                // A missing distance defaults to 10.0, so the Bundle always carries the key.
                if(checkValue(remoteMessage.getData().get("distance")))     pushData.putDouble("distance", Double.parseDouble( remoteMessage.getData().get("distance")));
                else                                                        pushData.putDouble("distance", 10.0d);

                Log.d("PUSHPUSH", "FCM 도착 (" + remoteMessage.getData().keySet() + ")");
                startAuth();
            }
        }

        if (remoteMessage.getNotification() != null)    Log.d("ContentValues", "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }

    public void startAuth() {
        // 타이머를 활용하여 1초 지연후 인증 화면 실행
        this.startPushTimer();
    }

    /*
        Push Timer Start
     */
    private synchronized void startPushTimer() {
        // Synchronized because the timer is created here from the message callback and cancelled
        // from uiHandler.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        TimerTask pushPopup = new TimerTask() {
            @Override
            public void run() {
                uiHandler.obtainMessage(1).sendToTarget();
            }
        };
        // A one-shot delay of 1000 ms; the task only posts message 1, so the screen is opened from
        // the handler's thread rather than from the Timer thread.
        mTimer.schedule(pushPopup, 1000);
    }

    /*
        Push Timer Stop
     */
    private synchronized void stopPushTimer(){
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * new Handler() binds to the thread that constructs the service, so handleMessage runs on that
     * thread.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cancelling the Timer first discards any tasks still pending from later messages, so
            // several pushes within the delay produce a single popup that uses the newest
            // pushData.
            stopPushTimer();

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is inspected: if its top activity's name contains Activity_dialog,
            // an authentication dialog is already showing and this push is dropped; with no task
            // info, the popup opens anyway.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo != null && taskInfo.size() != 0) {
                //인증창에서는 푸시 제외
                if (taskInfo.get(0).topActivity.toString().indexOf("Activity_dialog") == -1) {
                    startPushActivity();
                }
            } else {
                startPushActivity();
            }
        }
    };

    /*
        푸시 팝업창을 띄우는 함수
     */
    private void startPushActivity() {
        // Bundle.getInt returns 0 when idx was absent; comparing it with the stored index keeps
        // the same request from opening twice.
        int idx = pushData.getInt("idx");
        if(UtilClass.isSamePushIndex(getApplicationContext(), idx)) {
            Log.i("PUSHPUSH", "이전 푸시 인덱스와 동일해요~~~ 무시합시다.");
            pushData = null;
        }
        else {
            Log.i("PUSHPUSH", "이전 푸시 인덱스와 달라. 인덱스 저장합시다..");
            // The index is saved before the screen opens, so a repeat of it that arrives later is
            // ignored.
            UtilClass.setPushIndex(getApplicationContext(), idx);

            // Debug Code
            Log.d("PUSHPUSH", "FCM 먼저왔다 ");

            // The background push service is started if it is not running, and then the
            // certification screen receives pushData.
            startPushRealService();
            ActivityCommonFunc.startCertActivityByPush(this, pushData);
        }
    }

    private void startPushRealService() {
        if(!isServiceRunning(PushRealService.class)) {
            Log.i("MSABER", "PushRealService를 살려요~~~~~~~~");
            MQTTServiceManager.getInstance(getApplicationContext()).startMsaberMQTTBackgroundService();
        }
        else
            Log.i("MSABER", "PushRealService가 살아 있네요~~~~~~~~~");
    }

    /*
        서비스 활성화 여부를 확인하는 방법
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against every running service that ActivityManager
        // reports.
        for(ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
            if(serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service is Running?", "true달리고 있네요~~~~~~~~~~~~~~~~~");
                return true;
            }
        }
        Log.i("Service is Running?", "false숨어있네요~~~~~~~~~~~~~~~~~");
        return false;
    }

}
