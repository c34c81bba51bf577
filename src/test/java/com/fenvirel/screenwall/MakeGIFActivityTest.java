/*
 * Drives the GIF page from start to finish. A small clip file is written and its video size is
 * registered with the metadata retriever shadow. The page then opens on that path, three sliders
 * are set and their labels checked, and the click on zg runs the conversion while the test waits
 * for the result line.
 */
package com.fenvirel.screenwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * The developer page that makes a GIF from a video with three sliders (nothing in the app
 * opens it; the converter is the native ffmpeg, whose stand-in copies its input).
 */
@RunWith(RobolectricTestRunner.class)
public class MakeGIFActivityTest {

    @Test
    public void theSlidersSettingsGoToTheConverterAndItsResultIsShown() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip-28.mp4");
        // The eight bytes give the file a known length, which the last assertion compares against.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        // The metadata is keyed by a DataSource built from the same absolute path the page gets in
        // its "path" extra, so the page reads 640 by 360.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        MakeGIFActivity page = Robolectric.buildActivity(MakeGIFActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeGIFActivity.class).putExtra("path", clip.getAbsolutePath())).setup().get();
        ((SeekBar) page.findViewById(R.id.Dg)).setProgress(10);
        ((SeekBar) page.findViewById(R.id.Eg)).setProgress(18);
        ((SeekBar) page.findViewById(R.id.Fg)).setProgress(8);
        // Each label shows its own slider's progress after the colon: 10, 18 and 8, as set above.
        assertEquals("解析帧率:10", ((TextView) page.findViewById(R.id.Gg)).getText().toString());
        assertEquals("输出总帧数:18", ((TextView) page.findViewById(R.id.Hg)).getText().toString());
        assertEquals("输出帧率:8", ((TextView) page.findViewById(R.id.Ig)).getText().toString());

        page.findViewById(R.id.zg).performClick();
        TextView made = page.findViewById(R.id.Ag);
        // The result line is filled only after conversion finishes, so the test polls for its
        // prefix instead of asserting at once.
        ScreenWallContentTest.await(() -> made.getText().toString().startsWith("制作时间"));
        // The reported size must equal the input's length, 8 bytes here.
        assertTrue(made.getText().toString().endsWith("文件大小：" + clip.length()));
    }
}
