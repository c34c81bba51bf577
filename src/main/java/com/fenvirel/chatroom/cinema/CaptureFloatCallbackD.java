/*
 * Click callback for the remind window shown when capture type 3 reaches its strike limit;
 * clicking does nothing.
 */
package com.fenvirel.chatroom.cinema;

import com.fenvirel.screenshare.floatwindow.AlertDialogView;

/** 规则3 提醒弹窗的回调（空操作）。 */
class CaptureFloatCallbackD implements  AlertDialogView.OnDialogClickListener {

    CaptureFloatCallbackD(CaptureResultListener listener) {
        this.listener = listener;
    }

    final CaptureResultListener listener;

    public void onClick() {
    }
}
