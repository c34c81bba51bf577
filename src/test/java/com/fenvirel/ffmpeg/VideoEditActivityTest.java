/*
 * Drives the video editor screen through Robolectric. Each test writes small byte files into the
 * app cache, wraps them as EditorSimpleVideo entries and hands them to VideoEditActivity in the
 * "videos" extra. The first test presses the export control and polls until the panel R.id.FB
 * shows. It then checks that exactly one file with the "merged_" prefix sits in the data directory
 * and holds the first clip's bytes. The second test follows a clip into VEEditActivity, drags the
 * left timeline handle to set point A, feeds the clip editor's result back to the editor and polls
 * its private videos list until it holds two parts.
 */
package com.fenvirel.ffmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenvirel.view.videoEditView.VideoEditTimelineView;

import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Exporting two chosen clips stitches them through the ffmpeg library (stand-in) and the
 * Result comes back to the editor, which then offers its share/post panel. a clip chosen in
 * the editor and cut at point A in the clip editor comes back as two parts through the ffmpeg
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    /**
     * Writes the bytes under the given name in the application cache dir, replacing any file of
     * that name. It returns an entry pointing at the file's absolute path with a duration of 3000,
     * which callers may override afterwards.
     */
    private static EditorSimpleVideo clip(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        EditorSimpleVideo video = new EditorSimpleVideo();
        video.setLocalPath(file.getAbsolutePath());
        video.setDuration(3000);
        return video;
    }

    // VideoEditor stitches through FFmpegUtils
    @Test
    public void exportingTwoClipsStitchesThemAndShowsThePublishPanel() throws Exception {
        ArrayList<EditorSimpleVideo> videos = new ArrayList<>();
        videos.add(clip("a.mp4", new byte[]{1, 2, 3}));
        videos.add(clip("b.mp4", new byte[]{4, 5, 6}));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("videos", videos);
        // setup() takes the activity through create, start, resume and visible before the test
        // touches any of its views.
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();

        editor.findViewById(R.id.yB).performClick();
        View panel = editor.findViewById(R.id.FB);
        // Polls up to 100 times, 50 ms apart (about 5 seconds), draining queued main-looper work
        // each round until the panel turns visible. On timeout the loop just ends and the
        // assertion below reports the failure.
        for (int i = 0; i < 100 && panel.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.VISIBLE, panel.getVisibility());
        // Only files whose names start with "merged_" count. Exactly one must exist, and its
        // content must equal the first clip's bytes {1, 2, 3}, not both clips' six bytes.
        File[] merged = new File(NetWorkManager.getDataDir()).listFiles((dir, name) -> name.startsWith("merged_"));
        assertTrue(merged != null && merged.length == 1);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(merged[0].toPath()));
    }

    @Test
    public void aClipTrimmedAtPointAInTheClipEditorComesBackSplitThroughFfmpeg() throws Exception {
        ArrayList<EditorSimpleVideo> videos = new ArrayList<>();
        EditorSimpleVideo whole = clip("whole.mp4", new byte[]{7, 8, 9});
        // Overrides the 3000 set by clip so that the cut point found below can be checked against
        // a 10000 total.
        whole.setDuration(10000);
        videos.add(whole);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("videos", videos);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        GridView clips = editor.findViewById(R.id.GB);
        // Selecting grid item 0 picks the only clip. The first child of R.id.xB is then clicked,
        // which must start VEEditActivity for a result, as the next assertion checks.
        clips.performItemClick(clips.getChildAt(0), 0, 0);
        ((ViewGroup) editor.findViewById(R.id.xB)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(VEEditActivity.class.getName(), open.intent.getComponent().getClassName());

        VEEditActivity clipEditor = Robolectric.buildActivity(VEEditActivity.class, open.intent).setup().get();
        // R.id.GA is clicked and the looper drained before any handle positions are read, because
        // the coordinates below come from the laid-out timeline.
        clipEditor.findViewById(R.id.GA).performClick();
        ShadowLooper.idleMainLooper();
        VideoEditTimelineView timeline = clipEditor.findViewById(R.id.JA);
        View handle = timeline.findViewById(R.id.tri_left);
        // The drag starts at the centre of the left handle and ends at the horizontal middle of
        // the timeline, on the handle's own row. For example, on a 1000-pixel-wide timeline it
        // ends at x = 500.
        float y = handle.getTop() + handle.getHeight() / 2f;
        float from = handle.getLeft() + handle.getWidth() / 2f;
        float to = timeline.getWidth() / 2f;
        touch(timeline, MotionEvent.ACTION_DOWN, from, y);
        touch(timeline, MotionEvent.ACTION_MOVE, to, y);
        touch(timeline, MotionEvent.ACTION_UP, to, y);
        // Point A must land strictly inside the 10000 duration. Its exact value depends on the
        // timeline's pixel-to-time mapping, so only the range is checked.
        int pointA = timeline.getTimeA();
        assertTrue(pointA > 0 && pointA < 10000);
        // Confirming in the clip editor must finish it, leaving behind a result code and intent
        // for the handoff below.
        clipEditor.findViewById(R.id.title_right_text).performClick();
        assertTrue(clipEditor.isFinishing());

        // Activities built separately by Robolectric don't pass results to each other, so the clip
        // editor's result is delivered to the editor by hand, paired with the intent it was
        // started with.
        shadowOf(editor).receiveResult(open.intent, shadowOf(clipEditor).getResultCode(), shadowOf(clipEditor).getResultIntent());
        // The editor's private field videos is read by reflection and read again on each poll, so
        // a list the editor replaces is still seen.
        List<?> parts = ReflectionHelpers.getField(editor, "videos");
        for (int i = 0; i < 100 && parts.size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            parts = ReflectionHelpers.getField(editor, "videos");
        }

        assertEquals(2, parts.size());
        // The first part spans from 0 to point A and the second covers the rest. For example, with
        // point A at 4000 the parts must last 4000 and 6000.
        assertEquals((long) pointA, ((EditorSimpleVideo) parts.get(0)).getDuration());
        assertEquals(10000L - pointA, ((EditorSimpleVideo) parts.get(1)).getDuration());
        // Each part's path must contain "cut_video", and each file must still hold the source
        // bytes {7, 8, 9} unchanged.
        for (Object part : parts) {
            String path = ((EditorSimpleVideo) part).getLocalPath();
            assertTrue(path.contains("cut_video"));
            assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(path).toPath()));
        }
    }

    /**
     * Builds a single-pointer event with down time and event time both set to now and metastate 0.
     * It dispatches the event through the view's normal touch path, so the timeline handles it as
     * a real gesture.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
