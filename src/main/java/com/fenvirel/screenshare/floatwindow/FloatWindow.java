package com.fenvirel.screenshare.floatwindow;

import com.fenvirel.base.VideoHomeApplication;

/**
 * The float ball shown over other apps while a call or share runs.
 */
public class FloatWindow {

    /** Told when the float ball is tapped. */
    public interface ClickListener {
        void onClick();
    }

    private final FloatingViewManager manager;

    public FloatWindow(FloatingViewManager manager) {
        this.manager = manager;
    }

    public void show(final ClickListener listener) {
        manager.addBallView(VideoHomeApplication.getInstance());
    }

    public void dismiss() {
        manager.removeBallView();
    }
}
