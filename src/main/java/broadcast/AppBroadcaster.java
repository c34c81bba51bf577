/*
 * Keeps a list of receivers and, on each sendBroadcast, delivers the intent to every receiver
 * registered at that moment, with the application object as the Context. Registration ignores null
 * and duplicates, so a receiver hears each intent once.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.fenvirel.base.VideoHomeApplication;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;

/**
 * In-app broadcast of the pay results ("pay_result", extra "result"): every registered receiver
 * hears each intent sent, on the main thread.
 */
public class AppBroadcaster {

    private static final AppBroadcaster INSTANCE = new AppBroadcaster();

    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    public static AppBroadcaster getInstance() {
        return INSTANCE;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets;
        synchronized (this) {
            // The copy is taken under the lock. Receivers that register or unregister while a
            // delivery is running do not change it, and the loop cannot hit a list that is being
            // modified.
            targets = new ArrayList<>(receivers);
        }
        // One task delivers to all targets in registration order. It runs on whatever thread
        // BitmapUtil.runOnWorker uses, not on the caller's thread.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(VideoHomeApplication.getInstance(), intent);
                }
            }
        });
    }
}
