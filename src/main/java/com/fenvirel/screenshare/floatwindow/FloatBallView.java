/*
 * Draggable ball overlay that tells a drag from a tap by itself. On down it records the raw finger
 * position and the window offset. Once the finger passes a 10-pixel slop, it moves the window by
 * the finger's travel. On release it opens the play page through ScreenShareController, but only
 * if no drag took place. One LayoutParams object is both what the window is added with and what
 * each drag changes and pushes back.
 */
package com.fenvirel.screenshare.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;

/**
 * Round ball shown over other apps during a share. It can be dragged; a tap opens the play page.
 */
public class FloatBallView extends FrameLayout {

    /**
     * The caller gets this object through getWindowLayoutParams, and drags only take effect if the
     * window was added with it.
     */
    private final WindowManager.LayoutParams params = OverlayParams.wrap(Gravity.TOP | Gravity.LEFT);
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean moved;

    public FloatBallView(Context context) {
        super(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.mipmap.h);
        int size = getResources().getDimensionPixelSize(R.dimen.p);
        addView(icon, new LayoutParams(size, size));
    }

    public void setOptions(FloatingViewManager.ViewOptions options) {
        setAlpha(options.alpha);
        // Integer.MIN_VALUE in options.x keeps the current x, while y, size and gravity are always
        // overwritten. Flags are only OR-ed in, so bits set by OverlayParams stay.
        if (options.x != Integer.MIN_VALUE) {
            params.x = options.x;
        }
        params.y = options.y;
        params.width = options.width;
        params.height = options.height;
        params.gravity = options.gravity | Gravity.TOP;
        if (!options.focusable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (!options.touchable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: down at raw (100, 200) with the window at (0, 50), then a move to (105,
                // 215), gives dy 15, which is past the slop, so the window goes to (5, 65).
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                // Once true, moved stays true until the next down, so coming back inside 10 pixels
                // still counts as a drag.
                if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    moved = true;
                }
                // updateViewLayout throws for a view that is not attached to the WindowManager.
                if (moved && isAttachedToWindow()) {
                    params.x = downX + dx;
                    params.y = downY + dy;
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.updateViewLayout(this, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    ScreenShareController.getInstance().openPlayActivity();
                }
                return true;
            // Returning true for every action keeps the whole gesture here, and a cancel opens
            // nothing.
            default:
                return true;
        }
    }
}
