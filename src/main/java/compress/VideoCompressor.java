/*
 * Builds an ffmpeg command that overwrites the output, scales to width by height, and encodes
 * video with libx264 at the bitrate and audio with AAC. The command runs on a new thread.
 * Callbacks are posted to the main looper: onStart is queued before the work starts, and the
 * result is queued after it ends.
 */
package compress;

import android.os.Handler;
import android.os.Looper;

import com.cyranor.media.FFmpegUtils;

/**
 * Re-encodes a video at the given size and bitrate (H.264/AAC) through the ffmpeg library on a
 * worker thread. The callback runs on the main thread: onStart, onProgress (0..100), onFinish.
 */
public final class VideoCompressor {

    public interface Callback {
        void onStart();

        void onProgress(float percent);

        void onFinish(boolean success);
    }

    private VideoCompressor() {
    }

    public static void compress(final String inputPath, final String outputPath, final int width, final int height,
                                final int bitrate, final Callback callback) {
        // A handler on the main looper; every callback goes through it and never runs on the
        // worker thread.
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] cmd = {"ffmpeg", "-y", "-i", inputPath, "-vf", "scale=" + width + ":" + height,
                        "-c:v", "libx264", "-b:v", String.valueOf(bitrate), "-c:a", "aac", outputPath};
                // Exit code 0 counts as success; any other value is a failure.
                final boolean success = FFmpegUtils.execute(cmd) == 0;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // No intermediate progress is reported; 100 is sent once, only on
                            // success, just before onFinish.
                            callback.onProgress(100f);
                        }
                        callback.onFinish(success);
                    }
                });
            }
        }, "VideoCompressor").start();
    }
}
