/*
 * Static helpers for device facts and shared app state. The push token and the last push index
 * live in the private "MSABER" preferences, and the device details saved at registration are read
 * through PreferencesInfo so that isChange can compare them with getDeviceInfo. Other helpers ask
 * the system directly, covering root signs, connectivity, fingerprint hardware and model names.
 * isUpdate makes a blocking server call through UpdateChecker, so it must run off the main thread.
 */
package com.lorvodor.msaber25.Daeduck.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorvodor.msaber25.Daeduck.Object.DeviceInfo;
import com.lorvodor.msaber25.Daeduck.PushService.PushAlarmReceiver;
import com.lorvodor.msaber25.Daeduck.common.AutoUpdate.UpdateChecker;
import com.lorvodor.msaber25.Daeduck.query.PreferencesInfo;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

public class UtilClass {

    private static final String TAG = "UtilClass";

    /**
     * Every preference helper here uses the same "MSABER" file that the PIN screen reads.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
    }

    /**
     * Turns null into an empty string, so device fields never hold null.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /* 이 폰의 정보. 권한이 없어 거부된 값은 "" */
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        DeviceInfo.DeviceItem d = info.deivceItem;
        d.phoneModel = nz(Build.MODEL);
        d.phoneBrand = nz(Build.BRAND);
        d.androidVersion = nz(Build.VERSION.RELEASE);
        d.androidID = nz(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        d.localVersion = nz(new UpdateChecker(context).getVersionLocal());
        // The telephony fields start empty, so any field not reached before a SecurityException
        // stays empty.
        d.networkType = d.networkOperator = d.phoneNumber = d.simSerial = d.deviceID = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {   // 권한이 더 필요한 값일수록 뒤에 둔다.
            d.networkOperator = nz(tm.getNetworkOperatorName());
            d.networkType = String.valueOf(tm.getNetworkType());
            d.phoneNumber = nz(tm.getLine1Number());
            d.simSerial = nz(tm.getSimSerialNumber());
            d.deviceID = nz(tm.getDeviceId());
        } catch (SecurityException e) {
            Log.w(TAG, "전화 정보 권한 없음 : " + e.getMessage());
        }
        return info;
    }

    /* 이 설치의 푸시 토큰 (MQTT topic / client id). 처음 한 번 만들어 pref_token 에 둔다. */
    public static synchronized String getToken(Context context) {
        String token = prefs(context).getString("pref_token", "");
        // A UUID without its dashes gives a 32-character hex token. synchronized stops two threads
        // from each creating a different token on first use.
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("pref_token", token).apply();
        }
        return token;
    }

    public static boolean isRooting() {
        // Either sign is enough: a build signed with test keys, or an su binary at any of the
        // listed paths.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
                "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"}) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean isOnline(Context context) {
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Having no active network counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    /* 등록 때 저장한 디바이스 정보와 지금 값이 다른가 (저장된 것이 없으면 false) */
    public static boolean isChange(Context context) {
        PreferencesInfo p = PreferencesInfo.getPref(context);
        DeviceInfo.DeviceItem d = getDeviceInfo(context).deivceItem;
        String[] saved = {p.deviceID, p.androidID, p.simSerial, p.phoneNumber, p.phoneBrand, p.phoneModel};
        String[] now = {d.deviceID, d.androidID, d.simSerial, d.phoneNumber, d.phoneBrand, d.phoneModel};
        // If all six saved parts are empty, nothing was registered and the result is false.
        // Otherwise any one differing field gives true; for example, a new SIM serial on its own
        // does.
        return !TextUtils.join("", saved).isEmpty() && !Arrays.equals(saved, now);
    }

    /* 서버의 앱 버전이 설치된 버전과 다른가 (서버 응답이 없으면 false) */
    public static boolean isUpdate(Context context) {
        UpdateChecker checker = new UpdateChecker(context);
        checker.checkForUpdate();
        // isUpdateAvailable only reads what checkForUpdate has just stored, so a failed call gives
        // false.
        return checker.isUpdateAvailable();
    }

    public static boolean isFingerprint(Context context) {
        // The fingerprint API exists only from Android 6. Only the hardware is checked here, not
        // whether any fingerprint is enrolled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return fm != null && fm.isHardwareDetected();
    }

    /* 1초 뒤 PushAlarmReceiver 가 푸시 서비스를 살린다. (PushRealService.setAlarmTimer 와 같음) */
    public static void startPushServiceAlarm(Context context) {
        // The same request code and intent yield the same PendingIntent, so a repeated call
        // replaces the pending alarm instead of adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, PushAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires even while the device sleeps, 1000 ms after now by the wall clock.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, sender);
    }

    /* MQTT 와 FCM 으로 같은 요청이 두 번 와도 인증창은 한 번만 */
    public static boolean isSamePushIndex(Context context, int idx) {
        // -1 is returned while nothing has been stored yet.
        return prefs(context).getInt("pref_push_idx", -1) == idx;
    }

    public static void setPushIndex(Context context, int idx) {
        // Saved asynchronously with apply. Paired with isSamePushIndex, this lets the second copy
        // of one request be dropped.
        prefs(context).edit().putInt("pref_push_idx", idx).apply();
    }

    /* 갤럭시 S10 이후 : S10(SM-G97x), S20(SM-G98x), S21(SM-G99x), Note10(SM-N97x), Note20(SM-N98x), S22 이후(SM-S9xx) */
    public static boolean isAfterModelGalaxy10() {
        // Matches "SM-", then either G or N followed by 97, 98 or 99, or S9 followed by any digit,
        // then one more digit and anything after it. For example, SM-G973F and SM-S901N match, but
        // SM-G960F does not.
        return Build.MODEL != null && Build.MODEL.matches("SM-([GN]9[7-9]|S9\\d)\\d.*");
    }
}
