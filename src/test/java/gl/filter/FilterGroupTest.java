/*
 * Builds a FilterGroup from a hand-made config, sizes it and draws one frame with GlesRecorder in
 * place of GL. It then checks the recorded uniform, viewport and draw strings. The recorder's
 * static log is cleared before each test.
 */
package gl.filter;

import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import filterconfig.FilterConfig;
import filterconfig.FilterGroupConfig;
import gl.GlesRecorder;

/**
 * A filter group built from its config draws each filter with the strength and one-texel
 * offsets the config asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlesRecorder.class)
public class FilterGroupTest {

    @Before
    public void setUp() {
        // The log is static, so calls left by an earlier test could otherwise satisfy or spoil
        // these assertions.
        GlesRecorder.reset();
    }

    @Test
    public void theConfiguredFilterDrawsWithItsStrengthAndTexelOffsets() {
        FilterConfig soften = new FilterConfig();
        soften.strength = 0.5f;
        soften.hasTexelOffset = true;
        FilterGroupConfig config = new FilterGroupConfig();
        config.folder = "beauty";
        config.filters.add(soften);

        FilterGroup group = new FilterGroup(RuntimeEnvironment.getApplication(), config);
        // Sizing comes before drawFrame; the width of 720 gives both the expected texel offset of
        // 1/720 and the viewport size.
        group.onFrameSizeChanged(720, 1280);
        group.drawFrame(7, GLES20.GL_TEXTURE_2D);

        // Passing the call log as the failure message prints every recorded call when the check
        // fails.
        assertTrue(GlesRecorder.calls.toString(), GlesRecorder.calls.contains("uniform strength 0.5"));
        // The expected text comes from the same float expression the recorder formats, so both
        // sides print 1.0f / 720 identically.
        assertTrue(GlesRecorder.calls.toString(), GlesRecorder.calls.contains("uniform texelWidthOffset " + (1.0f / 720)));
        assertTrue(GlesRecorder.calls.contains("viewport 0,0 720x1280"));
        assertTrue(GlesRecorder.calls.contains("draw " + GLES20.GL_TRIANGLE_STRIP + " 4"));
    }

    @Test
    public void aGroupWithoutFolderHasNoFilters() {
        FilterGroupConfig config = new FilterGroupConfig();
        config.filters.add(new FilterConfig());

        // No folder is set. The empty log means drawing made no GL call at all, not even a shader
        // source.
        new FilterGroup(RuntimeEnvironment.getApplication(), config).drawFrame(7, GLES20.GL_TEXTURE_2D);

        assertTrue(GlesRecorder.calls.isEmpty());
    }
}
