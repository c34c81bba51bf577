package app.rtc;

import android.app.Activity;
import android.util.Log;

/**
 * Uncaught-exception handler of the call screen: logs the crash, finishes the screen and then
 * hands the exception on to the handler that was installed before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashReporter";
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashReporter(Activity activity) {
        this.activity = activity;
        this.previous = Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter
                ? ((CrashReporter) Thread.getDefaultUncaughtExceptionHandler()).previous
                : Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "Fatal error in " + thread.getName() + " of " + activity.getClass().getSimpleName(), e);
        activity.finish();
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
