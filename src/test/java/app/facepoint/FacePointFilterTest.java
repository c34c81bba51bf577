package app.facepoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.util.SparseArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.face.FaceData;
import app.face.FacePointManager;
import gl.GlesRecorder;

/**
 * Over the camera frame, the landmark points of each tracked face are drawn as red points.
 * The face tracker is native (a stand-in here that finds no faces), so the test stores a face the
 * way the tracker's results are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlesRecorder.class)
public class FacePointFilterTest {

    private SparseArray<FaceData> faces() {
        return ReflectionHelpers.getField(FacePointManager.getInstance(), "faces");
    }

    @Before
    public void setUp() {
        GlesRecorder.reset();
    }

    @After
    public void tearDown() {
        faces().clear();
    }

    @Test
    public void theFramesQuadIsDrawnAndThenTheFacesPointsInRed() {
        FaceData face = new FaceData();
        face.facePoints = new float[228];
        face.facePoints[0] = 0.25f;
        face.facePoints[1] = -0.5f;
        faces().put(0, face);
        FacePointFilter filter = new FacePointFilter(RuntimeEnvironment.getApplication());
        filter.onSizeChanged(720, 1280);

        assertTrue(filter.drawFrame(7));

        String calls = GlesRecorder.calls.toString();
        assertTrue(calls, calls.contains("uniform color 1.0,0.0,0.0,1.0, uniform facePoint 0, draw "
                + GLES20.GL_TRIANGLE_STRIP + " 4, uniform facePoint 1, draw " + GLES20.GL_POINTS + " 114"));
        float[] points = GlesRecorder.attribData.get(GLES20.glGetAttribLocation(0, "aPosition"));
        assertEquals(0.25f, points[0], 0f);
        assertEquals(-0.5f, points[1], 0f);
    }
}
