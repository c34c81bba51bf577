/*
 * Click callback for the remind window shown when capture type 4 reaches its strike limit;
 * clicking does nothing.
 */
package com.fenvirel.chatroom.cinema;

import com.fenvirel.screenshare.floatwindow.AlertDialogView;

/** 规则4 提醒弹窗的回调（空操作）。 */
class CaptureFloatCallbackF implements AlertDialogView.OnDialogClickListener {

    CaptureFloatCallbackF(CaptureResultListener listener) {
        this.listener = listener;
    }

    final CaptureResultListener listener;

    public void onClick() {

    }}
