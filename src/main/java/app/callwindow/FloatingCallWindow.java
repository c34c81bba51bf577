/*
 * A 60 dp square overlay view that holds a call timer; the user can drag it vertically, and a tap
 * calls ScreenShareController.recoverVoiceCall. Touch handling stays off until the first pre-draw
 * places the view 150 dp from the top. After that, drags change only layoutParams.y, clamped to
 * bounds. startTimer runs the chronometer, whose ticks send charge reports every 30 seconds and
 * end the call once the CallState deadline passes. setCallPresenter attaches a CallEventHandler,
 * which shares callEnded and endReason with stopCharge.
 */
package app.callwindow;

import app.util2.Logger;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class FloatingCallWindow extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {

    PeerCallManager callPresenter;
    private static final int overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    private final Rect bounds;
    private final int width = BitmapUtil.dpToPx(60);
    private final int height = BitmapUtil.dpToPx(60);
    /**
     * Status-bar height. It is subtracted both from the lower drag bound and from the finger's raw
     * y when the window is placed.
     */
    private int bottomInset = ScreenInfo.getStatusBarHeight(VideoHomeApplication.getInstance());
    private int baseY;
    private int topMargin;
    private boolean landscape = false;
    private boolean dragging;
    private float downRawX;
    private float downRawY;
    /**
     * The finger's y inside the view at ACTION_DOWN, so a drag keeps the same point of the window
     * under the finger.
     */
    private float touchOffsetY;
    private float rawX;
    private float rawY;
    private float touchSlop;
    /**
     * False until onPreDraw has set the first position; until then touches are only passed on.
     */
    private boolean ready;
    /**
     * The remote-hangup path sets callEnded after it reports the charge. endReason stays -1 unless
     * a failure or decline sets it. In both of these cases stopCharge reports nothing.
     */
    boolean callEnded = false;
    int endReason = -1;

    protected final WindowManager windowManager = (WindowManager) VideoHomeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    protected final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    protected final DisplayMetrics displayMetrics = new DisplayMetrics();
    private View contentView;
    private Chronometer timer;

    public FloatingCallWindow(Context context) {
        super(context);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.type = overlayType;
        // Because the window is not focusable and not touch-modal, it takes only the touches
        // inside it. Key input and outside touches go to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP | Gravity.START;

        bounds = new Rect();
        getViewTreeObserver().addOnPreDrawListener(this);

        contentView = View.inflate(context, R.layout.M1, null);
        LayoutParams lp = new LayoutParams(width, height);
        timer = (Chronometer)contentView.findViewById(R.id.R2);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        addView(contentView, lp);
        updateBounds(width, height);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    private void attachCallListener() {
        if (callPresenter != null) {
            callPresenter.setCallListener(new CallEventHandler(this));
        }
    }

    private void updateBounds(int width, int height){
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int maxWidth = displayMetrics.widthPixels;
        int maxHeight = displayMetrics.heightPixels;
        // Only top and bottom are used for clamping. For example, a 2400 px screen, a 165 px
        // window and a 75 px status bar give a bottom of 2160.
        bounds.set(0, 0, maxWidth - width, maxHeight - height - bottomInset);
    }

    private int getYByTouch(){
        // Example: rawY 900, an offset of 30 within the view and a status bar of 60 give y = 810.
        return (int)(rawY - touchOffsetY - bottomInset);
    }

    final void stopCharge() {
        try {
            // Sends at most one end report, with zero seconds and the stored reason. It does so
            // only while charging, only if a remote hangup has not already reported, and only once
            // endReason is positive.
            if (CallState.chargeEnabled && !callEnded && endReason > 0) {
                VideoCallManager.stopChargeDuration(0, endReason,
                        CallState.sessionToken, CallState.muted?1:0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getVisibility() != View.VISIBLE) {
            return super.dispatchTouchEvent(event);
        }

        if (!ready) {
            return super.dispatchTouchEvent(event);
        }

        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // 1,判断横屏或竖屏
                Context context = SessionManager.getInstance().getTopActivity();
                if (context != null) {
                    landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                }
                downRawX = rawX;
                downRawY = rawY;
                touchOffsetY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag only once the finger leaves the touch-slop square around
                // the down point. After that, dragging stays true for the rest of the gesture,
                // even if the finger comes back.
                if (!dragging && Math.abs(rawX - downRawX) < touchSlop && Math.abs(rawY - downRawY) < touchSlop) {
                    return super.dispatchTouchEvent(event);
                } else {
                    dragging = true;
                }

                // Only y is changed here, clamped between bounds.top and bounds.bottom so the
                // window stays on screen vertically.
                layoutParams.y = Math.min(Math.max(bounds.top, getYByTouch()), bounds.bottom);
                updateLayout();
                break;
            case MotionEvent.ACTION_UP:
                // The tap test uses a fixed 15 px tolerance, separate from touchSlop and dragging.
                // A short drag that ends near its start therefore still counts as a tap.
                if(Math.abs(downRawX - rawX) < 15 && Math.abs(downRawY - rawY) < 15){
                    ScreenShareController.getInstance().recoverVoiceCall();
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public void startTimer() {
        if (timer != null) {
            // Moves the base back by elapsedBase, so with 45000 ms already elapsed the display
            // starts at 00:45.
            timer.setBase(SystemClock.elapsedRealtime() - CallState.elapsedBase);
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer chronometer) {
                    Logger.debug("otter,----------onChronometerTick: %s", chronometer.getText());
                    VideoCallManager.updateLastTimeStamp();
                    if (CallState.chargeEnabled) {
                        int elapsedSeconds = CallState.getElapsedSeconds();
                        // Charge is reported at 1, 31, 61 seconds and so on. The count runs from
                        // CallState.startedAt, not from the chronometer.
                        if (elapsedSeconds % 30 == 1) {
                            VideoCallManager.updateChargeDuration(elapsedSeconds,
                                    CallState.sessionToken, CallState.muted?1:0);
                        }
                    }

                    if (CallState.notified) {
                        if (CallState.deadline - System.currentTimeMillis() <= 0) {
                            // The flag is cleared first, so the expiry teardown runs only once,
                            // even if a later step throws.
                            CallState.notified = false;
                            try {
                                Toast.makeText(getContext(), R.string.Ga, Toast.LENGTH_LONG).show();
                                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                                ScreenShareController.getInstance().hideScreenTip();
                                if (CallState.presenter != null) {
                                    // The chronometer time in milliseconds is passed on before
                                    // reset clears the presenter.
                                    CallState.presenter.onProgress(CallState.callId, getChronometerTime());
                                }
                                CallState.reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                   }
               }
            });
            timer.start();
        }
    }

    public long getChronometerTime(){
        if(timer != null){
            // Milliseconds shown on the chronometer. The result is 0 when there is no timer or
            // when the base lies in the future.
            long duration = SystemClock.elapsedRealtime() - timer.getBase();
            if(duration > 0){
                return duration;
            }
        }
        return 0;
    }

    public WindowManager.LayoutParams getWindowLayoutParams(){
        return layoutParams;
    }

    /**
     * Stopping the chronometer also stops the charge reports and the deadline check, which run on
     * its ticks. Returns the shown time in milliseconds.
     */
    public long stopTimer() {
        if (timer != null) {
            timer.stop();
        }
        return getChronometerTime();
    }

    public void updateLayout(){
        // WindowManager.updateViewLayout throws for a view that was not added to it, so moves made
        // before attachment are skipped.
        if(!ViewCompat.isAttachedToWindow(this))return;
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);

        baseY = 0;
        // The first position is 150 dp below the top of the screen, since baseY is set to 0 here.
        topMargin = BitmapUtil.dpToPx(150);

        layoutParams.y = topMargin + baseY;
        updateLayout();

        ready = true;
        return true;
    }

    public void setCallPresenter(PeerCallManager callPresenter) {
        this.callPresenter = callPresenter;
        if (this.callPresenter != null) {
            attachCallListener();
        }
    }
}
