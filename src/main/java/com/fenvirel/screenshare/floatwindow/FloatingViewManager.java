/*
 * Owns the app's overlay windows and adds and removes each through one WindowManager taken from
 * the application. Most kinds live in their own field. An add method creates the view on first use
 * and calls addView with the view's own layout params; the matching remove calls
 * removeViewImmediate and swallows failures. Some removes null their field so the next add builds
 * a fresh view, while the dialog, tip, float bar, control and call views are kept and reused.
 * Alerts and charge tips get params built here, toasts remove themselves after a delay, and
 * releaseAll takes every overlay down.
 */
package com.fenvirel.screenshare.floatwindow;

import app.callwindow.CallState;
import app.callwindow.FloatingCallWindow;
import app.callwindow.PeerCallManager;
import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.ScreenInfo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.webrtc.SurfaceViewRenderer;

import loading.LoadingView2;

public class FloatingViewManager {
    /**
     * Every params object built in this class uses this overlay type, which needs the
     * draw-over-other-apps permission on Android 8.0 and later.
     */
    private static final int windowType;

    private final WindowManager windowManager;

    static {
        windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }


    public FloatingViewManager(Context context) {
        windowManager = (WindowManager) VideoHomeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Initial settings handed to a view's setOptions. Here only addBallView fills one, overriding
     * x, y and gravity.
     */
    public static class ViewOptions {
        // 浮动视图的初始透明度
        public float alpha = 1.0f;
        // 浮动视图的初始x坐标
        public int x = Integer.MIN_VALUE;
        // 浮动视图的初始y坐标
        public int y = BitmapUtil.dpToPx(200);
        // 浮动视图的初始宽度
        public int width = WindowManager.LayoutParams.WRAP_CONTENT;
        // 浮动视图的初始高度
        public int height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 浮动视图对齐方式
        public int gravity = Gravity.NO_GRAVITY;
        // 浮动视图是否可以获得焦点
        public boolean focusable = true;
        // 浮动视图是否可以触摸
        public boolean touchable = true;
    }

    private FloatingView miniView;

    /**
     * removeViewImmediate throws if the view is null or not attached; that is ignored. The field
     * is cleared either way, so addMiniView builds a new view.
     */
    public void removeMiniView() {
        try {
            windowManager.removeViewImmediate(miniView);
        } catch (Exception e) {

        } finally {
            miniView = null;
        }
    }


    public void addMiniView(Context context) {
        try {
            if (miniView == null) {
                miniView = new FloatingView(context);
            }
            // If the view is still attached, addView throws because it was already added. The
            // catch only prints the error, and the same holds for the other add methods here.
            windowManager.addView(miniView, miniView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FloatBallView ballView;


    public void removeBallView() {
        try {
            windowManager.removeViewImmediate(ballView);
        } catch (Exception e) {

        } finally {
            ballView = null;
        }
    }


    public void addBallView(Context context) {
        try {
            if (ballView == null) {
                ballView = new FloatBallView(context);
                ViewOptions options = new ViewOptions();
                // Pins the ball near the right edge at the top. For example, a 1080 px screen and
                // a 150 px dimension give x = 930 and y = 0. Options are set only when the view is
                // first created.
                options.x = ScreenInfo.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.p);
                options.y = 0;
                options.gravity = Gravity.LEFT;
                ballView.setOptions(options);
            }
            windowManager.addView(ballView, ballView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LoadingView2 loadingView;


    public void removeLoadingView() {
        try {
            windowManager.removeViewImmediate(loadingView);
        } catch (Exception e) {

        } finally {
            loadingView = null;
        }
    }

    public void addLoadingView(Context context) {
        try {
            if (loadingView == null) {
                loadingView = new LoadingView2(context);
            }
            windowManager.addView(loadingView, loadingView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FrameLayout alertView;

    /**
     * Handles the slot filled by showAlertView; removeFirstAlertView handles the slot filled by
     * addAlertView.
     */
    public void removeAlertView() {
        if (pendingAlertView != null) {
            Logger.info("SSC removeAlertView " + pendingAlertView.getClass().getName());
            try {
                windowManager.removeViewImmediate(pendingAlertView);
            } catch (Exception e) {

            } finally {
                pendingAlertView = null;
            }
        }
    }

    /**
     * Only one view is kept in this slot, so an existing one is removed before the new one is
     * added.
     */
    public void addAlertView(FrameLayout optionalView) {
        Logger.info("SSC addAlertView " + optionalView.getClass().getName());
        if (alertView != null) {
            removeFirstAlertView();
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Integer division comes first, so the width is a multiple of 8. For example, 1085 px
        // gives 108 * 8 = 864 px.
        params.width = (ScreenInfo.screenWidth / 10) * 8;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = windowType;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        alertView = optionalView;
        // There is no try/catch here. If addView throws, the exception reaches the caller while
        // alertView already holds the view; a later removeFirstAlertView swallows the failed
        // removal and clears the field.
        windowManager.addView(alertView, params);
    }

    private FrameLayout pendingAlertView;

    /**
     * Same window setup as addAlertView but in its own slot, and it vibrates after a successful
     * addView. A throw from addView skips the vibration and reaches the caller.
     */
    public void showAlertView(FrameLayout optionalView) {
        Logger.info("SSC addAlertView " + optionalView.getClass().getName());
        if (pendingAlertView != null) {
            removeAlertView();
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = (ScreenInfo.screenWidth / 10) * 8;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = windowType;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        pendingAlertView = optionalView;
        windowManager.addView(pendingAlertView, params);
        ScreenShareController.getInstance().vibrateAlert();
    }

    public void removeFirstAlertView() {
        if (alertView != null) {
            Logger.info("SSC removeAlertView " + alertView.getClass().getName());
            try {
                windowManager.removeViewImmediate(alertView);
            } catch (Exception e) {

            } finally {
                alertView = null;
            }
        }
    }

    private AlertDialogView dialogView;

    public void removeDialogView() {
        try {
            windowManager.removeViewImmediate(dialogView);
        } catch (Exception e) {
        }
    }

    /**
     * The dialog is built only once, so only the listener passed on that first call is wired.
     * Later calls just re-add the same dialog.
     */
    public void addDialogView(Context context, AlertDialogView.OnDialogClickListener listener) {
        try {
            if (dialogView == null) {
                dialogView = new AlertDialogView(context);
                dialogView.setTitle(R.string.o);
                dialogView.setMessage(R.string.m);
                dialogView.setPositiveButton(R.string.n, new AlertDialogView.OnDialogClickListener() {
                    @Override
                    public void onClick() {
                        // Removes the dialog before running the caller's listener. The dialogView
                        // field is kept for reuse.
                        removeDialogView();
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });
                // Runs after the title, message and button text are set, because it decides
                // visibility from the current texts.
                dialogView.updateVisibility();
            }
            windowManager.addView(dialogView, dialogView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private FloatBallView2 tipView;

    public void removeTipView() {
        try {
            windowManager.removeViewImmediate(tipView);
        } catch (Exception e) {
        }
    }

    public void addTipView(Context context) {
        // The view is created outside the try, so a constructor failure reaches the caller; only
        // addView failures are caught.
        if (tipView == null) {
            tipView = new FloatBallView2(context);
        }
        try {
            windowManager.addView(tipView, tipView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ResolutionPickerView floatBarView;

    public void removeFloatBarView() {
        try {
            windowManager.removeViewImmediate(floatBarView);
        } catch (Exception e) {
        }
    }

    public void addFloatBarView(Context context) {
        try {
            if (floatBarView == null) {
                floatBarView = new ResolutionPickerView(context);
            }
            windowManager.addView(floatBarView, floatBarView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Nothing here stores these panels, so the caller must pass the same instance it added.
     */
    public void removeOptionalView(BaseFloatPanel optionalView) {
        try {
            windowManager.removeViewImmediate(optionalView);
        } catch (Exception e) {
        }
    }

    public void addOptionalView(BaseFloatPanel optionalView) {
        try {
            windowManager.addView(optionalView, optionalView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ScreenView screenView;

    public void removeScreenView() {
        Logger.debug("removeScreenView");
        try {
            windowManager.removeViewImmediate(screenView);
        } catch (Exception e) {

        } finally {
            screenView = null;
        }
    }

    /**
     * screenWHRatio only matters when the view is first created. Returns the view's renderer, or
     * null if creation or addView fails.
     */
    public SurfaceViewRenderer addScreenView(Context context, float screenWHRatio) {
        Logger.debug("addScreenView");
        try {
            if (screenView == null) {
                screenView = new ScreenView(context, screenWHRatio);
            }
            windowManager.addView(screenView, screenView.getWindowLayoutParams());
            return screenView.getSurfaceViewRenderer();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ShareFloatView callInfoView;

    public void removeCallInfoView() {
        try {
            windowManager.removeViewImmediate(callInfoView);
        } catch (Exception e) {

        } finally {
            callInfoView = null;
        }
    }


    public void addCallInfoView(Context context, String name, String avatarUrl, String sourceUserId,
                                String phoneNumber, String qrCodeUrl, int callType, long chatGroupId, boolean needRemind) {
        try {
            if (callInfoView == null) {
                callInfoView = new ShareFloatView(context);
            }
            // Content is bound before addView, so a view already on screen still gets the new data
            // even though the re-add then fails.
            callInfoView.bindContent(name, avatarUrl, sourceUserId, phoneNumber, qrCodeUrl, callType, chatGroupId, needRemind);
            windowManager.addView(callInfoView, callInfoView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until addCallInfoView has created the view.
     */
    public void updateCallInfo(long userId, String name, String avatarUrl) {
        if (callInfoView != null) {
            callInfoView.updateLinks(userId, name, avatarUrl);
        }
    }


    private SvgaFloatView connectView;

    public void removeConnectView() {
        try {
            windowManager.removeViewImmediate(connectView);
        } catch (Exception e) {

        } finally {
            connectView = null;
        }
    }

    public void addConnectView(Context context, String svgaUrl) {
        try {
            if (connectView == null) {
                connectView = new SvgaFloatView(context);
            }
            windowManager.addView(connectView, connectView.getWindowLayoutParams());
            // The URL is set and playback starts only after addView succeeds; if addView throws,
            // the existing view keeps its old URL.
            connectView.svgaUrl = svgaUrl;
            connectView.playSvga();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ChatFloatWindow controlView;

    public void addControlView(Context context) {
        if (controlView == null) {
            controlView = new ChatFloatWindow(context);
        }
        try {
            // Listeners are attached on every call; removeControlView detaches the layout listener
            // before removing the window.
            controlView.attachListeners();
            windowManager.addView(controlView, controlView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTipResource(final Context context, int tipMessageId) {
        // Each tip is a new window, added now and removed by a task posted 1500 ms later, so
        // several tips can be on screen at once.
        final ToastFloatWindow toastFloatWindow = new ToastFloatWindow(context, tipMessageId);
        try {
            windowManager.addView(toastFloatWindow, toastFloatWindow.getWindowLayoutParams());
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeViewImmediate(toastFloatWindow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTipText(final Context context, String tipMessageText) {
        final ToastFloatWindow toastFloatWindow = new ToastFloatWindow(context, tipMessageText);
        try {
            windowManager.addView(toastFloatWindow, toastFloatWindow.getWindowLayoutParams());
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeViewImmediate(toastFloatWindow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopControl() {
        if (controlView != null) {
            controlView.clearMessages();
        }
    }

    public void updateControl(String userName, String userId) {
        if (controlView != null) {
            controlView.addUser(userName, userId);
        }
    }

    public void removeControlView() {
        try {
            if (controlView != null) {
                // removeLayoutListener runs first, and the view is kept so addControlView can
                // reuse it. With no control view, removeViewImmediate(null) throws and the error
                // is printed.
                controlView.removeLayoutListener();
            }
            windowManager.removeViewImmediate(controlView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeNullView() {
        try {
            windowManager.removeViewImmediate(null);
        } catch (Exception e) {

        }
    }

    public void releaseAll() {
        // Each remove method catches its own failures, so one missing view does not stop the rest.
        removeMiniView();
        removeBallView();
        removeLoadingView();
        removeAlertView();
        removeFirstAlertView();
        removeTipView();
        removeFloatBarView();
        removeScreenView();
        removeCallInfoView();
        removeConnectView();
        removeControlView();
        removeDialogView();
        // The call overlay goes too, but its time is not kept: only recoverVoiceCall restores it.
        long elapsedBase = CallState.elapsedBase;
        removeChatView();
        CallState.elapsedBase = elapsedBase;
        removeToastView();
        clearTipViews();
    }

    /** Same as showAlertView. */
    public void showView(FrameLayout view) {
        showAlertView(view);
    }

    /** Same as showAlertView. */
    public void showFloatingView(FrameLayout view) {
        showAlertView(view);
    }

    /** Same as removeAlertView. */
    public void removeFloatingView() {
        removeAlertView();
    }

    /**
     * Holds only panels whose addView succeeded; clearTipViews empties it.
     */
    private final java.util.List<FrameLayout> tipViews = new java.util.ArrayList<>();

    /** Adds a charge tip panel; clearTipViews removes all of them. */
    public void addTipView(FrameLayout view) {
        try {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = (ScreenInfo.screenWidth / 10) * 8;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.type = windowType;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.format = PixelFormat.TRANSLUCENT;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            windowManager.addView(view, params);
            // A panel is listed only after addView succeeds. Adding a panel already on screen
            // throws, so it is not listed twice.
            tipViews.add(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearTipViews() {
        // Each removal failure is ignored so the loop reaches every panel, and the list is cleared
        // afterwards whatever happened.
        for (FrameLayout view : tipViews) {
            try {
                windowManager.removeViewImmediate(view);
            } catch (Exception e) {
            }
        }
        tipViews.clear();
    }

    private FloatingCallWindow chatView;

    public void removeChatView() {
        try {
            if (chatView != null) {
                // The timer's value is stored in CallState before the presenter is detached. The
                // view is kept so addChatView can reuse it.
                CallState.elapsedBase = chatView.stopTimer();
                chatView.setCallPresenter(null);
            }
            windowManager.removeViewImmediate(chatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addChatView(Context context, PeerCallManager callPresenter) {
        if (chatView == null) {
            chatView = new FloatingCallWindow(context);
        }
        // Presenter and timer are set outside the try, so they take effect even if addView then
        // throws.
        chatView.setCallPresenter(callPresenter);
        chatView.startTimer();
        try {
            windowManager.addView(chatView, chatView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ToastWindowView toastView;

    public void removeToastView() {
        try {
            if (toastView != null) {
                // The field is cleared only after a successful removal; if removal throws, the
                // field keeps the reference.
                windowManager.removeViewImmediate(toastView);
                toastView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the field. The delayed task removes the toast it was posted for when it
     * fires 15 s later, and clears the field only if that toast is still current.
     */
    public void addToastView(Context context, String title, String messageText) {
        // A toast already held in this field is not removed here. It stays until its own delayed
        // task or one of its buttons removes it.
        toastView = new ToastWindowView(context, title, messageText);
        final ToastWindowView postedToast = toastView;
        try {
            windowManager.addView(toastView, toastView.getWindowLayoutParams());
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeViewImmediate(postedToast);
                        if (toastView == postedToast) {
                            toastView = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 15000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no members and source retention, so it adds nothing to compiled code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MoveDirection {
    }
}
