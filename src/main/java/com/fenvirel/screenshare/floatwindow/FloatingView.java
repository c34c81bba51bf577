/*
 * Fixed overlay, 90 by 160 dp, pinned 80 dp below the top right corner. At construction it hands
 * its renderer to ScreenShareController as the local renderer, and a tap opens the play page.
 */
package com.fenvirel.screenshare.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvirel.screenshare.ScreenShareController;

import org.webrtc.SurfaceViewRenderer;

import app.util2.BitmapUtil;

/**
 * Small camera window over other apps during a share; a tap opens the play page.
 */
public class FloatingView extends FrameLayout {

    private final WindowManager.LayoutParams params;

    public FloatingView(Context context) {
        super(context);
        params = OverlayParams.create(BitmapUtil.dpToPx(90), BitmapUtil.dpToPx(160), Gravity.TOP | Gravity.RIGHT);
        params.y = BitmapUtil.dpToPx(80);
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(context);
        addView(renderer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This is done in the constructor, so each new FloatingView passes its own renderer to the
        // controller.
        ScreenShareController.getInstance().setLocalRenderer(renderer);
        setOnClickListener(v -> ScreenShareController.getInstance().openPlayActivity());
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return params;
    }
}
