/*
 * Drives push delivery and request answering end to end under Robolectric. Each test first calls
 * registered() to get a fresh server and a phone with the seeded user registered. It then raises
 * requests with raise() and steps the phone until a dialog shows, keys are tapped or the app ends.
 * Outcomes are read back through answered(), which looks for one exact AUTH line in the server
 * log, and through Robolectric's log, notification and service shadows. Tests that need MQTT call
 * connected() first. restarted() swaps in a new Phone and waits for a fresh subscription, so a
 * loop can raise one request per pass.
 */
package com.lorvodor.msaber25.Daeduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvodor.msaber25.Daeduck.PushService.MQTTServiceManager;
import com.lorvodor.msaber25.Daeduck.PushService.MonsterReceiver;
import com.lorvodor.msaber25.Daeduck.PushService.PushReStartService;
import com.lorvodor.msaber25.Daeduck.PushService.PushRealService;
import com.lorvodor.msaber25.Daeduck.activity.*;
import com.lorvodor.msaber25.Daeduck.service.MQTTMessagingService;
import com.lorvodor.msaber25.Daeduck.service.MyFirebaseMessagingService;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;

import authserver.AuthServer;

/** Push (MQTT, FCM, the restarts) and answering a request (location check, fingerprint or PIN, the report). */
@RunWith(RobolectricTestRunner.class)
public class PushAnswerTest {
    /**
     * Set by registered(), which every test calls first; the helpers below read server and phone
     * without checking either.
     */
    AuthServer server;
    /**
     * Replaced with a new Phone wherever a test imitates a new process, so any Activity or service
     * taken from the old one belongs to that process only.
     */
    Phone phone;

    /** A fresh server and a phone as Activity_login_06_process leaves it for hong01 (PIN 123456), its token told to the server. */
    void registered(boolean finger) throws Exception {
        server = Servers.restart();
        phone = new Phone(System.out);
        // A sensor with one enrolled finger lets the fingerprint dialog be chosen whenever
        // pref_isFinger_DD01 is true.
        phone.finger().setIsHardwareDetected(true);
        phone.finger().setDefaultFingerprints(1);
        MQTTServiceManager.getInstance(phone.app).stopMsaberMQTTService();   // a fresh process: the singleton outlives a test
        MainMenuTest.register(phone);
        // Written after register() so it overrides whatever registration stored; commit() writes
        // synchronously, so the value is in place before anything else runs.
        phone.app.getSharedPreferences("MSABER", 0).edit().putBoolean("pref_isFinger_DD01", finger).commit();
        // An AES key under alias DD01 for encrypt and decrypt with CBC and PKCS7.
        // aFingerprintKeyTheCipherRefusesLeavesThePinWay overwrites this alias with an unusable
        // key.
        KeyGenerator k = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");   // as _05_fingerprint
        k.init(new KeyGenParameterSpec.Builder("DD01", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
        k.generateKey();
    }

    /** PushRealService started as the launcher starts it, run until subscribed to the phone's token. */
    void connected() {
        MQTTServiceManager.getInstance(phone.app).startMsaberMQTTForegroundService();
        phone.until(() -> subscriptions() > 0);
    }

    long subscriptions() {
        // Counts every "Subscribed!" entry under tag Mqtt in this test's log. The count only
        // grows, so after the first connection callers compare it with an earlier count rather
        // than with zero.
        return ShadowLog.getLogsForTag("Mqtt").stream().filter(l -> l.msg.equals("Subscribed!")).count();
    }

    /** After the app's end, a new process: the push alarm brings the push service back; run until it has subscribed again. */
    void restarted() throws Exception {
        // Taken before the new Phone exists, so the wait needs a subscription made after the swap,
        // not one left from the old process.
        long before = subscriptions();
        phone = new Phone(System.out);
        phone.until(() -> subscriptions() > before);
    }

    int raise(int auth, int loc, double distance, String... l) {
        // Pads the location parameters to exactly four with nulls, and drops any beyond four;
        // raise(1, 3, 10, "DD-OFFICE") passes DD-OFFICE and then three nulls.
        l = java.util.Arrays.copyOf(l, 4);
        // The return value is used throughout as the request's index, which the PUSH and AUTH log
        // lines name.
        return server.raiseRequest("hong01", auth, loc, null, null, null, null, l[0], l[1], l[2], l[3], distance);
    }

    int raise(int auth) {
        // Location type 1 with distance 10. locationTypeOneGoesOnByAuthType shows that type 1 goes
        // straight on to the step the auth type selects.
        return raise(auth, 1, 10);
    }

    boolean answered(int idx, int result) {
        // List.contains compares whole entries, so result 1 cannot match a longer line. In these
        // tests 1 follows a pass, 2 follows closing a dialog and 3 follows a failure.
        return server.log().contains("AUTH " + idx + " of hong01 (type 2): result " + result);
    }

    void pin(String digits) {
        // Taps each key by its visible digit text, one tap per character.
        for (char c : digits.toCharArray()) phone.tap(String.valueOf(c));
    }

    long started(Class<?> service) {
        // Counts the phone's start lines for the service's simple name, so one start in a process
        // gives 1 and a duplicate start would give 2.
        return phone.shown.stream().filter(l -> l.equals("== service started: " + service.getSimpleName())).count();
    }

    /** The data the server pushed for request idx, delivered by FCM. */
    void fcm(int idx) {
        // Takes the first PUSH line whose JSON carries this index as a string; get() throws if the
        // server pushed nothing for it.
        String push = server.log().stream().filter(l -> l.startsWith("PUSH to") && l.contains("\"idx\":\"" + idx + "\"")).findFirst().get();
        // Parses from the first brace to the end of the line as a string map, the shape of an FCM
        // data payload.
        Map<String, String> data = new Gson().fromJson(push.substring(push.indexOf('{')), new TypeToken<Map<String, String>>() { }.getType());
        // A freshly created service instance gets the message directly, the way FCM would hand it
        // over.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("fcm").setData(data).build());
    }

    /** The push alarm's time comes. */
    void alarm() {
        // peekNextScheduledAlarm gives the earliest pending alarm; these tests treat it as the
        // push alarm.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void mqttPushOpensTheDialogAndTheRightPinIsReported() throws Exception {
        registered(false);
        connected();
        // Auth type 3 takes the PIN dialog even when fingerprint is on, as
        // locationTypeOneGoesOnByAuthType shows.
        int idx = raise(3);
        phone.await(Activity_dialog_01_location.class);
        // The MQTT delivery also posts notification id 0.
        assertNotNull(shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
        phone.until(() -> phone.screen().contains("사용자 확인중입니다."));
        phone.await(Activity_dialog_03_pin.class);
        assertTrue(phone.shown.contains("== toast: 인증이 가능한 사용자입니다."));
        pin("123456");
        phone.until(() -> phone.ended);
        // The correct PIN reports result 1.
        assertTrue(answered(idx, 1));
        // no request left: the push alarm is set; it brings the push service back
        phone = new Phone(System.out);
        alarm();
        phone.run(300);
        assertEquals(1, started(PushRealService.class));
    }

    @Test
    public void fcmOpensTheDialogAndOneRequestArrivingBothWaysOpensOne() throws Exception {
        registered(false);
        int first = raise(3);   // nothing subscribed yet: only FCM brings it
        fcm(first);
        phone.await(Activity_dialog_03_pin.class);
        // Counts starts in this phone only, which registered() built.
        assertEquals("FCM brings the MQTT service back", 1, started(PushRealService.class));
        phone.until(() -> subscriptions() > 0);
        phone.tap("닫기");
        phone.until(() -> phone.ended);
        // Closing the dialog reports result 2.
        assertTrue(answered(first, 2));

        restarted();
        int idx = raise(3);
        // The same request is now delivered a second time over FCM while its dialog is already
        // open.
        Activity pin = phone.await(Activity_dialog_03_pin.class);
        fcm(idx);
        // The second delivery is logged under PUSHPUSH as matching the previous push index, and
        // the dialog on top stays the same instance.
        phone.until(() -> ShadowLog.getLogsForTag("PUSHPUSH").stream().anyMatch(l -> l.msg.startsWith("이전 푸시 인덱스와 동일")));
        assertSame(pin, phone.top());
        // Notification 0's tap intent is checked for the index of the request most recently
        // raised.
        PendingIntent tap = shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0).contentIntent;
        assertEquals("the notification opens the newer request", idx, shadowOf(tap).getSavedIntent().getIntExtra("idx", 0));
    }

    @Test
    public void locationTypeOneGoesOnByAuthType() throws Exception {
        registered(false);
        // Columns are auth type, fingerprint preference, and the dialog expected (null for none).
        // Type 1 opens none; type 2 follows the preference; type 3 takes PIN even with it on; type
        // 4 takes fingerprint even with it off.
        Object[][] cases = {{1, false, null}, {2, false, Activity_dialog_03_pin.class}, {2, true, Activity_dialog_02_fingerprint.class},
                {3, true, Activity_dialog_03_pin.class}, {4, false, Activity_dialog_02_fingerprint.class}};
        for (Object[] c : cases) {
            phone.app.getSharedPreferences("MSABER", 0).edit().putBoolean("pref_isFinger_DD01", (Boolean) c[1]).commit();
            int idx = raise((Integer) c[0]);
            phone.launch();
            if (c[2] != null) {
                phone.await((Class<? extends Activity>) c[2]);
                phone.tap("닫기");
            }
            phone.until(() -> phone.ended);
            // No dialog means the request passes with 1; closing the dialog that did open reports
            // 2.
            assertTrue(c[0] + " " + c[1], answered(idx, c[2] == null ? 1 : 2));
            // Each case runs in a fresh process so that the previous case's ended state does not
            // carry over.
            phone = new Phone(System.out);
        }
    }

    @Test
    public void thirdWrongPinFailsAndTheNextRequestOpens() throws Exception {
        registered(false);
        // Raised older first; the assertions below show that the newer one opens first.
        int older = raise(3), newer = raise(3);
        phone.launch();
        Activity first = phone.await(Activity_dialog_03_pin.class);
        pin("111111");
        assertTrue(phone.screen().contains("비밀번호가 틀렸습니다."));
        // A wrong PIN clears the entered digits, so the first box is unchecked again.
        assertFalse(((CheckBox) phone.find("chk_pin0")).isChecked());
        pin("111111");
        // The third wrong entry in a row fails the request.
        pin("123455");
        assertTrue(phone.screen().contains("비밀번호 인증이 실패했습니다."));
        // After the failure the keypad no longer takes input, so these taps cannot turn the result
        // into 1.
        phone.tap("btn_pin_del");   // the right last digit, too late: the keys are locked
        pin("6");
        phone.until(() -> answered(newer, 3));
        assertFalse(answered(newer, 1));
        // Waits for a different dialog instance, the next waiting request.
        phone.until(() -> phone.top() != first && phone.top() != null);
        assertTrue(phone.top() instanceof Activity_dialog_03_pin);
        assertEquals(older, phone.top().getIntent().getIntExtra("idx", 0));
        // The follow-up dialog carries the failed report's user number 1001 in its intent.
        assertEquals("the user its report names", 1001, phone.top().getIntent().getIntExtra("user", 0));
    }

    @Test
    public void aSilenceCountsAsAWrongPin() throws Exception {
        registered(false);
        int idx = raise(3);
        phone.launch();
        phone.await(Activity_dialog_03_pin.class);
        pin("111111");
        pin("111111");
        // Two wrong entries and then the silence make a third failure.
        Thread.sleep(11_000);   // ten seconds without a key (a real Timer)
        phone.run(200);
        assertTrue(phone.screen().contains("비밀번호 인증이 실패했습니다."));
        // A timeout reports 3, the same as a wrong PIN.
        phone.until(() -> answered(idx, 3));
        phone.until(() -> phone.ended);
    }

    @Test
    public void fingerMismatchesSwitchToPinAndTheNextRequestOpensByFinger() throws Exception {
        registered(true);
        // Fingerprint is on; the newer type-4 request opens first in the fingerprint dialog.
        int older = raise(2), newer = raise(4);
        phone.launch();
        Activity finger = phone.await(Activity_dialog_02_fingerprint.class);
        // Three mismatches: the toast shows a count out of 3, and the third mismatch moves the
        // dialog to the PIN prompt.
        for (int i = 0; i < 3; i++) {
            phone.finger().authenticationFails();
            phone.run(300);
        }
        assertTrue(phone.shown.contains("== toast: 일치하지 않는 지문입니다. (2/3)"));
        assertTrue(phone.screen().contains("비밀번호로 로그인하세요."));
        phone.tap("비밀번호 인증");
        phone.await(Activity_dialog_03_pin.class);
        pin("123456");
        // Switching to the PIN does not change the request: the right PIN reports 1 for the newer
        // one.
        phone.until(() -> answered(newer, 1));
        // The older type-2 request then opens in a new fingerprint dialog instance.
        phone.until(() -> phone.top() instanceof Activity_dialog_02_fingerprint && phone.top() != finger);
        phone.run(500);
        phone.finger().authenticationSucceeds();
        phone.until(() -> answered(older, 1));
        phone.until(() -> phone.ended);
    }

    @Test
    public void aFingerprintKeyTheCipherRefusesLeavesThePinWay() throws Exception {
        registered(true);
        KeyGenerator k = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");   // as a key invalidated by a new finger
        // Overwrites DD01 with an encrypt-only 64-bit key that names no block mode or padding, so
        // the dialog cannot set up its cipher with it.
        k.init(new KeyGenParameterSpec.Builder("DD01", KeyProperties.PURPOSE_ENCRYPT).setKeySize(64).build());
        k.generateKey();
        raise(2);
        phone.launch();
        phone.await(Activity_dialog_02_fingerprint.class);
        // Instead of listening, the dialog shows that biometric authentication is unavailable and
        // offers the PIN.
        assertTrue(phone.screen().contains("생체인증이 불가능합니다."));
        phone.tap("비밀번호 인증");
        phone.await(Activity_dialog_03_pin.class);
    }

    @Test
    public void theFingerprintDialogTicksOnceASecondAfterAResumeAndStopsWhenDestroyed() throws Exception {
        registered(true);
        raise(2);
        phone.launch();
        phone.await(Activity_dialog_02_fingerprint.class);
        // A pause and resume; a second timer started by the resume would show up as extra ticks
        // below.
        phone.screenOffOn();
        ProgressBar bar = (ProgressBar) phone.find("progressBar");
        int before = bar.getProgress();
        phone.run(5000);
        // One tick a second gives about 5 in 5 s. The bound of 7 leaves slack, while a doubled
        // timer would give about 10.
        assertTrue("ticks in 5 s: " + (bar.getProgress() - before), bar.getProgress() - before <= 7);
        phone.destroyTop();
        // Reporting success after destroy throws IllegalStateException, which the test reads as
        // the sensor session being gone.
        assertThrows("no sensor session left", IllegalStateException.class, phone.finger()::authenticationSucceeds);
    }

    @Test
    public void aCancelWhileAFingerprintSuccessIsReportedIsNotSentAndTheNextRequestNamesItsUser() throws Exception {
        registered(true);
        int older = raise(2), idx = raise(2);
        phone.launch();
        Activity first = phone.await(Activity_dialog_02_fingerprint.class);
        // Waits until the cancel label is on screen before the sensor reports.
        phone.until(() -> phone.screen().contains("[취소]"));
        phone.finger().authenticationSucceeds();
        // The cancel comes right after the success, while the success is being reported.
        phone.tap("취소");
        phone.until(() -> phone.top() instanceof Activity_dialog_02_fingerprint && phone.top() != first);
        assertTrue(answered(idx, 1));
        // Only the success is reported; the cancel's result 2 is not sent.
        assertFalse(answered(idx, 2));
        assertEquals(older, phone.top().getIntent().getIntExtra("idx", 0));
        // The older request opens next, and its intent names user 1001.
        assertEquals("the user its PIN switch hands on", 1001, phone.top().getIntent().getIntExtra("user", 0));
    }

    @Test
    public void checksBeforeTheLocationFailTheRequest() throws Exception {
        registered(false);
        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The originals are saved so that each case can be undone before the next one.
        String tags = Build.TAGS, model = Build.MODEL;
        // Four causes, in order: test-keys build tags, no active network, a changed model, and a
        // different server version.
        Runnable[] set = {() -> ShadowBuild.setTags("test-keys"), () -> shadowOf(cm).setActiveNetworkInfo(null),
                () -> ShadowBuild.setModel("SM-X000"), () -> server.setVersion("2.0.0")};
        Runnable[] reset = {() -> ShadowBuild.setTags(tags), () -> shadowOf(cm).setActiveNetworkInfo(network),
                () -> ShadowBuild.setModel(model), () -> server.setVersion("1.0.0")};
        String[] says = {"루팅 문제로", "네트워크 문제로", "디바이스 정보 변경으로", "앱 버전이 다릅니다."};
        // Each pass sets one cause, expects result 3 with its message, then resets it so that
        // later passes fail only by their own cause.
        for (int i = 0; i < says.length; i++) {
            set[i].run();
            int idx = raise(3);
            phone.launch();
            phone.until(() -> answered(idx, 3));
            assertTrue(phone.screen(), phone.screen().contains(says[i]));
            reset[i].run();
        }
        // Two requests are raised; FCM then delivers the older one while the newer one is waiting.
        int stale = raise(3);
        raise(3);
        fcm(stale);
        phone.until(() -> answered(stale, 3));
        // That mismatch fails the older request with the user-information message.
        assertTrue(phone.screen().contains("사용자 정보가 일치하지 않아"));
    }

    @Test
    public void managerStartsAndStopsItAndTheRestartsBringItBack() throws Exception {
        registered(false);
        MQTTServiceManager m = MQTTServiceManager.getInstance(phone.app);
        m.startMsaberMQTTForegroundService();
        phone.run(300);
        assertEquals(1, started(PushRealService.class));
        // The channel id must be non-null and must name a channel that the NotificationManager
        // knows.
        String channel = shadowOf(phone.services.get(PushRealService.class)).getLastForegroundNotification().getChannelId();
        assertTrue("Android 8 and later take a foreground notification in a channel", channel != null
                && ((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel) != null);
        m.stopMsaberMQTTService();
        // The stop shows up as a stopService call naming PushRealService.
        assertEquals(PushRealService.class.getName(), shadowOf(phone.app).getNextStoppedService().getComponent().getClassName());
        phone.services.get(PushRealService.class).onDestroy();   // as Android ends a stopped service: it sets the push alarm
        // Four restart routes: the push alarm, the manager's background start, a boot broadcast,
        // and a broadcast to MonsterReceiver.
        Runnable[] restarts = {this::alarm, m::startMsaberMQTTBackgroundService,
                () -> phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)),
                () -> phone.app.sendBroadcast(new Intent(phone.app, MonsterReceiver.class))};
        for (Runnable restart : restarts) {   // each in a new process, through PushReStartService on Android 8 and later
            phone = new Phone(System.out);
            restart.run();
            phone.run(300);
            // Each route goes through PushReStartService once and then starts PushRealService
            // once.
            assertEquals(1, started(PushReStartService.class));
            assertEquals(1, started(PushRealService.class));
        }
        phone = new Phone(System.out);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));   // only below Android 8
        phone.run(300);
        // Under the SDK these tests run, the connectivity broadcast starts nothing.
        assertEquals(0, started(PushRealService.class));
    }

    @Test
    public void pushServiceStartedWithTheBrokerOutOfReachTriesAgain() throws Exception {
        registered(false);
        // The broker is made unreachable before the service starts, so its first connect fails.
        Servers.broker(false);
        try {
            MQTTServiceManager.getInstance(phone.app).startMsaberMQTTForegroundService();
            // The failure is logged under tag MQTT, in upper case, which is a different tag from
            // the Mqtt tag that subscriptions() reads.
            phone.until(() -> ShadowLog.getLogsForTag("MQTT").stream().anyMatch(l -> l.msg.startsWith("IMqttActionListener onFailure")));
        } finally {
            // Restored in finally so that a failed wait does not leave the broker down for later
            // tests.
            Servers.broker(true);
        }
        Thread.sleep(61_000);   // the reconnect timer's minute (a real Timer)
        phone.run(300);
        Service s = phone.services.get(PushRealService.class);
        // Once back online, the service stops itself rather than reconnecting in place.
        assertTrue("online again: it stops to be started anew", shadowOf(s).isStoppedBySelf());
        s.onDestroy();   // as Android ends a stopped service: it sets the push alarm
        // The new service instance started through the alarm subscribes again.
        phone.until(() -> subscriptions() > 0);
    }

    /** MQTTMessagingService started, run until connected and subscribed; its paho client. */
    MqttAndroidClient mqttMessagingService() {
        phone.app.startService(new Intent(phone.app, MQTTMessagingService.class));
        phone.run(300);
        // Reads the service's own client field to follow its connection state.
        MqttAndroidClient client = ((MQTTMessagingService) phone.services.get(MQTTMessagingService.class)).mqttClient;
        phone.until(client::isConnected);
        phone.run(2000);   // its subscription on the way
        return client;
    }

    @Test
    public void mqttMessagingServiceDeliversARequest() throws Exception {
        registered(false);
        mqttMessagingService();
        int idx = raise(1);
        // Auth type 1 opens no dialog; delivery alone ends in the success toast and result 1.
        phone.until(() -> phone.ended);
        assertTrue(phone.shown.contains("== toast: 인증 성공"));
        assertTrue(answered(idx, 1));
    }

    @Test
    public void mqttMessagingServiceSubscribesAgainAfterItsConnectionDropped() throws Exception {
        registered(false);
        MqttAndroidClient client = mqttMessagingService();
        // The MQTT rule that a second connection with the same client id drops the first one
        // forces a disconnect on the service's client.
        MqttClient other = new MqttClient("tcp://127.0.0.1:1833", client.getClientId(), new MemoryPersistence());
        other.connect();   // takes its client id, as after a network drop; paho connects again by itself
        other.disconnect();
        other.close();
        phone.until(() -> !client.isConnected());
        // The wait requires both the drop and the reconnect.
        phone.until(client::isConnected);
        phone.run(2000);
        int idx = raise(1);
        // A request raised after the reconnect still arrives, so the subscription was made again.
        phone.until(() -> answered(idx, 1));
    }

    @Test
    public void authTabOpensTheWaitingRequestOrSaysNone() throws Exception {
        registered(false);
        phone.launch(new Intent(phone.app, Activity_main_01_menu.class));
        // Both permission prompts are declined so that the menu itself is on top.
        phone.tap("아니오");   // overlay permission
        phone.tap("아니오");   // battery optimisation
        phone.tap("인증하기");
        phone.until(() -> phone.screen().contains("요청된 인증 신호가 없습니다."));
        phone.tap("확인");
        // Once a request is waiting, the same tab opens its PIN dialog.
        raise(3);
        phone.tap("인증하기");
        phone.await(Activity_dialog_03_pin.class);
    }

    @Test
    public void wifiScanListingTheSsidPasses() throws Exception {
        registered(false);
        connected();
        ScanResult wifi = new ScanResult();
        shadowOf((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(wifi));
        for (String ssid : new String[]{"DD-OFFICE", "CAFE"}) {
            wifi.SSID = ssid;
            // Location type 3 with DD-OFFICE as the expected network: a scan listing DD-OFFICE
            // passes with 1, and one listing only CAFE fails with 3.
            int idx = raise(1, 3, 10, "DD-OFFICE");
            phone.until(() -> phone.ended);
            assertTrue(ssid, answered(idx, ssid.equals("CAFE") ? 3 : 1));
            restarted();
        }
    }

    @Test
    public void gpsInsideTheBoxPasses() throws Exception {
        registered(false);
        connected();
        LocationManager lm = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (double lat : new double[]{37.55, 37.65}) {
            // Location type 4 with a box from 37.5, 127.0 to 37.6, 127.1. At longitude 127.05,
            // latitude 37.55 falls inside and passes; 37.65 falls outside and fails with 3.
            int idx = raise(1, 4, 10, "37.5", "127.0", "37.6", "127.1");
            // The GPS step has to be on screen before the location is simulated.
            phone.until(() -> phone.screen().contains("GPS"));
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(lat);
            here.setLongitude(127.05);
            shadowOf(lm).simulateLocation(here);
            phone.until(() -> phone.ended);
            assertTrue(lat + "", answered(idx, lat > 37.6 ? 3 : 1));
            restarted();
        }
    }

    @Test
    public void beaconNearerThanThePushedDistancePasses() throws Exception {
        registered(false);
        connected();
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Distance is 10^((txPower - rssi)/20); at txPower -59, rssi -58 gives about 0.89 m and
        // -61 gives about 1.26 m.
        Beacon.setDistanceCalculator((txPower, rssi) -> Math.pow(10, (txPower - rssi) / 20.0));   // the radio: -59 dBm at 1 m
        for (int far : new int[]{0, 1}) {
            // Location type 2 with a pushed distance of 2.0 m and beacon id "7".
            int idx = raise(1, 2, 2.0, "7");
            phone.until(() -> phone.screen().contains("BLUETOOTH"));
            // Four readings from -58 down to -61, shifted by 10 dB when far: -68 to -71 gives
            // about 2.8 to 4.0 m, all beyond 2.0.
            for (int rssi = -58; rssi > -62; rssi--) {   // 0.9 .. 1.3 m, or 2.8 .. 4.0 m
                Beacon b = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("7").setId3("1")
                        .setTxPower(-59).setRssi(rssi - 10 * far).build();
                // Calls every ranging notifier registered with the app's BeaconManager directly,
                // as a scan result would.
                for (RangeNotifier n : BeaconManager.getInstanceForApplication(phone.app).getRangingNotifiers())
                    n.didRangeBeaconsInRegion(List.of(b), new Region("MSABER", null, null, null));
                phone.run(300);
            }
            phone.until(() -> phone.ended);
            // Beacons nearer than the pushed distance pass with 1; farther ones fail with 3.
            assertTrue("far " + far, answered(idx, far == 1 ? 3 : 1));
            restarted();
        }
    }
}
