/*
 * Two tests drive MediaRenderProcess. Each calls initRenderMode with a MediaRenderMode, a temp
 * directory and a callback, then startRenderVideo, and waits for onFinished. Video metadata is
 * registered with ShadowMediaMetadataRetriever under the file's absolute path. The first test adds
 * background music and expects four progress reports, ending with the input bytes at the output
 * path. The second mutes a video with no other edits and expects a plain copy. Results go into
 * thread-safe holders, because the callbacks may run off the test thread.
 */
package com.cyranor.video.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import com.cyranor.video.bean.MediaRenderMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Rendering an edited video with background music (as the render screen asks for it)
 * splits out the original audio, cuts the music, mixes both and muxes them with the video track,
 * reporting each stage and then the output. The native media library is a stand-in that copies
 * its input, so only the hand-over through the stages is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRenderProcessTest {

    @Test
    public void aVideoWithMusicGoesThroughEveryAudioStageToTheOutput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "edited.mp4");
        Files.write(video.toPath(), new byte[]{2, 7, 1, 8});
        String path = video.getAbsolutePath();
        // The key path must equal the path given to the render mode; metadata added under any
        // other string is not returned for this file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, "25");
        // Android reports "yes" under this key for a file with an audio track, so the video counts
        // as having sound.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        File music = new File(app.getCacheDir(), "song.aac");
        Files.write(music.toPath(), new byte[]{9, 9, 9});
        MediaRenderMode mode = new MediaRenderMode();
        mode.setmVideoPath(path);
        mode.setmVideoDuration(6000);
        mode.setmMusicPath(music.getAbsolutePath());
        // The music lasts 20000 ms but is cut to 3000 ms, shorter than the 6000 ms video.
        mode.setmMusicDuration(20000);
        mode.setmMusicCutDuration(3000);
        mode.setmOutPutVideoPath(new File(app.getCacheDir(), "rendered.mp4").getAbsolutePath());

        // CopyOnWriteArrayList and AtomicReference let callbacks on another thread write while the
        // test thread polls.
        List<Integer> stages = new CopyOnWriteArrayList<>();
        AtomicReference<Integer> code = new AtomicReference<>();
        AtomicReference<String> out = new AtomicReference<>();
        MediaRenderProcess process = new MediaRenderProcess();
        assertTrue(process.initRenderMode(app, mode, DefaultFileUtils.getInstance(app).getMTempDirWithOutSeparate(),
                new MediaRenderProcess.OnRenderCallBack() {
                    @Override
                    public void onFinished(int c, String p) {
                        out.set(p);
                        code.set(c);
                    }

                    @Override
                    public void onProcess(int step, int percent) {
                        // Only the percent is kept; the step number is ignored.
                        stages.add(percent);
                    }
                }));
        process.startRenderVideo();
        // Polls up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each round,
        // until onFinished has set the code.
        for (int i = 0; i < 200 && code.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(Integer.valueOf(0), code.get());
        // With music, progress is reported in four equal quarters: 25, 50, 75 and 100.
        assertEquals(Arrays.asList(25, 50, 75, 100), stages);
        assertEquals(mode.getmOutPutVideoPath(), out.get());
        // The output holds exactly the four bytes written to the input video.
        assertArrayEquals(new byte[]{2, 7, 1, 8}, Files.readAllBytes(new File(out.get()).toPath()));
    }

    @Test
    public void aMutedVideoWithoutOtherEditsIsCopiedToTheOutput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "muted.mp4");
        Files.write(video.toPath(), new byte[]{1, 4, 1, 4});
        // Each row pairs a metadata key with an int value, turned into text before it is added;
        // the audio key is added separately because its value is the word "yes".
        for (int[] entry : new int[][]{{MediaMetadataRetriever.METADATA_KEY_DURATION, 6000},
                {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 640}, {MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 360},
                {MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, 25}}) {
            ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), entry[0], String.valueOf(entry[1]));
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        MediaRenderMode mode = new MediaRenderMode();
        mode.setmVideoPath(video.getAbsolutePath());
        mode.setmVideoDuration(6000);
        // Volume 0, with no music and no other edits set; the asserts below expect the output to
        // be an exact copy of the input.
        mode.setmVideoVolume(0f);
        String output = new File(app.getCacheDir(), "muted_out.mp4").getAbsolutePath();
        mode.setmOutPutVideoPath(output);
        Finished finished = new Finished();

        MediaRenderProcess process = new MediaRenderProcess();
        assertTrue(process.initRenderMode(app, mode, DefaultFileUtils.getInstance(app).getMTempDirWithOutSeparate(), finished));
        process.startRenderVideo();

        // poll waits up to 10 seconds and returns null if onFinished never came, which fails the
        // comparison; a success reads as code 0, a space, and the output path.
        assertEquals("0 " + output, finished.results.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(new byte[]{1, 4, 1, 4}, Files.readAllBytes(new File(output).toPath()));
    }

    /**
     * Turns each onFinished call into a "code path" string in a blocking queue the test can wait
     * on; progress reports are ignored.
     */
    private static class Finished implements MediaRenderProcess.OnRenderCallBack {
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void onFinished(int code, String path) {
            results.add(code + " " + path);
        }

        @Override
        public void onProcess(int step, int process) {
        }
    }
}
