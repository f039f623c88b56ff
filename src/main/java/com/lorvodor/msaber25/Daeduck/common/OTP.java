/*
 * Derives a six-digit time-based code from the id, code and password in a Bundle. The same inputs
 * give the same code throughout each 30-second window.
 */
package com.lorvodor.msaber25.Daeduck.common;

import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/* RFC 6238 TOTP : HmacSHA1, 30초 단위, 6자리. 키 = id + code + password */
public class OTP {

    public String getOTP(Bundle data) {
        // A missing entry counts as empty, so the key is just the parts that are present, joined
        // in this order.
        String key = data.getString("id", "") + data.getString("code", "") + data.getString("password", "");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The counter is the number of whole 30-second periods since the epoch, written as 8
            // big-endian bytes; for example, 90000 ms gives 3.
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
            int o = h[h.length - 1] & 0xf;   // RFC 4226 dynamic truncation
            // Reads 4 bytes starting at offset o and masks the top bit so the number is never
            // negative. The last six decimal digits, padded with zeros, become the code.
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format(Locale.US, "%06d", bin % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
