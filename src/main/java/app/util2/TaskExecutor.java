package app.util2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BitmapUtil's poster: a main-thread Handler (runOnWorker runs at once when already on the main
 * thread, else posts) plus one background thread for work that must run in order.
 */
public class TaskExecutor extends Handler {

    private final ExecutorService serial = Executors.newSingleThreadExecutor();

    public TaskExecutor() {
        super(Looper.getMainLooper());
    }

    public void runOnWorker(Runnable r) {
        if (Looper.myLooper() == getLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    public void runOnSerial(Runnable r) {
        serial.execute(r);
    }
}
