package com.fenvirel.ffmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * P7-21: exporting two chosen clips stitches them through the ffmpeg library (stand-in) and the
 * result comes back to the editor, which then offers its share/post panel.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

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

    @Test
    public void exportingTwoClipsStitchesThemAndShowsThePublishPanel() throws Exception {
        ArrayList<EditorSimpleVideo> videos = new ArrayList<>();
        videos.add(clip("a.mp4", new byte[]{1, 2, 3}));
        videos.add(clip("b.mp4", new byte[]{4, 5, 6}));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("videos", videos);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();

        editor.findViewById(R.id.yB).performClick();
        View panel = editor.findViewById(R.id.FB);
        for (int i = 0; i < 100 && panel.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.VISIBLE, panel.getVisibility());
        File[] merged = new File(NetWorkManager.getDataDir()).listFiles((dir, name) -> name.startsWith("merged_"));
        assertTrue(merged != null && merged.length == 1);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(merged[0].toPath()));
    }
}
