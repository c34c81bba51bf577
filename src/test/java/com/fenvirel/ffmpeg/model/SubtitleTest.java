/*
 * Checks Subtitle against a real 40 by 12 PNG written to the app cache. setSourceAndRender must
 * keep the given path as the source and yield an image path whose decoded bounds are still 40 wide
 * and 12 high.
 */
package com.fenvirel.ffmpeg.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A subtitle made from a rendered text picture keeps its source and saves the picture for
 * the burn-in, upright and at its own size.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {

    @Test
    public void theSubtitlePictureIsSavedForTheBurnIn() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "line.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // An empty ARGB_8888 bitmap is enough because only size and orientation are checked.
            // Quality 100 has no effect here, since PNG is lossless.
            Bitmap.createBitmap(40, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Subtitle subtitle = new Subtitle();
        subtitle.setSourceAndRender(source.getAbsolutePath());

        assertEquals(source.getAbsolutePath(), subtitle.getSourcePath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels. An image
        // turned on its side would read 12 by 40 and fail both checks.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(subtitle.getImagePath(), size);
        assertEquals(40, size.outWidth);
        assertEquals(12, size.outHeight);
    }
}
