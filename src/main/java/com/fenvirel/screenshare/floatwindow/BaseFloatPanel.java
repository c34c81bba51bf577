/*
 * Builds an abstract overlay panel that spans the screen width and is added to the WindowManager
 * as an application overlay window. The constructor prepares the window parameters, inflates one
 * layout and binds its child views into protected fields that subclasses fill with player data and
 * controls. On the first pre-draw pass, onPreDraw copies the stored position into the window
 * parameters and pushes it through updateWindowLayout. A 7 second auto-hide timer is restarted by
 * scheduleAutoHide and cleared by cancelAutoHide. When it fires, it hides the auto-hide area and
 * asks ScreenShareController to hide the float window, unless the touching flag is set.
 */
package com.fenvirel.screenshare.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.ScreenInfo;

public abstract class BaseFloatPanel extends FrameLayout
        implements ViewTreeObserver.OnPreDrawListener {

    protected final WindowManager windowManager;
    protected final WindowManager.LayoutParams windowParams;
    /**
     * Adding this window needs the overlay permission.
     */
    private static final int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    /**
     * 尺寸
     */
    protected final DisplayMetrics displayMetrics;
    protected FrameLayout.LayoutParams rootParams;
    /**
     * Fixed pixel height of the inflated root. initViews reads it once in the constructor, so a
     * later change has no effect until rootParams.height is updated and the view is laid out
     * again.
     */
    protected int panelHeight = BitmapUtil.dpToPx(120);

    private float rawX;
    private float rawY;

    private float touchSlop;
    private float flingVelocityMin;
    private float flingVelocityMax;
    private float flingVelocityStep;

    /**
     * Read once when the instance is created and never refreshed in this class.
     */
    private int statusBarHeight = ScreenInfo.getStatusBarHeight(VideoHomeApplication.getInstance());


    ////////////////////////////////////////////////////////////////////
    // 成员

    protected LinearLayout rootLayout;

    protected TextView nameText;
    protected TextView subtitleText;
    protected WebImageView posterImage;
    protected ImageView fullscreenButton;

    protected ImageView shareIcon;
    protected View coverView; // 封面
    protected ImageView pauseButton;
    protected ImageView nextButton;
    protected ImageView volumeButton;

    protected ImageView lockButton;
    protected ImageView moreButton;
    protected ImageView rotateButton;
    protected ImageView collectButton;

    protected TextView timeText;
    protected View autoHideView;
    protected View toolbarView;
    protected SeekBar progressBar;

    protected ImageView volumeControlButton;
    protected ImageView muteButton;
    protected ImageView repeatButton;

    protected TextView sizeText;
    protected TextView fpsText;
    protected TextView bitrateText;
    protected TextView deviceText;
    protected TextView speedText;
    protected TextView statusText;
    protected TextView delayText;
    protected TextView resolutionText;
    protected TextView codecText;
    protected TextView tipText;


    public BaseFloatPanel(Context context ) {
        super(context);
        // The window manager comes from the application object rather than the passed context, so
        // adding the panel doesn't depend on that context being an activity.
        WindowManager windowManager = (WindowManager) VideoHomeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        this.windowManager = windowManager;
        displayMetrics = new DisplayMetrics();
        // The metrics are captured only here, so onPreDraw works from the display size at
        // construction time.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        this.windowParams = new WindowManager.LayoutParams();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.type = windowType;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it.
        // FLAG_NOT_FOCUSABLE leaves key input and the soft keyboard with the window underneath.
        windowParams.flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // With BOTTOM|START gravity, windowParams.x is measured from the left edge and
        // windowParams.y upward from the bottom edge.
        windowParams.gravity = Gravity.BOTTOM | Gravity.START;

        overshootInterpolator = new OvershootInterpolator(1.25f);
        touchMode = 0;
        bounds = new Rect();

        // Registered before the child views are added, so the very first pre-draw of this view
        // places the window. onPreDraw then unregisters it.
        getViewTreeObserver().addOnPreDrawListener(this);
        initViews();
        initTouchConfig();
    }


    private void initViews() {

        // 加载布局和资源
        rootLayout = (LinearLayout) View.inflate(getContext(), R.layout.q5, null);

        nameText = rootLayout.findViewById(R.id.tq);
        subtitleText = rootLayout.findViewById(R.id.bq);
        posterImage = rootLayout.findViewById(R.id.cq);
        // posterImage is used right away, so the layout must contain that id or this line throws a
        // NullPointerException.
        posterImage.setRoundCorners(true,0);
        posterImage.setDefaultDrawable(R.mipmap.h);

        coverView = rootLayout.findViewById(R.id.aq);

        shareIcon = rootLayout.findViewById(R.id.jq);
        pauseButton = rootLayout.findViewById(R.id.fq);
        nextButton = rootLayout.findViewById(R.id.pq);
        volumeButton = rootLayout.findViewById(R.id.dq);
        fullscreenButton = rootLayout.findViewById(R.id.rq);
        lockButton = rootLayout.findViewById(R.id.uq);
        moreButton = rootLayout.findViewById(R.id.Yp);
        rotateButton = rootLayout.findViewById(R.id.mq);
        collectButton = rootLayout.findViewById(R.id.hq);

        volumeControlButton = rootLayout.findViewById(R.id.kq);
        muteButton = rootLayout.findViewById(R.id.wq);
        repeatButton = rootLayout.findViewById(R.id.Iq);

        timeText = rootLayout.findViewById(R.id.gq);
        sizeText = rootLayout.findViewById(R.id.qq);
        fpsText = rootLayout.findViewById(R.id.eq);
        bitrateText = rootLayout.findViewById(R.id.sq);
        deviceText = rootLayout.findViewById(R.id.vq);
        speedText = rootLayout.findViewById(R.id.Zp);
        statusText = rootLayout.findViewById(R.id.nq);
        delayText = rootLayout.findViewById(R.id.iq);
        resolutionText = rootLayout.findViewById(R.id.lq);
        codecText = rootLayout.findViewById(R.id.yq);
        tipText = rootLayout.findViewById(R.id.Jq);

        autoHideView = rootLayout.findViewById(R.id.xq);
        progressBar = rootLayout.findViewById(R.id.zq);
        toolbarView = rootLayout.findViewById(R.id.oq);

        // The root gets full width but a fixed panelHeight instead of wrapping its content. The
        // window itself wraps whatever height this produces.
        rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                panelHeight
        );
        rootParams.gravity = Gravity.TOP | Gravity.RIGHT;
        rootLayout.setLayoutParams(rootParams);
        addView(rootLayout);

    }

    /**
     * 初始化触摸参数
     */
    private void initTouchConfig() {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();

        float maximumFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        // Example: a maximum fling velocity of 8000 px/s gives min 888.9, max 1000 and step 888.9
        // px/s, a narrow band just below one eighth of the system maximum.
        flingVelocityMin = maximumFlingVelocity / 9.0f;
        flingVelocityMax = maximumFlingVelocity / 8.0f;
        flingVelocityStep = flingVelocityMin;
    }

    private float touchOffsetX;
    private float touchOffsetY;

    private int getXByTouch() {
        return (int) (rawX - touchOffsetX);
    }

    private int getYByTouch() {
        return (int) (rawY - touchOffsetY - statusBarHeight);
    }

    /**
     * 状态
     */
    protected  boolean shown = false;
    private boolean touching;
    /**
     * 状态
     */
    private float shape;
    private int state;

    private int touchMode;

    private final Rect bounds;
    private int positionX;
    private int positionY;
    private final TimeInterpolator overshootInterpolator;


    public void cancelAutoHide() {
        removeCallbacks(autoHideRunnable);
    }

    /**
     * Runs through the view's message queue. If the touching flag is set when it fires, it does
     * nothing and doesn't repost itself, so another scheduleAutoHide call is needed to hide later.
     */
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if(!touching){
                autoHideView.setVisibility(GONE);

                ScreenShareController.getInstance().hideFloatWindow();
            }

        }
    };

    public void scheduleAutoHide() {
        // Cancelling first keeps at most one hide pending, so each call restarts the full 7 second
        // countdown instead of stacking timers.
        cancelAutoHide();
        postDelayed(autoHideRunnable, 7000L);
    }


    public void updateWindowLayout() {
        // updateViewLayout throws IllegalArgumentException for a view the window manager doesn't
        // hold, so calls made before addView or after removal are logged and dropped.
        if (!ViewCompat.isAttachedToWindow(this)) {
            Logger.error("ssc updateViewLayout is not AttachedToWindow");
            return;
        }
        windowManager.updateViewLayout(this, windowParams);
        Logger.info("ssc updateViewLayout x:"+windowParams.x + " y:"+windowParams.y + " w:"+ windowParams.width  );


    }


    float getShape() {
        return shape;
    }

    int getState() {
        return state;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first makes this run only once, and returning true lets the
        // current frame draw.
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (positionX == Integer.MIN_VALUE) {
            positionX = displayMetrics.widthPixels;
        }
        if (positionY == Integer.MIN_VALUE) {
            positionY = displayMetrics.heightPixels - getMeasuredHeight();
        }
        // Subclasses can also edit the protected windowParams directly. Such a change only reaches
        // the screen after updateWindowLayout is called.
        windowParams.x = positionX;
        windowParams.y = positionY;
        updateWindowLayout();
        return true;
    }

}
