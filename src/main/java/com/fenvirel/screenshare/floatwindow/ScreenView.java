/*
 * Overlay for the remote screen, sized once at construction: full screen width, height from the
 * given ratio, centred. Callers draw into the renderer it exposes.
 */
package com.fenvirel.screenshare.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.webrtc.SurfaceViewRenderer;

import app.util2.ScreenInfo;

/**
 * Window over other apps that shows the peer's shared screen at the given width/height ratio,
 * as wide as the screen.
 */
public class ScreenView extends FrameLayout {

    private final WindowManager.LayoutParams params;
    private final SurfaceViewRenderer renderer;

    public ScreenView(Context context, float screenWHRatio) {
        super(context);
        int width = ScreenInfo.screenWidth;
        // Example: width 1080 and ratio 0.5 give height 2160. A ratio of zero or below falls back
        // to WRAP_CONTENT instead of dividing by it, and the int cast drops any fraction.
        int height = screenWHRatio > 0 ? (int) (width / screenWHRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        params = OverlayParams.create(width, height, Gravity.CENTER);
        renderer = new SurfaceViewRenderer(context);
        addView(renderer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return renderer;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return params;
    }
}
