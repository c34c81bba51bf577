package chatroom;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Runs the tasks given to it one after another on its own looper thread, in the order given.
 * Websocket clients connect from it, so their socket events come back on the same thread.
 * After shutdown (or stop) the tasks already given still run; later ones are dropped.
 */
public class SerialExecutor implements Executor {

    private HandlerThread thread;
    private Handler handler;
    private boolean stopped;

    public synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread("SerialExecutor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    @Override
    public synchronized void execute(Runnable task) {
        if (handler != null && !stopped) {
            handler.post(task);
        }
    }

    public synchronized void shutdown() {
        stopped = true;
        if (thread != null) {
            thread.quitSafely();
        }
    }

    public void stop() {
        shutdown();
    }
}
