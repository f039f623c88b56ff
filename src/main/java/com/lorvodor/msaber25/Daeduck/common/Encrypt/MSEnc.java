/*
 * Encrypts strings with ARIA in CBC mode, using a key hashed from the name given to the
 * constructor. Each call draws a fresh random IV, so the same text encrypts to a different result
 * every time.
 */
package com.lorvodor.msaber25.Daeduck.common.Encrypt;

import android.util.Base64;
import android.util.Log;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.MessageDigest;
import java.security.SecureRandom;

/*
    ARIA-256 CBC (PKCS7) 암호화.
    키 = SHA-256(키 이름), 결과 = URL-safe Base64(IV 16바이트 + 암호문), 패딩/줄바꿈 없음.
 */
public class MSEnc {

    private static final SecureRandom random = new SecureRandom();
    /**
     * The 32-byte SHA-256 digest, which gives an ARIA-256 key. It stays null if hashing fails.
     */
    private byte[] key;

    public MSEnc(String keyName) {
        try {
            key = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e("MSEnc", "key : " + e.getMessage());
        }
    }

    public String Encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()));
            cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));

            byte[] in = plain.getBytes("UTF-8");
            // Leaves room for the 16-byte IV plus the padded ciphertext. For example, a 5-byte
            // text pads to one 16-byte block, giving 32 bytes in all.
            byte[] out = new byte[16 + cipher.getOutputSize(in.length)];
            System.arraycopy(iv, 0, out, 0, 16);
            // processBytes writes the whole blocks after the IV and returns how many bytes it
            // wrote. doFinal then writes the padded last block directly after them.
            int len = cipher.processBytes(in, 0, in.length, out, 16);
            cipher.doFinal(out, 16 + len);

            return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            Log.e("MSEnc", "Encrypt : " + e.getMessage());
            // Any failure is logged and returned as null, so callers must check the result.
            return null;
        }
    }
}
