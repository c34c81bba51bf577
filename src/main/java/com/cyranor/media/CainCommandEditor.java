package com.cyranor.media;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.Locale;

/**
 * Builds ffmpeg command lines for the editing steps (cut, split, mix, speed, merge) and runs them
 * one after another on its own thread through the ffmpeg library; the result code (0 = success,
 * negative or positive = failure) goes to the callback on that thread.
 */
public class CainCommandEditor {

    public interface CommandProcessCallback {
        void onProcessResult(int result);
    }

    private HandlerThread thread;
    private Handler handler;

    public CainCommandEditor() {
        thread = new HandlerThread("CainCommandEditor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void execCommand(final String[] cmd, final CommandProcessCallback callback) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                int result = FFmpegUtils.execute(cmd);
                if (callback != null) {
                    callback.onProcessResult(result);
                }
            }
        });
    }

    public void release() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    /** The stretch of audio from start for duration (ms), encoded as AAC. */
    public static String[] audioCutToAAC(String srcPath, String dstPath, long start, long duration) {
        return new String[]{"ffmpeg", "-y", "-ss", seconds(start), "-t", seconds(duration), "-i", srcPath,
                "-vn", "-acodec", "aac", dstPath};
    }

    /** Two audio tracks mixed at the given volumes (0..1). */
    public static String[] audioVolumeMix(String path1, String path2, String dstPath, float volume1, float volume2) {
        String filter = String.format(Locale.US,
                "[0:a]volume=%.2f[a0];[1:a]volume=%.2f[a1];[a0][a1]amix=inputs=2:duration=first", volume1, volume2);
        return new String[]{"ffmpeg", "-y", "-i", path1, "-i", path2, "-filter_complex", filter, dstPath};
    }

    /** The video track of one file with the audio track of another. */
    public static String[] mergeAudioVideo(String videoPath, String audioPath, String dstPath) {
        return new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-shortest", dstPath};
    }

    /** Only the audio track. */
    public static String[] splitAudioTrack(String srcPath, String dstPath) {
        return new String[]{"ffmpeg", "-y", "-i", srcPath, "-vn", "-acodec", "copy", dstPath};
    }

    /** Only the video track. */
    public static String[] splitVideoTrack(String srcPath, String dstPath) {
        return new String[]{"ffmpeg", "-y", "-i", srcPath, "-an", "-vcodec", "copy", dstPath};
    }

    /**
     * Audio played at rate times its speed. atempo takes 0.5..2 per stage, so larger or smaller
     * rates are chained.
     */
    public static String[] adjustAudioSpeed(String srcPath, String dstPath, float rate) {
        StringBuilder filter = new StringBuilder();
        float left = rate;
        while (left > 2f) {
            filter.append("atempo=2.0,");
            left /= 2f;
        }
        while (left < 0.5f) {
            filter.append("atempo=0.5,");
            left /= 0.5f;
        }
        filter.append(String.format(Locale.US, "atempo=%.3f", left));
        return new String[]{"ffmpeg", "-y", "-i", srcPath, "-filter:a", filter.toString(), dstPath};
    }

    /** Duration in microseconds, 0 if the file cannot be read. */
    public static long getDuration(String path) {
        if (path == null || !new File(path).exists()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) * 1000L;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean hasAudioTrack(String path) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
