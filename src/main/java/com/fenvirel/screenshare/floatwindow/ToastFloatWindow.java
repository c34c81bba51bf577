/*
 * Builds a small, non-focusable overlay window centred on the screen that shows one text, given
 * either as a string or as a string resource id. Both constructors set identical layout parameters
 * and inflate the same layout, differing only in the setText overload. The caller adds the view to
 * the WindowManager using getWindowLayoutParams.
 */
package com.fenvirel.screenshare.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class ToastFloatWindow extends FrameLayout {
    private static final int WINDOW_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    /**
     * Seventy percent of the screen width in integer math, e.g. 1080 * 7 / 10 = 756 px. The height
     * below is a fixed 70 dp.
     */
    private int windowWidth = ScreenInfo.screenWidth * 7 / 10;
    private int windowHeight = BitmapUtil.dpToPx(70);

    protected final WindowManager windowManager =
            (WindowManager) VideoHomeApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
    protected final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    protected final DisplayMetrics displayMetrics = new DisplayMetrics();

    private TextView textView;

    public ToastFloatWindow(@NonNull Context context, String text) {
        super(context);

        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        layoutParams.type = WINDOW_TYPE;
        // With CENTER gravity, x and y of 0 place the window in the middle of the screen.
        layoutParams.x = 0;
        layoutParams.y = 0;
        // FLAG_NOT_FOCUSABLE keeps key input and the keyboard with the windows below, and
        // FLAG_NOT_TOUCH_MODAL passes outside touches through, so the toast does not take over
        // input.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        RelativeLayout rootView = (RelativeLayout) View.inflate(getContext(), R.layout.r6, null);
        this.addView(rootView);

        textView = rootView.findViewById(R.id.Wy);
        textView.setText(text);
    }

    /**
     * Same setup as the String constructor, so any change to the window parameters must be made in
     * both.
     */
    public ToastFloatWindow(@NonNull Context context, int resId) {
        super(context);

        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        layoutParams.type = WINDOW_TYPE;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        RelativeLayout rootView = (RelativeLayout) View.inflate(getContext(), R.layout.r6, null);
        this.addView(rootView);

        textView = rootView.findViewById(R.id.Wy);
        // The int overload of setText treats resId as a string resource id, not as a number to
        // display.
        textView.setText(resId);
    }

    /**
     * Returns the live parameters object, so changes a caller makes to it apply to the next
     * addView or updateViewLayout that uses it.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }
}
