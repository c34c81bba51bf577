package com.fenvirel.chatroom.cinema;

import android.content.DialogInterface;

/** 规则3 提示弹窗的监听器（空操作）。 */
class CaptureDialogListenerE implements DialogInterface.OnClickListener {
    final CaptureResultListener listener;


    CaptureDialogListenerE(CaptureResultListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing to do here. The prompt count and time were updated before showing.
     */
    public void onClick(DialogInterface dialog, int p2) {
    }
}
