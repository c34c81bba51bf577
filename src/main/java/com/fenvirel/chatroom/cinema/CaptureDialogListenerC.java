/*
 * Click handler for the prompt dialog that CaptureResultListener shows for capture type 2; the
 * click itself does nothing.
 */
package com.fenvirel.chatroom.cinema;

import android.content.DialogInterface;

/** 规则2 提示弹窗的监听器（空操作）。 */
class CaptureDialogListenerC implements DialogInterface.OnClickListener {
    final CaptureResultListener listener;


    CaptureDialogListenerC(CaptureResultListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
