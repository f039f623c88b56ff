package com.lorvodor.msaber25.Daeduck.common.Encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a PIN string into a fixed Base64 string for storing and comparing, using AES with a key
 * derived from KEY_SEED on every call.
 */
public class AESHelper {

    private static final String KEY_SEED = "MSABER.Daeduck.pin";

    /* 같은 입력은 항상 같은 결과 (저장된 PIN 비교용) : AES-128 ECB, 키 = SHA-256(KEY_SEED) 앞 16바이트 */
    public static String encryptString(String text) {
        try {
            // SHA-256 yields 32 bytes, and copyOf keeps the first 16 as an AES-128 key.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Algorithm failures are rethrown as an unchecked exception, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
