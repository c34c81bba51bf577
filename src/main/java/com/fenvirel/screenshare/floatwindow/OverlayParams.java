/*
 * Builds the window parameters that all four overlay views here use; they differ only in size and
 * gravity.
 */
package com.fenvirel.screenshare.floatwindow;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Window parameters of an overlay view: drawn over other apps, not taking key focus.
 */
final class OverlayParams {

    private OverlayParams() {
    }

    static WindowManager.LayoutParams create(int width, int height, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = width;
        params.height = height;
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission before a view can be
        // added with these parameters.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // NOT_FOCUSABLE leaves key input with the app below. NOT_TOUCH_MODAL passes touches
        // outside the view to the windows behind it. LAYOUT_NO_LIMITS lets the window sit partly
        // off screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = gravity;
        return params;
    }

    static WindowManager.LayoutParams wrap(int gravity) {
        return create(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, gravity);
    }

}
