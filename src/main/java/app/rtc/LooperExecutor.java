/*
 * Runs tasks in order on one dedicated thread. startLooper starts the thread and blocks until run
 * has made the Handler on its Looper; execute then posts each task to that Handler, or runs it at
 * once when already on the thread; stopLooper posts a quit. running, handler and threadId are
 * shared between callers and the looper thread. A Thread can be started only once, so a stopped
 * executor cannot be started again.
 */
package app.rtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on its own looper thread, started by startLooper and ended by
 * stopLooper.
 */
public class LooperExecutor extends Thread implements Executor {
    private static final String TAG = "LooperExecutor";
    private final Object looperStartedEvent = new Object();
    private Handler handler = null;
    private boolean running = false;
    private long threadId;

    @Override
    public void run() {
        Looper.prepare();
        // handler and threadId are set under the lock, and notify wakes startLooper.
        synchronized (looperStartedEvent) {
            Log.d(TAG, "Looper thread started.");
            handler = new Handler();
            threadId = Thread.currentThread().getId();
            looperStartedEvent.notify();
        }
        Looper.loop();
    }

    public synchronized void startLooper() {
        if (running) {
            return;
        }
        running = true;
        // Cleared so the wait below waits for the handler of this start.
        handler = null;
        start();
        synchronized (looperStartedEvent) {
            // The loop also covers wakeups that come before the handler is set.
            while (handler == null) {
                try {
                    looperStartedEvent.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Can not start looper thread");
                    running = false;
                }
            }
        }
    }

    public synchronized void stopLooper() {
        if (running) {
            running = false;
            // Quit runs as a posted task, so tasks posted earlier still run first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quit();
                    Log.d(TAG, "Looper thread finished.");
                }
            });
        }
    }

    public boolean checkOnLooperThread() {
        return Thread.currentThread().getId() == threadId;
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        // Tasks given before startLooper or after stopLooper are dropped with a warning.
        if (!running) {
            Log.w(TAG, "Running looper executor without calling startLooper()");
            return;
        }
        if (Thread.currentThread().getId() == threadId) {
            // On the looper thread a task runs inline at once instead of queuing behind pending
            // ones.
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
