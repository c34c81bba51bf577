/*
 * Keeps the current call's state in static fields shared by the floating window and its event
 * handler, and manages the ongoing-call notification. reset returns the flags to their defaults
 * and cancels the notification; both the event-handler teardowns and the deadline expiry end with
 * it. startedAt and deadline are wall-clock milliseconds. startedAt feeds getElapsedSeconds for
 * charge reports, and deadline is checked on each tick of the floating window's chronometer.
 */
package app.callwindow;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;

public abstract class CallState {

    public static SimpleUser remoteUser;
    public static Conversation conversation;

    public static boolean ringing;
    public static boolean videoEnabled;
    /**
     * Speaker and microphone default to on, which are the same values reset restores.
     */
    public static boolean speakerEnabled = true;
    public static boolean micEnabled = true;

    public static boolean held;
    public static boolean muted;

    public static boolean chargeEnabled;
    public static long callId;
    public static PeerCallManager presenter;

    public static long startedAt;
    /**
     * Milliseconds already elapsed before the floating timer starts; startTimer subtracts this
     * from the chronometer base.
     */
    public static long elapsedBase;

    public static SSWallRuleModel wallRule;
    public static String sessionToken;

    public static boolean notified;
    /**
     * While notified is true, the floating window ends the call on the first tick after this
     * wall-clock millisecond time.
     */
    public static long deadline;

    /**
     * callId and startedAt are not cleared here, so they keep their last values until they are set
     * again.
     */
    public static void reset() {
        videoEnabled = false;
        speakerEnabled = true;
        micEnabled = true;
        held = false;
        muted = false;

        conversation = null;
        presenter = null;
        elapsedBase = 0;
        ringing = false;
        chargeEnabled = false;

        remoteUser = null;
        wallRule = null;
        sessionToken = null;
        notified = false;
        deadline = 0;
        // 通话结束后取消通知
        cancelNotification();
    }

    private static Context getContext() {
        Activity activity = SessionManager.getInstance().getTopActivity();
        if (activity != null) {
            return activity;
        } else {
            return VideoHomeApplication.getInstance();
        }
    }

    public static void showNotification() {
        try {
            Intent notificationIntent = new Intent(getContext(), VoiceCallActivity.class);
            PendingIntent pendingIntent = null;
            // Android 12 and later require a mutability flag on every PendingIntent, so the
            // immutable flag is added only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(getContext(),
                        0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(getContext(),
                        0, notificationIntent, 0);
            }

            // On Android 8 and later the notification shows only if a channel with id audio_chat
            // already exists. The notification is ongoing and not auto-cancelled, so
            // cancelNotification is what removes it.
            Notification notification = new Notification.Builder(getContext(), "audio_chat").
                    setAutoCancel(false).
                    setContentTitle("同娱-语音聊天")
                    .setContentText("当前正在语音通话...").setContentIntent(pendingIntent).
                    setSmallIcon(R.mipmap.k).setWhen(System.currentTimeMillis()).setOngoing(true).build();
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelNotification uses this same fixed id, and it can remove only a notification
            // posted under that id.
            notificationManager.notify(12665, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(12665);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getElapsedSeconds() {
        if (startedAt <= 0) {
            return 0;
        }
        // The result is floored to whole seconds: 9999 ms after startedAt gives 9, and 10000 ms
        // gives 10.
        double diff = (System.currentTimeMillis() - startedAt) / 1000.0;
        return (int) Math.floor(diff);
    }
}
