// Stand-in for Samsung's Pass SDK (com.samsung.android.sdk.pass.SpassFingerprint), which is not served:
// without a Samsung fingerprint device (Spass.initialize fails) every call is refused.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Every member, the constructor included, throws IllegalStateException, unlike the Samsung SDK,
 * which identifies fingerprints on supporting Samsung devices.
 */
public class SpassFingerprint {
    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_AUTHENTIFICATION_FAILED = 16;

    public interface IdentifyListener {
        void onFinished(int eventStatus);
        void onReady();
        void onStarted();
        void onCompleted();
    }

    public SpassFingerprint(Context context) {
        throw unsupported();
    }

    public void startIdentify(IdentifyListener listener) {
        throw unsupported();
    }

    public void cancelIdentify() {
        throw unsupported();
    }

    public void setIntendedFingerprintIndex(ArrayList<Integer> index) {
        throw unsupported();
    }

    public int getIdentifiedFingerprintIndex() {
        throw unsupported();
    }

    public SparseArray getRegisteredFingerprintUniqueID() {
        throw unsupported();
    }

    private static IllegalStateException unsupported() {
        return new IllegalStateException("Samsung 지문 장치가 없습니다.");
    }
}
