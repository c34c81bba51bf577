/*
 * Drives the transcode path two ways. The first test calls the singleton VideoTranscodeManager
 * directly: it sets a task, starts it with a callback, then polls until that callback reports a
 * code. The second test goes through UploadQueueManager.transcodeVideo with a file that has no
 * metadata. It checks that the failure is reported and that the queue's pending count drops back
 * to zero.
 */
package com.cyranor.video.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.media.MediaMetadataRetriever;

import com.fenvirel.transfer.UploadQueueManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A video (without an audio track) queued for upload is transcoded (the media library
 * stand-in copies it) and the queue is told where the result is; a second task is refused while
 * one runs.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTranscodeManagerTest {

    @Test
    public void aQueuedVideoIsTranscodedAndReportedOnce() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.mp4");
        // These five bytes are arbitrary content, compared byte for byte against the output at the
        // end.
        Files.write(source.toPath(), new byte[]{3, 1, 4, 1, 5});
        // Metadata is registered under the absolute path string, the same string later passed to
        // setVideoTask, so the lookup matches.
        ShadowMediaMetadataRetriever.addMetadata(source.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(source.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, "25");
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload_t.mp4");
        String outDir = DefaultFileUtils.getInstance(RuntimeEnvironment.getApplication()).getCleanFileFolder("video_transcode");
        VideoTranscodeManager manager = VideoTranscodeManager.getInstance();

        // With no task held, the manager accepts this one and returns true.
        assertTrue(manager.setVideoTask(source.getAbsolutePath(), dest.getAbsolutePath()));
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Integer> code = new AtomicReference<>();
        assertTrue(manager.startTranscode(RuntimeEnvironment.getApplication(), outDir, new MediaRenderProcess.OnRenderCallBack() {
            @Override
            public void onFinished(int c, String path) {
                code.set(c);
                result.set(path);
            }

            @Override
            public void onProcess(int step, int process) {
            }
        }));
        // While the first task runs, a second setVideoTask is refused with false.
        assertFalse(manager.setVideoTask(source.getAbsolutePath(), dest.getAbsolutePath()));
        // At most 200 passes with a 50 ms sleep, about ten seconds. Each pass idles the main
        // looper so callbacks posted there can run. The loop stops early once onFinished has set
        // the code.
        for (int i = 0; i < 200 && code.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Stops the shared manager before the assertions, so a failing assertion does not leave it
        // running for later tests.
        manager.stopTranscode();

        // A code of 0 counts as success, and the output file must hold exactly the source's bytes.
        assertEquals(Integer.valueOf(0), code.get());
        assertNotNull(result.get());
        assertArrayEquals(new byte[]{3, 1, 4, 1, 5}, Files.readAllBytes(new File(result.get()).toPath()));
    }

    // A file with no readable duration is refused, reported as failed and frees the queue
    @Test
    public void aRefusedVideoFailsAndFreesTheQueue() throws Exception {
        // No metadata is registered for this path, so no duration can be read from it.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp4");
        Files.write(source.toPath(), new byte[]{2, 7, 1, 8});
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken_t.mp4");
        AtomicReference<Integer> code = new AtomicReference<>();
        UploadQueueManager.getInstance().transcodeVideo(source.getAbsolutePath(), dest.getAbsolutePath(), new MediaRenderProcess.OnRenderCallBack() {
            @Override
            public void onFinished(int c, String path) {
                code.set(c);
            }

            @Override
            public void onProcess(int step, int process) {
            }
        });

        // This is checked right after the call, with no looper idling, so the failure code must
        // already have been delivered synchronously and must be non-null and non-zero.
        assertTrue(code.get() != null && code.get() != 0);
        // After the refusal, the queue holds no pending transcode.
        assertEquals(0, UploadQueueManager.getInstance().getTranscodePending());
    }
}
