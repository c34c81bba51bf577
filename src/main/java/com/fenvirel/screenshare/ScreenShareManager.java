package com.fenvirel.screenshare;

import com.fenvirel.screenshare.floatwindow.FloatWindow;

/**
 * Call-side entry to the screen-share float window.
 */
public class ScreenShareManager {

    private static ScreenShareManager instance;

    public static synchronized ScreenShareManager getInstance() {
        if (instance == null) {
            instance = new ScreenShareManager();
        }
        return instance;
    }

    public void showFloatWindow(FloatWindow.ClickListener listener) {
        ScreenShareController.getInstance().getFloatWindow().show(listener);
    }

    /** A call has started: the share overlays give way to it. */
    public void onCallStarted() {
        ScreenShareController.getInstance().dismissFloatingView();
    }
}
