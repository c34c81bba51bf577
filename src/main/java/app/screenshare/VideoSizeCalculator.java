/*
 * Holds one video profile (kind, label, size limits, bitrate, thumbnail size, quality, priority)
 * and, through fitToScreen, turns the device's real display size into an even capture size that
 * fits the limits while keeping the screen's aspect ratio. The constructor stores its shortSide
 * and longSide arguments as limits; the actual sides stay 0 until fitToScreen runs.
 */
package app.screenshare;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class VideoSizeCalculator {
    public int kind;
    public String label;
    public int thumbHeight;
    public int quality;

    public int priority;
    public int limitShort;
    public int limitLong;
    public int shortSide = 0;
    public int longSide = 0;
    public int bitrate;
    public int thumbWidth;

    public void fitToScreen(Context context) {
        // With either limit at 0 or below nothing is computed and the sides keep their current
        // values.
        if (limitShort > 0 && limitLong > 0) {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();

                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                    shortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    longSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback when the display could not be read: 1280 by 720.
            if (shortSide == 0 || longSide == 0) {
                longSide = 1280;
                shortSide = 720;
            }

            float ratio = (float) longSide / (float) shortSide;
            if (shortSide > limitShort || longSide > limitLong) {
                // Screens wider than the limits' ratio are capped on the long side, others on the
                // short side. Example: 1080x2400 with limits 720x1280 gives long 1280 and ends at
                // short 576; 1200x1920 gives short 720, long 1152.
                if (ratio > (float) limitLong / (float) limitShort) {
                    longSide = limitLong;
                    shortSide = (int) (longSide / ratio);
                } else {
                    shortSide = limitShort;
                    longSide = (int) (shortSide * ratio);
                }
            }
            // Odd sides are raised by one so both stay even.
            if (shortSide > 0 && (shortSide % 2 == 1)) {
                shortSide++;
            }
            if (longSide > 0 && (longSide % 2 == 1)) {
                longSide++;
            }
        }
    }

    public VideoSizeCalculator(
        int kind,
        String label,
        int shortSide,
        int longSide,
        int bitrate,
        int thumbWidth,
        int thumbHeight,
        int quality,
        int priority) {
        this.kind = kind;
        this.label = label;
        this.limitShort = shortSide;
        this.limitLong = longSide;
        this.bitrate = bitrate;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.quality = quality;
        this.priority = priority;
    }
}
