package com.fenvirel.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Helper service used to change foreground state of the service.
 */
public class HelperService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Briefly enters the foreground with an empty notification. After 200 ms a background thread
     * leaves the foreground, cancels the same id and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //noinspection deprecation
        startForeground(1225886, new Notification.Builder(this).build());
        // Leave the foreground state and remove the notification shortly after.
        new Thread(new Runnable() {
            public void run() {
                // The sleep runs on its own thread, so onStartCommand returns at once.
                SystemClock.sleep(200);
                stopForeground(true);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1225886);
                stopSelf();
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }
}
