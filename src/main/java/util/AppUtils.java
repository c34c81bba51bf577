package util;

import app.util2.BitmapUtil;

/**
 * Posting helpers over BitmapUtil's poster (its "worker" is the main thread) and toasts.
 */
public abstract class AppUtils {

    /** Runs r through BitmapUtil.runOnWorker: at once on the main thread, else posted to it. */
    public static void runInBackground(Runnable r) {
        BitmapUtil.runOnWorker(r);
    }

    public static void runOnUiThread(Runnable r) {
        BitmapUtil.postToMain(r);
    }

    public static void showToast(int resId) {
        BitmapUtil.showToastResId(resId);
    }
}
