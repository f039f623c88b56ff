package com.lorvodor.msaber25.Daeduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lorvodor.msaber25.Daeduck.BlockChain.BlockchainFirstTransaction;
import com.lorvodor.msaber25.Daeduck.BlockChain.BlockchainMakeUserAddresTask;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Object.DeviceInfo;
import com.lorvodor.msaber25.Daeduck.Object.UserValidation;
import com.lorvodor.msaber25.Daeduck.PushService.PushReStartService;
import com.lorvodor.msaber25.Daeduck.PushService.PushRealService;
import com.lorvodor.msaber25.Daeduck.common.AutoUpdate.UpdateChecker;
import com.lorvodor.msaber25.Daeduck.common.Encrypt.AESHelper;
import com.lorvodor.msaber25.Daeduck.common.OTP;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.service.ForeGroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/** The rules the shared classes (common/, BlockChain tasks, push services) hold. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdentityTokenAndPushIndex() {
        assertFalse("nothing saved", UtilClass.isChange(app));
        DeviceInfo.DeviceItem d = UtilClass.getDeviceInfo(app).deivceItem;   // saved as Activity_login_06_process does
        app.getSharedPreferences("MSABER", 0).edit().putString("pref_device_deviceID", d.deviceID)
                .putString("pref_device_androidID", d.androidID).putString("pref_device_simSerial", d.simSerial)
                .putString("pref_device_phoneNumber", d.phoneNumber).putString("pref_device_phoneBrand", d.phoneBrand)
                .putString("pref_device_phoneModel", d.phoneModel).commit();
        assertFalse("same device", UtilClass.isChange(app));
        ShadowBuild.setModel("SM-G973N");
        assertTrue("other model", UtilClass.isChange(app));

        String token = UtilClass.getToken(app);
        assertFalse(token.isEmpty());
        assertEquals(token, UtilClass.getToken(app));
        assertEquals(token, app.getSharedPreferences("MSABER", 0).getString("pref_token", ""));

        assertFalse(UtilClass.isSamePushIndex(app, 7));
        UtilClass.setPushIndex(app, 7);
        assertTrue(UtilClass.isSamePushIndex(app, 7));
        assertFalse(UtilClass.isSamePushIndex(app, 8));
    }

    @Test
    public void galaxyS10AndLaterByModel() {
        for (String m : new String[]{"SM-G973N", "SM-G988N", "SM-N976N", "SM-S901N"}) {
            ShadowBuild.setModel(m);
            assertTrue(m, UtilClass.isAfterModelGalaxy10());
        }
        for (String m : new String[]{"SM-G960N", "SM-N960N", "Pixel 8"}) {
            ShadowBuild.setModel(m);
            assertFalse(m, UtilClass.isAfterModelGalaxy10());
        }
    }

    @Test
    public void otpFollowsThirtySecondSteps() {
        Bundle b = new Bundle();
        b.putString("id", "1234567890");
        b.putString("code", "1234567890");   // key "12345678901234567890", RFC 6238 appendix B (SHA1), last 6 digits
        OTP otp = new OTP();
        assertEquals("287082", otp.getOTP(b, 59_000L));
        assertEquals("081804", otp.getOTP(b, 1_111_111_109_000L));
        assertEquals(otp.getOTP(b, 60_000L), otp.getOTP(b, 89_999L));
        assertNotEquals(otp.getOTP(b, 89_999L), otp.getOTP(b, 90_000L));
        b.putString("password", "1");
        assertNotEquals("287082", otp.getOTP(b, 59_000L));
    }

    @Test
    public void aesSameInputSameOutput() {
        String pin = AESHelper.encryptString("123456");
        assertEquals(pin, AESHelper.encryptString("123456"));
        assertNotEquals(pin, AESHelper.encryptString("123457"));
        assertNotEquals("123456", pin);
    }

    @Test
    public void serverDecryptsParametersAndUpdateCompares() throws Exception {
        Servers.restart();
        UserValidation v = APIClient.getUserValidationSync(NetworkParam.userValidation("hong01", null, null));
        assertEquals("MSEnc id reached the server", 1, v.result);
        assertEquals("홍길동", v.data.name);

        UpdateChecker same = new UpdateChecker(app);
        assertFalse("before any check", same.isUpdateAvailable());
        same.checkForUpdate();
        assertEquals("1.0.0", same.getVersionServer());
        assertFalse("server equals installed", same.isUpdateAvailable());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        UpdateChecker older = new UpdateChecker(app);
        older.checkForUpdate();
        assertTrue("server differs", older.isUpdateAvailable());
        assertTrue(older.getAppDownloadUrl().endsWith("/download/msaber.apk"));
    }

    @Test
    public void blockchainTasksHandOnOneWhileSwitchedOff() throws Exception {
        List<Integer> got = new ArrayList<>();
        new BlockchainFirstTransaction() {
            @Override public void receiveResult(Integer i) { got.add(i); }
        }.execute(app).get();
        new BlockchainMakeUserAddresTask() {
            @Override public void receiveResult(Integer i) { got.add(i); }
        }.execute(app).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 1), got);
    }

    @Test
    public void foregroundAndPushRestartServices() {
        ForeGroundService fg = Robolectric.buildService(ForeGroundService.class).create().get();
        ForeGroundService.startForeground(fg);
        assertNotNull(shadowOf(fg).getLastForegroundNotification());

        PushReStartService rs = Robolectric.buildService(PushReStartService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(rs).getLastForegroundNotification());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushRealService.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(rs).isStoppedBySelf());
    }
}
