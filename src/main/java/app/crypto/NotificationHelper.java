/*
 * Starts and stops a looping ring with vibration, and sets the launcher badge count.
 */
package app.crypto;

import android.media.MediaPlayer;
import android.os.Vibrator;

import com.fenvirel.base.VideoHomeApplication;

import util.BadgeUtil;

/**
 * The incoming-call ring (looping ringtone and vibration pattern) and the launcher badge.
 */
public abstract class NotificationHelper {

    /**
     * Zero delay, then one second on and one second off.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    public static void startRing(MediaPlayer player, Vibrator vibrator) {
        if (player != null) {
            try {
                player.setLooping(true);
                // Skipping start when already playing keeps a repeated call from disturbing the
                // ring.
                if (!player.isPlaying()) {
                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            // Repeat index 1 loops the on/off pair, not the zero delay, until stopRing cancels it.
            vibrator.vibrate(VIBRATE_PATTERN, 1);
        }
    }

    public static void stopRing(MediaPlayer player, Vibrator vibrator) {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    // A stopped MediaPlayer must be prepared again before it can start.
                    player.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static void updateBadge(int count) {
        BadgeUtil.setBadgeCount(count, VideoHomeApplication.getInstance());
    }
}
