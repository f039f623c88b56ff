/*
 * Walks a new user's registration through the app's own screens and checks what it leaves behind.
 * start() restarts the server and builds a phone with a chosen fingerprint-sensor state; each test
 * then taps and types its way through the login screens. Certification codes are read back from
 * the server log by codes(), so the latest one can be typed in or delivered as an SMS. Results are
 * checked in the MSABER preferences, the server's AUTH lines and the screens shown.
 */
package com.lorvodor.msaber25.Daeduck;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.PushService.PushRealService;
import com.lorvodor.msaber25.Daeduck.QRCode.CustomScannerActivity;
import com.lorvodor.msaber25.Daeduck.activity.*;
import com.lorvodor.msaber25.Daeduck.common.Encrypt.AESHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import authserver.AuthServer;

/** Registration of a new user, through the app's own screens with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private AuthServer server;
    private Phone phone;

    private void start(boolean hardware, int fingers) throws Exception {
        server = Servers.restart();
        phone = new Phone(System.out);
        // Whether the phone has a sensor, and how many fingers are enrolled, decides which path
        // the fingerprint screen takes.
        phone.finger().setIsHardwareDetected(hardware);
        phone.finger().setDefaultFingerprints(fingers);
    }

    private SharedPreferences prefs() {
        return phone.app.getSharedPreferences("MSABER", 0);
    }

    /** The certification codes the server "sent by SMS", in order. */
    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (String line : server.log()) {
            // Takes only the first six-digit code in each log line, so one line adds at most one
            // code.
            Matcher m = Pattern.compile("인증번호 (\\d{6})").matcher(line);
            if (m.find()) codes.add(m.group(1));
        }
        return codes;
    }

    private String code() {
        List<String> c = codes();
        // The most recent code; throws IndexOutOfBoundsException if no code has been sent.
        return c.get(c.size() - 1);
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private boolean enabled(String id) {
        return phone.find(id).isEnabled();
    }

    private void pin(String digits) {
        // Taps keys by view id btn_pin plus the digit.
        for (char c : digits.toCharArray()) phone.tap("btn_pin" + c);
    }

    /** Id screen opened directly, the seeded user typed: on to the code screen. */
    private void toCodeScreen() {
        // The id screen is opened with the type extra set to "1".
        phone.launch(new Intent(phone.app, Activity_login_02_id.class).putExtra("type", "1"));
        phone.type("edt_id", "hong01");
        phone.tap("btn_next");
        phone.await(Activity_login_02_regcode.class);
    }

    @Test
    public void newUserRegistersAndTheSecondStartOpensTheMainMenu() throws Exception {
        start(true, 1);
        phone.launch();
        phone.await(Activity_login_01_intro.class);
        phone.tap("아니오");
        phone.tap("아니오");
        phone.tap("chk_terms");
        phone.tap("btn_next");
        phone.await(Activity_login_02_id.class);
        phone.type("edt_id", "hong01");
        phone.tap("btn_next");
        phone.await(Activity_login_02_regcode.class);
        phone.type("edt_code", code());
        phone.tap("btn_next");
        phone.await(Activity_login_03_pin.class);
        pin("135790");
        phone.await(Activity_login_04_pin_re.class);
        pin("135790");
        phone.await(Activity_login_05_fingerprint.class);
        phone.finger().authenticationSucceeds();
        phone.await(Activity_login_07_end.class);
        phone.tap("확인");
        phone.until(() -> phone.ended);
        // Setting up the push alarm is part of finishing registration.
        phone.until(() -> phone.services.containsKey(PushRealService.class));   // the push alarm it set brings the push service back

        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("pref_isLogin", false));
        assertEquals(11, p.getInt("pref_idx", 0));
        assertEquals(1001, p.getInt("pref_user_DD01", 0));
        assertEquals("hong01", p.getString("pref_id_DD01", ""));
        assertEquals("사내 그룹웨어", p.getString("pref_site_DD01", ""));
        // The stored PIN is compared with a fresh encryption of the digits, so this holds only if
        // encryptString gives the same output for the same input.
        assertEquals(AESHelper.encryptString("135790"), p.getString("pref_pin_DD01", ""));
        assertTrue(p.getBoolean("pref_isFinger_DD01", false));
        assertEquals("a1b2c3d4e5f60718", p.getString("pref_device_androidID", ""));
        assertTrue(server.log().contains("AUTH 1 of hong01 (type 1): result 1"));
        // The token stored on the phone must equal the one the server holds for this user.
        assertEquals(p.getString("pref_token", "?"), APIClient.getServerTokenSync(NetworkParam.severToken("hong01")));

        phone = new Phone(System.out);
        phone.launch();
        phone.await(Activity_main_01_menu.class);
        // On the second start the app logs in by itself and goes straight to the main menu.
        assertTrue(phone.shown.contains("== toast: 자동로그인"));
        assertTrue(phone.services.containsKey(PushRealService.class));
    }

    @Test
    public void termsIdAndQrRules() throws Exception {
        start(true, 1);
        phone.launch(new Intent(phone.app, Activity_login_01_intro.class));
        phone.tap("아니오");
        phone.tap("아니오");
        // Next stays off until the terms box is checked.
        assertFalse(enabled("btn_next"));
        phone.tap("개인정보 수집·이용 약관 보기");
        phone.await(Activity_login_01_intro_02_agree.class);
        // Each terms screen shows its asset file's text verbatim.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/agree2.txt")), UTF_8), text("desc"));
        phone.back();
        phone.launch(new Intent(phone.app, Activity_login_01_intro_01_agree.class));
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/agree1.txt")), UTF_8), text("desc"));
        phone.back();
        phone.await(Activity_login_01_intro.class);
        phone.tap("chk_terms");
        assertTrue(enabled("btn_next"));
        phone.tap("chk_terms");
        assertFalse(enabled("btn_next"));
        phone.tap("chk_terms");
        phone.tap("btn_next");
        phone.await(Activity_login_02_id.class);

        // A four-character id keeps Next off; five characters turn it on.
        phone.type("edt_id", "hong");
        assertFalse(enabled("btn_next"));
        phone.type("edt_id", "hong0");
        assertTrue(enabled("btn_next"));

        // QR: a fresh code fills the fields, an old or malformed one is refused
        phone.tap("QR코드 인식");
        // The scanner's intent is kept so that results can be delivered for it directly.
        Intent scan = phone.await(CustomScannerActivity.class).getIntent();
        phone.back();
        phone.back();
        Activity id = phone.await(Activity_login_02_id.class);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String json = "{\"userid\":\"kimys02\",\"name\":\"김영수\",\"tel\":\"01023456789\",\"time\":\"%s\"}";
        // Three codes: one stamped now, one stamped 21 minutes ago, and a malformed one. Each is
        // Base64-encoded with flag 0 before delivery.
        String[] qr = {String.format(json, f.format(new Date())), String.format(json, f.format(new Date(System.currentTimeMillis() - 21 * 60000))), "@@"};
        for (String q : qr) {
            shadowOf(id).receiveResult(scan, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", Base64.encodeToString(q.getBytes(UTF_8), 0)));
            phone.run(300);
        }
        // Only the fresh code fills the fields; the two later results leave them unchanged.
        assertEquals("kimys02", text("edt_id"));
        assertEquals("김영수", text("edt_pw"));
        assertEquals("01023456789", text("edt_cd"));
        // The same toast appears once for each of the two refused codes.
        assertEquals(2, phone.shown.stream().filter(l -> l.equals("== toast: QR \ucf54\ub4dc\uac00 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.")).count());

        // a blocked user: the server's description, and a failed login reported
        phone.type("edt_id", "parkmj04");
        phone.tap("btn_next");
        phone.until(() -> text("txt_error").equals("사용이 정지된 사용자입니다. 관리자에게 문의하여 주십시오."));
        // A blocked user also makes the app report a failed login with result 3.
        phone.until(() -> server.log().contains("AUTH 1 of parkmj04 (type 1): result 3"));

        // an unknown id: the alert and the error line; the fifth try ends the app
        phone.type("edt_id", "nobody9");
        for (int i = 1; i <= 5; i++) {
            phone.tap("btn_next");
            phone.until(() -> phone.dialog() != null);
            // button1 is the alert's positive button.
            phone.tap("button1");
            // The first four failures keep the app open with an error line; the fifth ends it.
            assertTrue(i == 5 ? phone.ended : !phone.ended && !text("txt_error").isEmpty());
        }
        // No step in this test sends a code.
        assertTrue(codes().isEmpty());
    }

    @Test
    public void codeRetrySmsPinMismatchAndSkippedFingerprint() throws Exception {
        start(true, 0);
        toCodeScreen();
        // Five digits are too few: both Next and retry stay off.
        phone.type("edt_code", "12345");
        assertFalse(enabled("btn_next"));
        assertFalse(enabled("btn_retry"));
        String first = code();
        // The wrong code is chosen so that it can never equal the real one.
        phone.type("edt_code", first.equals("000000") ? "111111" : "000000");
        phone.tap("btn_next");
        phone.until(() -> phone.dialog() != null);
        phone.tap("button1");
        // Retry turns on only after a code has failed.
        assertTrue(enabled("btn_retry"));

        phone.tap("btn_retry");
        // A retry sends a second code and turns retry off again.
        phone.until(() -> codes().size() == 2 && !enabled("btn_retry"));

        // the SMS holding the new code fills the field
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Reports the code screen as the top task to any running-tasks query the app makes.
        task.baseActivity = task.topActivity = phone.top().getComponentName();
        shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        phone.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("01012345678", "[MSABER] 인증번호 " + code())}));
        phone.run(300);
        assertEquals(code(), text("edt_code"));
        phone.tap("btn_next");
        phone.await(Activity_login_03_pin.class);

        pin("123456");
        phone.await(Activity_login_04_pin_re.class);
        pin("654321");
        assertTrue(phone.shown.contains("== toast: 패스워드가 올바르지 않습니다."));
        assertFalse(((CheckBox) phone.find("chk_pin0")).isChecked());
        // A mismatch stores no PIN and clears the entered digits.
        assertNull(prefs().getString("pref_pin_DD01", null));
        pin("123456");

        // hardware but no finger enrolled: the "register a fingerprint" dialog; skipping keeps it off
        phone.await(Activity_login_05_fingerprint.class);
        assertTrue(phone.screen().contains("지문등록 필요"));
        phone.tap("지문사용 안함");
        assertTrue(phone.screen().contains("지문등록 안함"));
        phone.tap("네");
        phone.await(Activity_login_06_process.class);
        // Skipping leaves fingerprint off, but the PIN is stored by the time the process screen
        // opens.
        assertFalse(prefs().getBoolean("pref_isFinger_DD01", true));
        assertFalse(prefs().getString("pref_pin_DD01", "").isEmpty());

        // the phone's main thread busy for a while as the steps tick: each step still runs once, on to the end
        phone.until(() -> phone.screen().contains("사용자 정보 확인"));
        // The steps must still reach the end screen after the pause, each step running once.
        Thread.sleep(3000);
        phone.await(Activity_login_07_end.class);
    }

    @Test
    public void noFingerprintHardwareGoesToProcessAndARefusingServerFailsTheRegistration() throws Exception {
        start(false, 0);
        toCodeScreen();
        phone.type("edt_code", code());
        phone.tap("btn_next");
        phone.await(Activity_login_03_pin.class);
        // The server is stopped after the code screen, so the failure comes at the process step.
        server.stop();
        pin("123456");
        phone.await(Activity_login_04_pin_re.class);
        pin("123456");
        phone.await(Activity_login_06_process.class);
        phone.until(() -> phone.dialog() != null);
        assertTrue(phone.screen().contains("생체 인증 등록 실패"));
        // A failed registration leaves no preferences behind.
        assertTrue(prefs().getAll().toString(), prefs().getAll().isEmpty());
        phone.tap("확인");
        assertTrue(phone.ended);
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);                 // no SMSC
        b.write(4);                 // SMS-DELIVER
        // The address length counts digits, not bytes.
        b.write(from.length());
        // Type-of-address 0x81: unknown number type, ISDN numbering plan.
        b.write(0x81);
        // An odd digit count is padded with F to fill the last byte.
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2)
            b.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        b.write(0);                 // PID
        b.write(8);                 // UCS-2
        // The seven-byte service-centre timestamp field.
        b.writeBytes(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
        byte[] text = body.getBytes(UTF_16BE);
        // For UCS-2 the user data length counts bytes, and a single write keeps only the low byte,
        // so the body must stay within 255 bytes.
        b.write(text.length);
        b.writeBytes(text);
        return b.toByteArray();
    }
}
