/*
 * Cuts a stretch of a video and can change its playback speed, running ffmpeg on a single
 * background thread. Each call to videoSpeedCut queues one job, and jobs run one after another in
 * order. The listener is called on that thread, not on the caller's, except when the editor is
 * already released.
 */
package com.cyranor.media;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Locale;

/**
 * Cuts a stretch of a video, optionally at another speed, on its own thread through the ffmpeg
 * library, reporting progress, success or the error to the listener.
 */
public class CainMediaEditor {

    public interface OnEditProcessListener {
        void onProcessing(int percent);

        void onSuccess();

        void onError(String error);
    }

    private HandlerThread thread;
    private Handler handler;

    public CainMediaEditor() {
        thread = new HandlerThread("CainMediaEditor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** start and duration in ms; speed 1.0 keeps the original speed. */
    public void videoSpeedCut(final String srcPath, final String dstPath, final float start, final float duration,
                              final float speed, final OnEditProcessListener listener) {
        // Once release has cleared the handler, the error is reported at once, on the caller's
        // thread.
        if (handler == null) {
            if (listener != null) {
                listener.onError("editor released");
            }
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Milliseconds are turned into seconds with three decimals, so a start of 1500
                // becomes "1.500". setpts scales timestamps by 1/speed: at speed 2,
                // setpts=0.500*PTS halves them, so the video plays twice as fast.
                String[] cmd = {"ffmpeg", "-y", "-ss", String.format(Locale.US, "%.3f", start / 1000f),
                        "-t", String.format(Locale.US, "%.3f", duration / 1000f), "-i", srcPath,
                        "-filter:v", String.format(Locale.US, "setpts=%.3f*PTS", 1f / speed),
                        "-filter:a", atempoChain(speed), dstPath};
                if (listener != null) {
                    listener.onProcessing(0);
                }
                // This call blocks the editor thread until ffmpeg finishes, which is why queued
                // jobs run one at a time.
                int result = FFmpegUtils.execute(cmd);
                if (listener == null) {
                    return;
                }
                if (result == 0) {
                    listener.onProcessing(100);
                    listener.onSuccess();
                } else {
                    listener.onError("ffmpeg returned " + result);
                }
            }
        });
    }

    /** atempo accepts 0.5 to 2.0 per stage, so larger changes are chained. */
    private static String atempoChain(float speed) {
        StringBuilder sb = new StringBuilder();
        float s = speed;
        // Example: speed 5 appends 2.0, then 2.5 appends 2.0, leaving 1.25, which gives
        // "atempo=2.0,atempo=2.0,atempo=1.250".
        while (s > 2f) {
            sb.append("atempo=2.0,");
            s /= 2f;
        }
        // Example: speed 0.2 appends 0.5 twice (0.2 becomes 0.4, then 0.8), which gives
        // "atempo=0.5,atempo=0.5,atempo=0.800". The s > 0 check stops this loop for zero or
        // negative speeds, which dividing by 0.5 would never raise to 0.5.
        while (s < 0.5f && s > 0f) {
            sb.append("atempo=0.5,");
            s /= 0.5f;
        }
        sb.append(String.format(Locale.US, "atempo=%.3f", s));
        return sb.toString();
    }

    public void release() {
        if (thread != null) {
            // quitSafely lets already-queued jobs finish. Clearing the handler makes later
            // videoSpeedCut calls report an error.
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }
}
