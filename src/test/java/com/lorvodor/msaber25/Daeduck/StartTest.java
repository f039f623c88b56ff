package com.lorvodor.msaber25.Daeduck;

import static org.junit.Assert.assertTrue;

import com.lorvodor.msaber25.Daeduck.activity.Activity_login_01_intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
