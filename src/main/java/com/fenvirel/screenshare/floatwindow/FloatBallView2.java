/*
 * Shows a small draggable ball as an overlay window pinned to the bottom-end corner, sized 36 by
 * 64 dp, with a half-size icon hugging the screen edge. dispatchTouchEvent ignores gestures until
 * the first pre-draw has placed the window 150 dp above the bottom and set ready. Dragging moves
 * the window vertically only, clamped between bounds.top and bounds.bottom. A release within 15
 * pixels of the press counts as a tap. A tap toggles the float window while sharing is active;
 * otherwise it calls openPlayActivity, unless the current activity is already an SSPlayActivity.
 */
package com.fenvirel.screenshare.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.SSPlayActivity;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

@SuppressLint("ViewConstructor")
public class FloatBallView2 extends FrameLayout
        implements ViewTreeObserver.OnPreDrawListener {

    protected final WindowManager windowManager;
    protected final WindowManager.LayoutParams windowParams;
    /**
     * Needs the overlay permission.
     */
    private static final int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    /**
     * 尺寸
     */
    protected final DisplayMetrics displayMetrics;
    private final int ballWidth = BitmapUtil.dpToPx(36);
    private final int ballHeight = BitmapUtil.dpToPx(64);

    private float rawX;
    private float rawY;

    private float downX;
    private float downY;
    private float touchSlop;
    private boolean landscape;

    private boolean ready;
    private boolean moved;
    private int statusBarHeight = ScreenInfo.getStatusBarHeight(VideoHomeApplication.getInstance());
    private int topMargin;
    private int rightLimit;



    ////////////////////////////////////////////////////////////////////
    // 成员

    private ImageView iconView;


    public FloatBallView2(Context context ) {
        super(context);
        landscape = false;
        WindowManager windowManager = (WindowManager) VideoHomeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        this.windowManager = windowManager;
        displayMetrics = new DisplayMetrics();
        // getRealMetrics covers the whole physical display including system bar areas. getYByTouch
        // and the touch-down bottom limit both read these values.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        this.windowParams = new WindowManager.LayoutParams();
        windowParams.width = ballWidth;
        windowParams.height = ballHeight;
        windowParams.type = windowType;
        windowParams.flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // BOTTOM|END gravity makes windowParams.y a distance up from the bottom edge, which is why
        // getYByTouch subtracts the finger position from the screen height.
        windowParams.gravity = Gravity.BOTTOM | Gravity.END;

        bounds = new Rect();

        getViewTreeObserver().addOnPreDrawListener(this);

        iconView = new ImageView(context);
        iconView.setImageResource(R.mipmap.U);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                ballWidth / 2,
                ballHeight / 2
        );

        // The icon hugs the screen edge.
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(iconView, layoutParams);
        updateBounds(ballWidth, ballHeight);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();

    }



    /**
     * Refreshes the metrics and sets the drag range: top at 150 dp, and bottom low enough that the
     * ball stays under the status bar. Example: on a 1080 x 2400 display with a 192 px ball and a
     * 72 px status bar, bottom is 2400 - 192 - 72 = 2136.
     */
    private void updateBounds(int width, int height) {
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;

        bounds.set(0, BitmapUtil.dpToPx(150), w - width, h - height - statusBarHeight);

    }

    private float touchOffsetY;

    /**
     * Converts the raw finger Y into a bottom offset while keeping the grabbed point under the
     * finger. Example in portrait with height 2400, rawY 1000, touchOffsetY 20 and a 72 px status
     * bar: 2400 - 980 - 72 = 1348. In landscape, widthPixels is taken as the vertical extent.
     */
    private int getYByTouch() {
        return (landscape ? displayMetrics.widthPixels : displayMetrics.heightPixels) - (int) (rawY - touchOffsetY) - statusBarHeight;
    }

    public void updateLayout() {
        // Returns silently when not attached, because updateViewLayout would throw for a view the
        // window manager doesn't hold.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        windowManager.updateViewLayout(this, windowParams);
    }



    private final Rect bounds;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (getVisibility() != View.VISIBLE) {
            return super.dispatchTouchEvent(ev);
        }
        // Until onPreDraw sets ready, events go straight to the children and the window doesn't
        // move.
        if (!ready) {
            return super.dispatchTouchEvent(ev);
        }
        rawX = ev.getRawX();
        rawY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Orientation is read from the session's current activity. With no activity, the
                // previous value of landscape is kept.
                Context activity = SessionManager.getInstance().getActivity();
                if (activity != null) {
                    Configuration configuration = activity.getResources().getConfiguration();
                    landscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
                }
                // Only the bottom limit is recomputed for the current orientation; the top stays
                // at the 150 dp set by updateBounds.
                bounds.bottom = (landscape ? displayMetrics.widthPixels : displayMetrics.heightPixels) - ballHeight - statusBarHeight;
                downX = rawX;
                downY = rawY;
                // getY is relative to this view, so the grab point stays fixed and the ball
                // doesn't jump to the finger.
                touchOffsetY = ev.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the touch has moved at least touchSlop on either axis, moved latches true,
                // so later small steps keep dragging.
                if (moved || Math.abs(rawX - downX) >= touchSlop || Math.abs(rawY - downY) >= touchSlop) {
                    moved = true;
                    // Example: a computed y of 100 with a top of 450 becomes 450, and 3000 with a
                    // bottom of 2136 becomes 2136.
                    windowParams.y = Math.min(Math.max(bounds.top, getYByTouch()), bounds.bottom);
                    updateLayout();
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                float diffx = downX-rawX;
                float diffy = downY-rawY;
                // The tap test uses a fixed 15 pixel threshold on both axes, separate from
                // touchSlop and the moved flag. A drag that ends near its start therefore still
                // counts as a tap.
                if(Math.abs(diffx)<15 && Math.abs(diffy)<15){
                    if(ScreenShareController.getInstance().isShare){
                        if(ScreenShareController.getInstance().isFloatWindowShown()) {
                            ScreenShareController.getInstance().hideFloatWindow();
                        }else{
                            ScreenShareController.getInstance().showFloatWindowOnce();

                        }
                    }else{
                        if(!(SessionManager.getInstance().getActivity() instanceof SSPlayActivity)){
                            ScreenShareController.getInstance().openPlayActivity();
                        }
                    }

                }
                break;
            default:
                break;
        }
        // super is always called, so the icon child still receives every event.
        return super.dispatchTouchEvent(ev);

    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }

    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        rightLimit = displayMetrics.widthPixels - ballWidth;
        topMargin = BitmapUtil.dpToPx(150);
        // The first placement puts the ball 150 dp above the bottom edge, the same value as
        // bounds.top.
        windowParams.y = topMargin;
        updateLayout();
        ready = true;

        return true;
    }
}
