/*
 * Robolectric tests of the app's launch against local servers: each test first restarts the
 * authentication server, then launches the app through Phone and waits for a screen text or an
 * activity class. The first test expects the texts "업데이트 확인" and "보안검사 완료" to have been shown on
 * the way to Activity_login_01_intro. The second presses home while "OS 버전 확인" is on screen and
 * still expects the checks to reach that activity. The third fakes a pre-Marshmallow SDK level and
 * expects Activity_intro to stay behind that dialog.
 */
package com.lorvodor.msaber25.Daeduck;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.lorvodor.msaber25.Daeduck.activity.Activity_intro;
import com.lorvodor.msaber25.Daeduck.activity.Activity_login_01_intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherRunsTheChecksAndLandsOnRegistration() throws Exception {
        Servers.restart();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.await(Activity_login_01_intro.class);
        assertTrue(phone.shown.toString().contains("업데이트 확인"));
        assertTrue(phone.shown.toString().contains("보안검사 완료"));
    }

    @Test
    public void theChecksGoOnAfterTheHomeKeyAndBack() throws Exception {
        Servers.restart();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.until(() -> phone.screen().contains("OS 버전 확인"));
        phone.home(2000);
        phone.await(Activity_login_01_intro.class);
    }

    @Test
    public void anOsOlderThanMarshmallowStopsAtItsDialog() throws Exception {
        Servers.restart();
        Phone phone = new Phone(System.out);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is replaced by reflection so the app sees LOLLIPOP_MR1, and the finally block
        // puts the saved level back so that the faked value does not outlive this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            phone.launch();
            phone.until(() -> phone.dialog() != null);
            phone.run(5000);
            assertTrue(phone.screen(), phone.top() instanceof Activity_intro && phone.dialog() != null && phone.screen().contains("OS 버전 확인"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
