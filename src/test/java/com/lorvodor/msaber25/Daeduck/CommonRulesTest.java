package com.lorvodor.msaber25.Daeduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;

import com.lorvodor.msaber25.Daeduck.common.OTP;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.query.ChainData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.security.interfaces.RSAPublicKey;

/** The rules the shared classes (common/, query/) hold. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void galaxyS10AndLaterByModel() {
        ShadowBuild.setModel("SM-G973N");
        assertTrue(UtilClass.isAfterModelGalaxy10());
        ShadowBuild.setModel("SM-G960N");
        assertFalse(UtilClass.isAfterModelGalaxy10());
    }

    @Test
    @Config(instrumentedPackages = "com.lorvodor.msaber25.Daeduck.common")   // OTP's System.currentTimeMillis() reads the host's clock
    public void otpFollowsThirtySecondSteps() {
        Bundle b = new Bundle();
        b.putString("id", "1234567890");
        b.putString("code", "1234567890");   // key "12345678901234567890", RFC 6238 appendix B (SHA1), last 6 digits
        SystemClock.setCurrentTimeMillis(59_000L);
        assertEquals("287082", new OTP().getOTP(b));
        b.putString("password", "1");
        assertNotEquals("287082", new OTP().getOTP(b));
    }

    @Test
    public void chainDataKeysAre2048BitRsa() throws Exception {
        assertEquals(2048, ((RSAPublicKey) new ChainData().genKey().getPublic()).getModulus().bitLength());
    }
}
