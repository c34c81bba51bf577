/*
 * Checks, with GL calls captured by the GlesRecorder shadow, that a GroupFilter holding a
 * WaterMarkFilter renders into the group's own framebuffer and returns that framebuffer's texture.
 * The recorder is reset before each test, and its call log is cleared once setup is done, so only
 * the calls made by drawToFramebuffer are inspected. The texture and framebuffer ids to compare
 * against are read by reflection from the group's and the mark's private arrays.
 */
package app.gl.filter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.gl.GLUtil;
import gl.GlesRecorder;

/**
 * A bitmap watermark added to a filter group is drawn, with its own texture, into the
 * group's framebuffer at the rectangle it was given, and the group hands on that framebuffer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlesRecorder.class)
public class GroupFilterTest {

    @Before
    public void setUp() {
        // The recorder keeps static state, so it must be cleared between tests.
        GlesRecorder.reset();
    }

    @Test
    public void theWatermarkIsDrawnIntoTheGroupsFramebufferAtItsRect() {
        Application app = RuntimeEnvironment.getApplication();
        GroupFilter group = new GroupFilter(app);
        group.onInit();
        WaterMarkFilter mark = new WaterMarkFilter(app, app.getResources(), false, 0, 0f);
        mark.onInit();
        mark.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // The rect is x 10, y 20, width 100, height 50, which the recorder logs as the viewport
        // "10,20 100x50".
        mark.setRect(10, 20, 100, 50);
        group.addFilter(mark);
        group.onSizeChanged(720, 1280);
        // Clearing here drops the calls made during init and resize, so the log holds only drawing
        // calls.
        GlesRecorder.calls.clear();

        int out = group.drawToFramebuffer(7, GLUtil.createFloatBuffer(new float[8]), GLUtil.createFloatBuffer(new float[8]));

        int groupTexture = ((int[]) ReflectionHelpers.getField(group, "frameBufferTextures"))[0];
        int groupFramebuffer = ((int[]) ReflectionHelpers.getField(group, "frameBuffers"))[0];
        int markTexture = ((int[]) ReflectionHelpers.getField(mark, "textures"))[0];
        assertEquals(groupTexture, out);
        int at = GlesRecorder.calls.indexOf("viewport 10,20 100x50");
        // The calls around that viewport must come in order: bind the group's framebuffer, set the
        // mark's viewport, bind the mark's texture. If the viewport is never logged, indexOf gives
        // -1 and subList throws.
        assertEquals(GlesRecorder.calls.toString(), Arrays.asList("framebuffer " + groupFramebuffer, "viewport 10,20 100x50", "texture " + markTexture),
                GlesRecorder.calls.subList(at - 1, at + 2));
    }
}
