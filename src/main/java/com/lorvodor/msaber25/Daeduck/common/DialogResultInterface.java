package com.lorvodor.msaber25.Daeduck.common;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Callback types that dialogs use to report a button press, a cancel, or a press together with the
 * settings screen to open.
 */
public interface DialogResultInterface {

    interface OnClickListener {
        void onClick(DialogInterface dialog, int which);
    }

    interface OnCancelListener {
        void onCancel(DialogInterface dialog);
    }

    // intent : 이동할 설정화면 (이미 허용된 경우 null)
    interface OnClickListenerWithIntent {
        void onClick(DialogInterface dialog, Intent intent);
    }
}
