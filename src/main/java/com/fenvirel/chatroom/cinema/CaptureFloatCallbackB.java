/*
 * Click callback for the remind window shown when capture type 2 reaches its strike limit;
 * clicking does nothing.
 */
package com.fenvirel.chatroom.cinema;

import com.fenvirel.screenshare.floatwindow.AlertDialogView;

class CaptureFloatCallbackB implements AlertDialogView.OnDialogClickListener {

    CaptureFloatCallbackB(CaptureResultListener captureResultListener) {
        this.listener = captureResultListener;
    }

    final CaptureResultListener listener;

    public void onClick() {
    }}
