/*
 * Builds a centered spinner and the window parameters for showing it as its own overlay window; a
 * caller adds this view to a WindowManager using getWindowLayoutParams. TYPE_APPLICATION_OVERLAY
 * needs the draw-over-other-apps permission.
 */
package loading;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Spinner shown over other apps while a share connects.
 */
public class LoadingView2 extends FrameLayout {

    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    public LoadingView2(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Not focusable, and touches outside the spinner go to the windows behind it, so the app
        // underneath keeps its input.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return params;
    }
}
