/*
 * Forwards text and string-resource toasts, under many alias names, to BitmapUtil, which handles
 * the threading; only showTextToast and showResToast(int, int) build a Toast themselves, on the
 * application instance.
 */
package app.util2;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts from any thread (they are posted to the main thread by BitmapUtil), under the names the
 * app's files use.
 */
public abstract class ToastUtils {

    public static void show(String text) {
        // Text overloads go to BitmapUtil.showToast, resource overloads to showToastResId.
        BitmapUtil.showToast(text);
    }

    public static void show(int resId) {
        BitmapUtil.showToastResId(resId);
    }

    public static void showToast(String text) {
        BitmapUtil.showToast(text);
    }

    public static void showToast(int resId) {
        BitmapUtil.showToastResId(resId);
    }

    public static void showToast(Context context, String text) {
        // The context argument is not used.
        BitmapUtil.showToast(text);
    }

    public static void showText(String text) {
        BitmapUtil.showToast(text);
    }

    public static void showMessage(String text) {
        BitmapUtil.showToast(text);
    }

    public static void showGlobalToast(String text) {
        BitmapUtil.showToast(text);
    }

    public static void showShortToast(String text) {
        BitmapUtil.showToast(text);
    }

    public static void showToastNormal(String text) {
        BitmapUtil.showToast(text);
    }

    public static void showToastText(String text) {
        BitmapUtil.showToast(text);
    }

    /**
     * Shows the toast; called on the main thread (BitmapUtil posts here).
     */
    public static void showTextToast(String text, int duration) {
        // A null text is dropped silently instead of being passed to Toast.makeText.
        if (text == null) {
            return;
        }
        // The application instance keeps the toast independent of any activity's lifetime.
        Toast.makeText(com.fenvirel.base.VideoHomeApplication.getInstance(), text, duration).show();
    }

    /**
     * Shows the toast; called on the main thread (BitmapUtil posts here).
     */
    public static void showResToast(int resId, int duration) {
        // No guard here: an unknown resource id makes the resource lookup throw.
        Toast.makeText(com.fenvirel.base.VideoHomeApplication.getInstance(), resId, duration).show();
    }

    public static void show(Context context, String text) {
        BitmapUtil.showToast(text);
    }

    public static void showToastWithContext(Context context, String text) {
        BitmapUtil.showToast(text);
    }

    public static void showWithContext(Context context, String text) {
        BitmapUtil.showToast(text);
    }

    public static void showToastResId(int resId) {
        BitmapUtil.showToastResId(resId);
    }

    public static void showRes(int resId) {
        BitmapUtil.showToastResId(resId);
    }

    public static void showTextRes(int resId) {
        BitmapUtil.showToastResId(resId);
    }

    public static void showToastRes(int resId) {
        BitmapUtil.showToastResId(resId);
    }

    public static void showResText(int resId) {
        BitmapUtil.showToastResId(resId);
    }

    /**
     * The one-argument overload forwards to BitmapUtil, unlike showResToast(int, int), which shows
     * the toast directly.
     */
    public static void showResToast(int resId) {
        BitmapUtil.showToastResId(resId);
    }

    public static void showResource(int resId) {
        // The only resource alias that passes Toast.LENGTH_SHORT explicitly.
        BitmapUtil.showToastResIdWithDuration(resId, Toast.LENGTH_SHORT);
    }

    public static void runOnWorker(Runnable r) {
        // Not a toast: forwards the Runnable to BitmapUtil.runOnWorker.
        BitmapUtil.runOnWorker(r);
    }
}
