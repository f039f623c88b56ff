package com.lorvodor.msaber25.Daeduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.DeviceInfo;
import com.lorvodor.msaber25.Daeduck.activity.Activity_dialog_01_location;
import com.lorvodor.msaber25.Daeduck.activity.Activity_intro;
import com.lorvodor.msaber25.Daeduck.activity.Activity_login_01_intro;
import com.lorvodor.msaber25.Daeduck.activity.Activity_login_03_pin;
import com.lorvodor.msaber25.Daeduck.activity.Activity_main_01_menu;
import com.lorvodor.msaber25.Daeduck.activity.Activity_main_02_pin;
import com.lorvodor.msaber25.Daeduck.common.Encrypt.AESHelper;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthResult;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthType;
import com.lorvodor.msaber25.Daeduck.query.CodePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.Consumer;

import authserver.AuthServer;

/** The start's routes (pending request, link, changed device, update) and the main menu's Log and Settings tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    static final String CHANGED = "== toast: 디바이스 정보가 변경되었습니다.  다시 로그인 하세요.";

    /** Calls the app's API and runs the phone until it answers: the parsed answer (JSON, or the string itself), or "failed CODE". */
    static String call(Phone phone, Consumer<NetworkRootCallback> api) {
        String[] got = new String[1];
        api.accept(new NetworkRootCallback() {
            public void receiveResult(Object o) { got[0] = o instanceof String ? (String) o : new Gson().toJson(o); }
            public void failed(int code, String msg) { got[0] = "failed " + code; }
        });
        for (int i = 0; i < 100 && got[0] == null; i++) phone.run(100);
        return got[0];
    }

    /** What a registration of hong01 (PIN 123456) leaves: Activity_login_06_process.saveUserInfo's preferences, the token told. */
    static void register(Phone phone) {
        Context c = phone.app;
        DeviceInfo.DeviceItem d = UtilClass.getDeviceInfo(c).deivceItem;
        new CodePref().insertCode(c, "DD01");
        SharedPreferences.Editor e = c.getSharedPreferences("MSABER", 0).edit().putBoolean("pref_isLogin", true)
                .putInt("pref_idx", 11).putInt("pref_user_DD01", 1001).putString("pref_site_DD01", "사내 그룹웨어")
                .putString("pref_id_DD01", "hong01").putString("pref_uid", "hong01").putString("pref_uuid", d.androidID)
                .putString("pref_pin_DD01", AESHelper.encryptString("123456"));
        String[] k = {"deviceID", "androidID", "simSerial", "phoneNumber", "phoneBrand", "phoneModel"};
        String[] v = {d.deviceID, d.androidID, d.simSerial, d.phoneNumber, d.phoneBrand, d.phoneModel};
        for (int i = 0; i < k.length; i++) e.putString("pref_device_" + k[i], v[i]);
        e.commit();
        assertEquals("{\"result\":1,\"description\":\"저장되었습니다.\"}", call(phone, cb -> APIClient.setDeviceInfo(NetworkParam.deviceInfo(1001, c), cb)));
    }

    /** The user's answer to request idx, or with idx 0 a new login entry, as the app reports it. */
    static void answer(Phone phone, int idx, kSetAuthResult result) {
        call(phone, cb -> APIClient.setAuth(idx, 1001, result, idx == 0 ? kSetAuthType.kLOGIN : kSetAuthType.kREQAUTH, phone.app, cb));
    }

    static Phone menu(AuthServer server) throws Exception {
        Phone phone = new Phone(System.out);
        register(phone);
        answer(phone, server.raiseRequest("hong01", 3, 1, null, null, null, null, null, null, null, null, 10), kSetAuthResult.kFAIL);
        phone.launch();
        phone.await(Activity_main_01_menu.class);
        phone.run(500);
        phone.tap("아니오");   // overlay permission
        phone.tap("아니오");   // battery optimisation
        return phone;
    }

    /** The last intent the app handed to another app (the host logs each in its started-activities list). */
    static Intent handed(Phone phone) {
        Intent last = null;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(phone.app).getNextStartedActivityForResult()) != null; )
            if (i.intent.getComponent() == null) last = i.intent;
        return last;
    }

    /** Runs the phone until a printed line (screen or toast) holds the text, at most 10 s of its clock. */
    static void until(Phone phone, String text) {
        phone.until(() -> String.join("\n", phone.shown).contains(text));
    }

    static void pin(Phone phone, String digits) {
        for (char c : digits.toCharArray()) phone.tap(String.valueOf(c));
    }

    @Test
    public void startOpensTheWaitingRequestAndALinkSaysWhenNoneWaits() throws Exception {
        AuthServer server = Servers.restart();
        Phone phone = new Phone(System.out);
        register(phone);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("msaber25.Daeduck://auth"));
        link.setClassName(phone.app, phone.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertTrue(phone.launch(link) instanceof Activity_intro);
        until(phone, "요청된 인증이 없습니다.");
        assertTrue(phone.shown.toString(), phone.shown.contains("== toast: 요청된 인증이 없습니다."));

        server.raiseRequest("hong01", 3, 1, null, null, null, null, null, null, null, null, 10);
        phone.launch();
        phone.await(Activity_dialog_01_location.class);
        assertFalse(phone.shown.toString().contains("보안검사"));
    }

    @Test
    public void startSendsAChangedTokenOrDeviceBackToRegistration() throws Exception {
        Servers.restart();
        Phone phone = new Phone(System.out);
        SharedPreferences prefs = phone.app.getSharedPreferences("MSABER", 0);
        register(phone);
        ContentValues other = NetworkParam.deviceInfo(1001, phone.app);
        other.put("token", "another-phone");
        call(phone, cb -> APIClient.setToken(other, cb));
        phone.launch();
        phone.await(Activity_login_01_intro.class);
        assertTrue(phone.shown.contains(CHANGED));
        assertFalse(prefs.contains("pref_isLogin") || prefs.contains("pref_pin_DD01"));

        register(phone);
        Settings.Secure.putString(phone.app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0f0f0f0f0f0f0f");
        phone.shown.clear();
        phone.launch();
        phone.await(Activity_login_01_intro.class);
        assertTrue(phone.shown.contains(CHANGED));
        assertFalse(prefs.contains("pref_isLogin") || prefs.contains("pref_pin_DD01"));
    }

    @Test
    public void startOffersTheServersNewVersionToDownloadAndInstall() throws Exception {
        Servers.restart().setVersion("2.0.0");
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.run(2000);
        assertTrue(phone.screen(), phone.screen().contains("업데이트 확인 새로운 버전의 앱 나왔습니다.  기존버전 : 1.0.0 신규버전 : 2.0.0"));
        phone.tap("취소");
        assertNull(phone.top());

        phone.launch();
        phone.run(2000);
        phone.tap("업데이트");
        until(phone, "== handed to another app: ");
        Intent install = handed(phone);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.lorvodor.msaber25.Daeduck.fileprovider/update/update.apk", install.getDataString());
        File apk = new File(phone.app.getExternalFilesDir(null), "update.apk");
        assertEquals("MSABER 2.0.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void logTabListsNewestFirstRefreshesAndOpensADetail() throws Exception {
        Phone phone = menu(Servers.restart());
        phone.tap("로그");
        assertTrue(phone.screen(), phone.screen().contains("실패 - 사내 그룹웨어"));
        answer(phone, 0, kSetAuthResult.kCANCEL);
        // the pull: Robolectric never ends the spinner's view animation that calls the listener, so call it as that would
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(phone.find("swipe"))).onRefresh();
        phone.run(1000);
        String list = phone.screen();
        assertTrue(list, list.indexOf("취소 - 사내 그룹웨어") < list.indexOf("실패 - 사내 그룹웨어") && list.contains("취소 - "));

        ((View) phone.find("실패 - 사내 그룹웨어").getParent()).performClick();   // the row, around its text
        until(phone, "Android ID a1b2c3d4e5f60718");
        assertTrue(phone.screen(), phone.screen().contains("[이전] 로그 사이트 사내 그룹웨어 인증 일시 "));
        assertTrue(phone.screen(), phone.screen().contains(" 결과 실패 인증 방식 핀인증 위치 인증 사용안함 "));
        assertTrue(phone.screen(), phone.screen().contains("Android ID a1b2c3d4e5f60718"));
        phone.tap("btn_back");
        assertTrue(phone.screen(), phone.screen().endsWith(list.substring(list.indexOf(" 로그 "))));
    }

    @Test
    public void settingsTabShowsVersionNoticeAndSiteWithPinChangeAndDelete() throws Exception {
        AuthServer server = Servers.restart();
        Phone phone = menu(server);
        phone.tap("설정");
        phone.tap("앱 버전 정보");
        until(phone, "현재 버전 1.0.0 최신 버전 1.0.0 [인증]");
        phone.back();
        server.setVersion("2.0.0");
        phone.tap("앱 버전 정보");
        until(phone, "[업데이트]");
        phone.tap("업데이트");
        assertTrue(phone.shown.contains("== handed to another app: android.intent.action.VIEW https://127.0.0.1:21443/download/msaber.apk"));
        server.setVersion("1.0.0");
        phone.back();

        phone.tap("공지사항");
        assertEquals("http://127.0.0.2:21443/notice/", shadowOf((WebView) phone.find("webView")).getLastLoadedUrl());
        phone.back();

        phone.tap("인증 설정 삭제");
        until(phone, " 최근 인증 실패");
        assertTrue(phone.screen(), phone.screen().contains("사이트 사내 그룹웨어 등록 일시 - 인증 일시 "));
        assertTrue(phone.screen(), phone.screen().contains(" 최근 인증 실패 인증 방식 핀인증 위치 인증 사용안함 "));
        phone.tap("btn_pin");
        phone.await(Activity_main_02_pin.class);
        pin(phone, "111111");
        assertTrue(phone.shown.contains("== toast: 현재 비밀번호가 올바르지 않습니다."));
        assertTrue(phone.top() instanceof Activity_main_02_pin);
        pin(phone, "123456");
        phone.await(Activity_login_03_pin.class);
        pin(phone, "654321");
        pin(phone, "654321");
        phone.await(Activity_main_01_menu.class);
        SharedPreferences prefs = phone.app.getSharedPreferences("MSABER", 0);
        assertEquals(AESHelper.encryptString("654321"), prefs.getString("pref_pin_DD01", ""));

        phone.tap("btn_delete");
        assertTrue(phone.screen(), phone.screen().contains("사내 그룹웨어의 인증 설정을  삭제 하시겠습니까? [아니요] [네]"));
        phone.tap("네");
        phone.await(Activity_login_01_intro.class);
        assertFalse(prefs.contains("pref_isLogin") || prefs.contains("pref_code"));
    }

    @Test
    public void versionScreenShowsWithoutWaitingForTheServer() throws Exception {
        AuthServer server = Servers.restart();
        Phone phone = menu(server);
        phone.tap("설정");
        server.stop();
        try (ServerSocket silent = new ServerSocket(AuthServer.PORT, 50, InetAddress.getByName("127.0.0.1"))) {   // takes the call, never answers
            long t = System.currentTimeMillis();
            phone.tap("앱 버전 정보");
            assertTrue(phone.screen(), System.currentTimeMillis() - t < 5000 && phone.screen().contains("현재 버전"));
        }
    }
}
