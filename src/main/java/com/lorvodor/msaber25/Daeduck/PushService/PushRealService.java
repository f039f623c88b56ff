/*
 * Keeps an MQTT subscription open and launches a screen per push. onStartCommand stores its Intent
 * in serviceIntent, goes foreground and calls connect, which builds a Paho client using the
 * UtilClass.getToken token as client ID and topic, subscribing at QoS 1 once connected. A message
 * arriving while the login flag is set is parsed into pushData and, one second later on uiHandler,
 * opens the screen unless a dialog activity is on top or its index repeats. Connect failure or
 * connection loss starts a one-minute poll that stops the service once online; onDestroy then sets
 * an alarm that starts it again.
 */
package com.lorvodor.msaber25.Daeduck.PushService;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvodor.msaber25.Daeduck.Object.PushObject;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.ActivityCommonFunc;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.URLs;
import com.lorvodor.msaber25.Daeduck.service.ForeGroundService;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushRealService extends Service {
    /**
     * 현재 서비스의 상태를 제어한다.
     */
    public static Intent serviceIntent = null;

    String TAG = "PushRealService";

    /**
     * Written by messageArrived and read by startPushActivity about one second later; each new
     * message replaces the Bundle, even one still waiting for its timer.
     */
    Bundle pushData;
    /**
     * Shared by every pending push task; stopPushTimer cancels and nulls it, dropping tasks not
     * yet run, and startPushTimer creates a new one when needed.
     */
    private Timer mTimer;
    /**
     * Built on the first startPushTimer call with the no-argument Handler constructor, so it runs
     * on the Looper of the thread that created it.
     */
    private Handler uiHandler;

    /**
     * Reconnect poll, used only on API 26+: the timer posts to this handler every 60 s, and the
     * handler stops the service once the network is up.
     */
    private Handler reConnectHandler;
    private Timer reConnectTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 스마트폰 Sleep을 대비하여 WakeLock을 획득해 놓는다.
     */
    private void acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

            if(pm != null) {
                // SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on (dimmed)
                // when the lock is taken, not just the CPU.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SEO.Daeduck.WAKELOCK");
                if(wakeLock != null) {
                    // The timeout form lets the lock lapse after 2000 ms with no explicit release
                    // call.
                    wakeLock.acquire(2000);
                }
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }
    /**
     * 획득한 WakeLock은 시간이 지나면 스스로 해제되므로 여기서는 아무것도 하지 않는다.
     */
    private void releaseWakeLock() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Push Real Service", "onStartCommand");

        // Each start command replaces the static Intent and runs connectMQTT again, so repeated
        // starts build a fresh client.
        serviceIntent = intent;

        Log.d(TAG, "PushRealService MQTT 서비스가 시작되네..");

        /**
         * 서비스 생성자 호출. 서비스를 구동한다.
         */
        connectMQTT();

        // If the process is killed, the system recreates the service and redelivers the last
        // Intent, so onStartCommand reconnects.
        return START_REDELIVER_INTENT;
    }

    private void connectMQTT() {
        Log.i("Push Real Service","PushRealService MQTT 서비스 생성자 호출~~~~~~~~");
        try {
            /**
             * Android O 이상일 경우 Foreground 서비스로 구동한다.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A service started with startForegroundService must call startForeground within a
                // few seconds, so this runs before connect; 1 is the ongoing notification's ID.
                Notification notification = getNotification(PushRealService.this);
                if (notification != null) {
                    startForeground(1, notification);
                } else {
                    Log.i("MQTT", "notification is null, so startForeground no started...");
                }
            } else {
                // Below API 26 this service is passed to ForeGroundService.startForeground, and
                // then ForeGroundService itself is started.
                ForeGroundService.startForeground(PushRealService.this);
                startService(new Intent(PushRealService.this, ForeGroundService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /** context 생성자 */
        getCtx();
        // Runs even when the foreground step threw, because the catch above only prints the
        // exception; getCtx just before caches the application context.
        connect();
    }
    @Override
    public void onDestroy() {
        Log.i("Push Real Service", "onDestroy");
        super.onDestroy();

        // Clearing the static Intent means MQTTServiceManager has nothing left to adopt.
        serviceIntent = null;

        // The poll is stopped before disconnecting. setAlarmTimer below then schedules the
        // restart, and this holds also when the poll itself called stopSelf.
        stopReconnectTimer();
        try {
            if (client != null) client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        setAlarmTimer();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    /**
     * 1초 뒤 PushAlarmReceiver를 호출하도록 AlarmManager에 등록한다.
     */
    protected void setAlarmTimer() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.SECOND, 1);

        Intent intent = new Intent(this, PushAlarmReceiver.class);
        // Same target, request code 0 and flags 0 give the same PendingIntent each time, so a new
        // set replaces any pending alarm instead of adding one.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time and wakes the device: destroyed at time t,
        // PushAlarmReceiver runs at t + 1 s.
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
    }

    Context context;
    /**
     * Lazily caches the application context, so callers get the same object on every call.
     */
    public Context getCtx() {
        if (context == null) {
            context = getApplicationContext();
        }

        return context;
    }
    /**
     * Static builder for the foreground notification on channel MSABER_PUSH. On API 26+ it first
     * creates that channel with IMPORTANCE_MIN; creating it again later does not change an
     * existing channel's importance.
     */
    public static Notification getNotification(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("MSABER_PUSH", "M세이버", NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, "MSABER_PUSH")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_MIN)
                .setAutoCancel(true)
                .setWhen(0)
                .setTicker("")
                .build();
        // Plain assignment, so any flags the builder set are replaced by FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
    /**
     * MQTT 클라이언트 객체.
     */
    String TOPIC;
    /**
     * Replaced by a new instance on every connect call.
     */
    private MqttAndroidClient client;
    private IMqttActionListener mainIMqttActionListener;
    private MqttCallback mainMqttCallback;
    /**
     * Broker URI, read once per service instance.
     */
    private String url = URLs.MQTT.getValue();

    /**
     * MQTT의 TOPIC으로 Connection 한다.
     */
    public void connect() {
        Log.i("MQTT", "client.connect............");
        if (TOPIC != null) {
            TOPIC = null;
        }
        if (client != null) {
            client = null;
        }

        // The token doubles as the client ID below and as the topic that onSuccess subscribes to.
        TOPIC = UtilClass.getToken(getCtx());

        client = new MqttAndroidClient(getCtx(), url, TOPIC);

        MqttConnectOptions options = new MqttConnectOptions();
        // A connection timeout of 0 means no time limit on the attempt. With automatic reconnect
        // off, recovery relies on this service's own reconnect poll.
        options.setConnectionTimeout(0);
        options.setAutomaticReconnect(false);

        // New listener and callback objects for each connect; they read TOPIC and client when they
        // fire, not when they are built.
        makeMqttActionListener();
        makeMqttCallback();

        try {
            // A just-built client reports not connected, so connect is requested here and the
            // callback is attached right after.
            if (!client.isConnected()) {
                client.connect(options, null, mainIMqttActionListener);
                client.setCallback(mainMqttCallback);
            }

        } catch (MqttException e) {
            // Only MqttException is caught here; it is logged and no reconnect poll starts from
            // this path.
            Log.d(TAG, "MQTT 서비스 연결 에러 : " + e.getMessage().toString());
        }

    }



    private void makeMqttActionListener() {
        if (mainIMqttActionListener != null) {
            mainIMqttActionListener = null;
        }
        mainIMqttActionListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                //*** connection이 성공되면 Timer Cancel!!!
                stopReconnectTimer();

                // We are connected
                String topic = String.valueOf(TOPIC);
                Log.i("MQTT", "IMqttActionListener onSuccess~~~~~~~~~~~~(topic : "+topic+")");
                // A null or empty token skips the subscribe, leaving the connection up with no
                // subscription.
                if(checkValue(topic)) {
                    try{
                        // QoS 1 is at-least-once delivery, so one push can arrive twice;
                        // startPushActivity's index check is what drops the repeat.
                        client.subscribe(topic, 1, null,
                                new IMqttActionListener() {
                                    @Override
                                    public void onSuccess(IMqttToken asyncActionToken) {
                                        Log.w("Mqtt", "Subscribed!");
                                    }
                                    @Override
                                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                        Log.w("Mqtt", "Subscribed fail!");
                                    }
                                });
                    } catch (MqttException e) {
                        System.err.println("MqttException whilst subscribing");
                        e.printStackTrace();
                    } catch (Exception e) {
                        System.err.println("Exception whilst subscribing");
                        e.printStackTrace();
                    }
                }
                else {
                    Log.d(TAG, "MQTT의 TOPIC이 없다...");
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                // No connect retry happens here: the poll stops the service once online, and the
                // alarm-driven restart connects again.
                startReconnectTimer();
                Log.d(TAG, exception.getMessage().toString());
                Log.i("MQTT", "IMqttActionListener onFailure~~~~~~~~~~~~");
            }
        };
    }

    private void makeMqttCallback() {
        if (mainMqttCallback != null) {
            mainMqttCallback = null;
        }
        mainMqttCallback = new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.d(TAG, "connectionLost");
                // Same recovery as a failed connect.
                startReconnectTimer();
                if (cause != null) {
                    Log.d(TAG, cause.toString());
                }
            }
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                Log.d(TAG, "messageArrived (topic : " + topic + " | message : ");
                Log.d(TAG, message.toString());

                SharedPreferences pref = getApplicationContext().getSharedPreferences("MSABER", MODE_PRIVATE);
                // Pushes are acted on only when the login flag in the private MSABER preferences
                // is true; otherwise the message is dropped.
                boolean isLogin = pref.getBoolean("pref_isLogin", false);
                if (isLogin) {
                    if (message != null) {
                        /**
                         * Sleep 에서 나오기 위해 WakeLock을 획득한다.
                         */
                        acquireWakeLock();
                        try {
                            Gson gson = new Gson();
                            // Malformed JSON throws JsonSyntaxException, caught below, so no timer
                            // is scheduled for that message.
                            PushObject pushObject = gson.fromJson(message.toString(), PushObject.class);

                            pushData = new Bundle();
                            // Numeric fields arrive as strings and are parsed here; a non-numeric
                            // value throws NumberFormatException, which the JsonSyntaxException
                            // catch does not cover.
                            if (checkValue(pushObject.idx)) {
                                pushData.putInt("idx", Integer.parseInt(pushObject.idx));
                            }
                            if (checkValue(pushObject.locationtype)) {
                                pushData.putInt("locationtype", Integer.parseInt(pushObject.locationtype));
                            }
                            if (checkValue(pushObject.authtype)) {
                                pushData.putInt("authtype", Integer.parseInt(pushObject.authtype));
                            }
                            if (checkValue(pushObject.otp)) {
                                pushData.putString("otp", pushObject.otp);
                            }
                            if (checkValue(pushObject.code)) {
                                pushData.putString("code", pushObject.code);
                            }
                            if (checkValue(pushObject.site)) {
                                pushData.putString("site", pushObject.site);
                            }

                            if (checkValue(pushObject.param1)) {
                                pushData.putString("param1", pushObject.param1);
                            }
                            if (checkValue(pushObject.param2)) {
                                pushData.putString("param2", pushObject.param2);
                            }
                            if (checkValue(pushObject.param3)) {
                                pushData.putString("param3", pushObject.param3);
                            }
                            if (checkValue(pushObject.location1)) {
                                pushData.putString("location1", pushObject.location1);
                            }
                            if (checkValue(pushObject.location2)) {
                                pushData.putString("location2", pushObject.location2);
                            }
                            if (checkValue(pushObject.location3)) {
                                pushData.putString("location3", pushObject.location3);
                            }
                            if (checkValue(pushObject.location4)) {
                                pushData.putString("location4", pushObject.location4);
                            }
                            // Missing or empty distance defaults to 10.0, so the Bundle always
                            // carries it: "2.5" gives 2.5, "" gives 10.0.
                            if (checkValue(pushObject.distance)) {
                                pushData.putDouble("distance", Double.parseDouble(pushObject.distance));
                            } else {
                                pushData.putDouble("distance", 10.0d);
                            }

                            Log.d("PUSHPUSH", "MQTT 도착 (" + message.toString() + ")");

                            // Defers the screen launch through the one-second push timer.
                            startAuth();

                        } catch (JsonSyntaxException jse) {
                            Log.e("MQTT", "MQTT의 데이터가 정상이지 않습니다.");
                        }

                        releaseWakeLock();
                    }
                }
            }
            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.d(TAG, "deliveryComplete");
                Log.d(TAG, token.toString());
            }
        };
    }

    /**
     * Called from messageArrived for each parsed message.
     */
    public void startAuth() {
        startPushTimer();
    }

    /**
     * Hops from the MQTT callback to uiHandler via a one-shot Timer task, so the screen check runs
     * on the handler's Looper one second later.
     */
    private void startPushTimer() {
        if(uiHandler == null) {
            uiHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Cancelling the shared timer first discards burst tasks that have not fired
                    // yet, so they do not repeat the launch with the same pushData.
                    stopPushTimer();

                    ActivityManager am = (ActivityManager) PushRealService.this.getCtx().getSystemService(ACTIVITY_SERVICE);

                    // Asks for only the most recent task; since API 21 this call returns mainly
                    // the caller's own tasks.
                    @SuppressWarnings("deprecated")
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    if (taskInfo == null || taskInfo.size() == 0) {
                        startPushActivity();
                    } else {
                        // Skips the launch when the top activity's component string contains
                        // "Activity_dialog"; any other top activity, or no task info at all,
                        // starts it.
                        if (taskInfo.get(0).topActivity.toString().indexOf("Activity_dialog") == -1) {
                            startPushActivity();
                        }
                    }
                }
            };
        }
        // Recreated after stopPushTimer nulled it; each Timer runs its tasks on its own background
        // thread.
        if(mTimer == null)
            mTimer = new Timer();

        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts message 1 and leaves the activity
                // work to uiHandler.
                uiHandler.obtainMessage(1).sendToTarget();
            }
        };
        // One-shot, 1000 ms after scheduling.
        mTimer.schedule(tt, 1000);
    }

    private void startPushActivity() {
        // getInt returns 0 when the message carried no idx, so such a push is compared as index 0.
        int curIdx = pushData.getInt("idx");
        if(UtilClass.isSamePushIndex(getApplicationContext(), curIdx)) {
            Log.i("PUSHPUSH","이전 푸시 인덱스와 동일해요~~~ 무시합시다.");
            pushData = null;
            return;
        }

        Log.i("PUSHPUSH","이전 푸시 인덱스와 달라. 인덱스 저장합시다..");
        // The index is stored before launching, so a later message with this index is ignored even
        // if the launch below fails.
        UtilClass.setPushIndex(getApplicationContext(), curIdx);

        Log.d("PUSHPUSH","MQTT 먼저왔다 ");
        ActivityCommonFunc.startCertActivityByPush(getCtx(), pushData);
    }

    private void stopPushTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * isConnectedOrConnecting counts a network that is still connecting as online, unlike
     * NetworkChangeReceiver.isOnline, which needs isConnected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        //should check null because in air plan mode it will be null
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * True for any non-null, non-empty string; whitespace-only counts as a value.
     */
    private static boolean checkValue(String value) {
        return value != null && !value.isEmpty();
    }

    /************************************
     * Oreo Or Higher
     ********************************/
    private void startReconnectTimer() {
        // Below API 26 this method does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (reConnectHandler == null) {
                reConnectHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        //for checking internet connected status....
                        boolean isOnline = isOnline();
                        // Offline ticks only log and the poll keeps running.
                        if (isOnline) {
                            Log.i("MSABER", "PushRealService2 Internet 재연결됨.... 서비스 죽여요!!!!!");
                            //internet connected success
                            stopReconnectTimer();
                            // onDestroy then disconnects and sets the alarm whose receiver starts
                            // the service again, and the new onStartCommand reconnects.
                            stopSelf();
                        } else {
                            //internet not connected
                            Log.i("MSABER", "Internet OFF LINE......");
                        }
                    }
                };
            }

            if (reConnectTimer == null) {
                reConnectTimer = new Timer();
            }

            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    reConnectHandler.obtainMessage(1).sendToTarget();
                }
            };
            // First check after 60 s, then every 60 s: a loss at t = 0 checks at 60 s, 120 s and
            // so on. Calling this again while a poll runs adds a second task to the same timer.
            reConnectTimer.schedule(tt, 60000, 60000);
        }
    }

    /**
     * Cancelling the Timer drops all its tasks and ends its thread; the handler is kept and reused
     * by the next poll.
     */
    private void stopReconnectTimer() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (reConnectTimer != null) {
                reConnectTimer.cancel();
                reConnectTimer = null;
            }
        }
    }
}
