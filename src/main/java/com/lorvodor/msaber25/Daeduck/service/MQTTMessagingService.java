/*
 * Keeps a background MQTT connection on a topic named after the stored push token and turns each
 * incoming JSON message into an authentication screen. onCreate puts the service in the
 * foreground, and onStartCommand calls initMqtt, which creates the client and connects. On success
 * the connect listener subscribes and installs mainMqttCallback, whose messageArrived builds a
 * Bundle and hands it to startAuth. TOPIC is shared state: initMqtt sets it before connecting, and
 * the listener reads it on every subscribe.
 */
package com.lorvodor.msaber25.Daeduck.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvodor.msaber25.Daeduck.Network.connect.NotificationManagerConnection;
import com.lorvodor.msaber25.Daeduck.Object.PushObject;
import com.lorvodor.msaber25.Daeduck.activity.Activity_dialog_01_location;
import com.lorvodor.msaber25.Daeduck.global.URLs;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTMessagingService extends Service {
    String TAG = "MQTT";

    private String url = URLs.MQTT.getValue();
    Context context;
    public MqttAndroidClient mqttClient;

    /**
     * Runs after a successful connect and again after each automatic reconnect; it subscribes at
     * QoS 1 only when TOPIC is non-empty, so with no saved token the client connects but never
     * receives messages.
     */
    private IMqttActionListener mainIMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            // Subscribe
            String sub_topic = String.valueOf(TOPIC);
            if(checkValue(sub_topic)) {
                try {
                    mqttClient.subscribe(sub_topic, 1);
                    // The message callback is installed only after the subscribe call, so
                    // messageArrived and the reconnect handling below are active only once a
                    // subscription has been requested.
                    mqttClient.setCallback(mainMqttCallback);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }else{ Log.d(TAG, "MQTT의 TOPIC이 없다..."); }
        }
        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) { }
    };

    String TOPIC;

    private MqttCallbackExtended mainMqttCallback = new MqttCallbackExtended() {
        // On a reconnect the listener's onSuccess is reused to subscribe again; it is passed a
        // null token, which onSuccess never reads.
        @Override
        public void connectComplete(boolean reconnect, String serverURI) { if(reconnect) mainIMqttActionListener.onSuccess(null); }   // Subscribe again
        @Override
        public void connectionLost(Throwable cause) { }
        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            Log.d(TAG, "MQTT message arrived");

            // The payload is parsed by Gson into a PushObject, and each field is copied only when
            // non-empty; idx, locationtype and authtype go through Integer.parseInt, so a
            // non-numeric value throws out of messageArrived before startAuth runs.
            if(message != null) {
                /* PushObject 사용 */
                PushObject pushObject = new Gson().fromJson(message.toString(), PushObject.class);

                // Data Gather
                Bundle bundle = new Bundle();
                if(checkValue(pushObject.idx))          bundle.putInt("idx", Integer.parseInt(pushObject.idx));
                if(checkValue(pushObject.locationtype)) bundle.putInt("locationtype", Integer.parseInt(pushObject.locationtype));
                if(checkValue(pushObject.authtype))     bundle.putInt("authtype", Integer.parseInt(pushObject.authtype));
                if(checkValue(pushObject.otp))          bundle.putString("otp", pushObject.otp);
                if(checkValue(pushObject.code))         bundle.putString("code", pushObject.code);
                if(checkValue(pushObject.param1))       bundle.putString("param1", pushObject.param1);
                if(checkValue(pushObject.param2))       bundle.putString("param2", pushObject.param2);
                if(checkValue(pushObject.param3))       bundle.putString("param3", pushObject.param3);
                if(checkValue(pushObject.location1))    bundle.putString("location1", pushObject.location1);
                if(checkValue(pushObject.location2))    bundle.putString("location2", pushObject.location2);
                if(checkValue(pushObject.location3))    bundle.putString("location3", pushObject.location3);
                if(checkValue(pushObject.location4))    bundle.putString("location4", pushObject.location4);
                // When distance is absent it defaults to 10.0, so the activity always finds the
                // key; for example "25.5" is stored as 25.5.
                if(checkValue(pushObject.distance))     bundle.putDouble("distance", Double.parseDouble(pushObject.distance));
                else                                    bundle.putDouble("distance", 10.0d);

                // Activity Start
                startAuth(bundle);
            }
        }
        @Override
        public void deliveryComplete(IMqttDeliveryToken token) { }
    };

    public MQTTMessagingService() { }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        ForeGroundService.startForeground(this);
        startService(new Intent(this, ForeGroundService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Each start command builds and connects a new client and stores it in mqttClient,
        // replacing the previous reference.
        initMqtt();
        // START_STICKY asks the system to recreate a killed service, which calls onStartCommand
        // again and therefore reconnects.
        return START_STICKY;
    }

    private void initMqtt() {
        SharedPreferences prefs = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        // 저장된 토큰을 TOPIC 및 Client ID로 사용
        TOPIC = prefs.getString("pref_token", "");

        Log.d(TAG, TOPIC);
        // The token also serves as the MQTT client ID, so the broker sees one client per stored
        // token.
        mqttClient = new MqttAndroidClient(context, url, TOPIC);
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            // A timeout of 0 makes connect wait without a time limit; automatic reconnect is what
            // triggers connectComplete with reconnect set to true.
            options.setConnectionTimeout(0);
            options.setAutomaticReconnect(true);
            mqttClient.connect(options).setActionCallback(mainIMqttActionListener);
        } catch (MqttException e) { e.printStackTrace(); }
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * Opens the location dialog with the gathered extras and also posts a notification carrying
     * the same intent; FLAG_ACTIVITY_NEW_TASK is required because a Service has no task of its own
     * to launch into.
     */
    public void startAuth(Bundle data) {

        NotificationManagerConnection nmc = new NotificationManagerConnection();
        Intent intent = new Intent(this, Activity_dialog_01_location.class);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION); // 0x40000
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); // 0x40000000
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        nmc.sendNotification(context, intent, "M세이버", "로그인이 감지되었습니다. ", 0);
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
}
