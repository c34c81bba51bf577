/*
 * Shows a banner overlay near the top of the screen with a title, a message and two text buttons.
 * The constructor builds the window params, inflates the layout and wires the buttons; a caller
 * passes getWindowLayoutParams to WindowManager.addView. Either button removes this window itself.
 * The close button also clears the call start signal cache, and the other button first shows a
 * text toast about the missing background pop-up permission.
 */
package com.fenvirel.screenshare.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.CallStartSignalManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;

@SuppressLint("ViewConstructor")
public class ToastWindowView extends FrameLayout {
    private static final int windowType;

    /**
     * Fixed when the view is built: 90% of the ScreenInfo width, multiplied before dividing (for
     * example, 1080 * 9 / 10 = 972 px), and 78 dp tall.
     */
    private int width = ScreenInfo.screenWidth * 9 / 10;
    private int height = BitmapUtil.dpToPx(78);

    private TextView titleText;
    private TextView messageText;
    private TextView closeButton;
    private TextView settingsButton;

    static {
        windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * Field initializers run after super() and before the constructor body, so these fields are
     * ready when the body fills them.
     */
    protected final WindowManager windowManager = (WindowManager) VideoHomeApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    protected final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    protected final DisplayMetrics displayMetrics = new DisplayMetrics();

    public ToastWindowView(Context context, String title, String messageText) {
        super(context);

        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        windowParams.width = this.width;
        windowParams.height = this.height;
        windowParams.type = windowType;
        windowParams.x = 0;
        // With TOP gravity, y moves the banner 60 dp down from the top edge.
        windowParams.y = BitmapUtil.dpToPx(60);
        // NOT_FOCUSABLE leaves key input with the app beneath, and NOT_TOUCH_MODAL still passes
        // outside touches to the windows behind.
        windowParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.TOP;
        //inflate a window-view by our layout
        View popupView = (RelativeLayout) View.inflate(getContext(), R.layout.N1, null);
        addView(popupView);

        //find the view-items
        this.titleText = (TextView) popupView.findViewById(R.id.L0);
        this.messageText = (TextView) popupView.findViewById(R.id.xn);
        this.closeButton = (TextView) popupView.findViewById(R.id.ps);
        this.settingsButton = (TextView) popupView.findViewById(R.id.os);

        this.titleText.setText(title);
        this.messageText.setText(messageText);

        closeButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                CallStartSignalManager.clearCache();
                try {
                    // removeViewImmediate throws if the banner was already removed, for example by
                    // the manager's delayed task. That error is only printed.
                    windowManager.removeViewImmediate(ToastWindowView.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        settingsButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                ScreenShareController.getInstance().showTextToast("无后台弹出界面权限，请手动打开APP");
                try {
                    windowManager.removeViewImmediate(ToastWindowView.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the same params object each time; it is filled once in the constructor.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }

}
