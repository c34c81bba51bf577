package app.concurrent;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * One background thread with a looper that runs the tasks it is given in order (start first).
 */
public class SignalExecutor implements Executor {

    private HandlerThread thread;
    private Handler handler;

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("SignalExecutor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized void shutdown() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (handler == null) {
            start();
        }
        handler.post(command);
    }
}
