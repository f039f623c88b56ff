// Stand-in for Samsung's SDK exception (com.samsung.android.sdk), which is not served: thrown when the SDK is unsupported.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
