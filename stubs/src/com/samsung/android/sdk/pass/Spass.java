// Stand-in for Samsung's Pass SDK (com.samsung.android.sdk.pass.Spass), which is not served:
// this machine is not a Samsung phone, so initialize reports the SDK unsupported.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung 단말이 아닙니다.");
    }

    public boolean isFeatureEnabled(int type) {
        throw new IllegalStateException("Spass 가 초기화되지 않았습니다.");
    }
}
