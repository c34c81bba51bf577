/*
 * Keeps a voice call running as a foreground service declared for microphone use. startCallService
 * and stopCallService are the static entry points, and a process-wide started flag lets only the
 * first start through until a stop clears it. onCreate posts the notification and enters the
 * foreground at once. The notification is removed on destroy, or when a Stop action arrives as a
 * start command. The binder returned on bind exposes no methods.
 */
package com.fenvirel.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.fenvirel.synchfun.R;

import app.util2.LocaleHelper;

public class MyVoiceCallService extends Service {
    /**
     * Kept apart from the video-call service's 128780 so both notifications can show at the same
     * time.
     */
    private int notificationId = 128779;
    private MyVoiceCallBinder binder = new MyVoiceCallService.MyVoiceCallBinder();

    private static ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes the base context through LocaleHelper before the service uses it, so string
        // lookups for the notification go through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, true));
    }

    public class MyVoiceCallBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void showForegroundNotification() {
        try {
            // Tapping the notification opens this app's own launch activity.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            }

            Notification notification = new Notification.Builder(getApplicationContext(), "chat_service")
                    .setAutoCancel(false)
                    .setContentTitle(getString(R.string.u8))
                    .setContentText(getString(R.string.Zd))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.k)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Only the microphone type is declared from Android 11 (R) on, whereas the
                // video-call service also declares the camera.
                startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(notificationId, notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 前台服务开始标识
     **/
    private static boolean started = false;

    /**
     * 启动一个前台服务
     */
    public static void startCallService(Activity context) {
        try {
            // A call while started is true does nothing, so starting again from another Activity
            // sends no second request.
            if (!started) {
                Intent intent = new Intent(context, MyVoiceCallService.class)
                        .setAction("MyVoiceCallService:Start");
                context.startForegroundService(intent);
                started = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopCallService(Activity context) {
        try {
            if (started) {
                Intent intent = new Intent(context, MyVoiceCallService.class)
                        .setAction("MyVoiceCallService:Stop");
                // stopService stops the service directly and does not pass this intent to
                // onStartCommand; the notification is removed in onDestroy.
                context.stopService(intent);
                started = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so the service is already in the
        // foreground before any action is examined.
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true removes the notification along with the service.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("otter", "otter....onStartCommand.... ChatStateService: " + intent.getAction());
        // A Start to a service that is already running needs nothing more, since onCreate did the
        // foreground work.
        if ("MyVoiceCallService:Start".equals(intent.getAction())) {
        } else if ("MyVoiceCallService:Stop".equals(intent.getAction())) {
            try {
                NotificationManager notificationManager;
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The notification is cancelled by id before stopSelf, and a failed cancel does not
            // prevent stopping.
            stopSelf();
        }
        // Not sticky: the system does not restart the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
