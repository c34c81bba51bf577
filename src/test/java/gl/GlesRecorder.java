/*
 * Replaces GLES20 under Robolectric so GL code runs without a GPU. Object-creating calls hand out
 * increasing ids, shader and program status queries report success, and uniform and attribute
 * lookups give each name a stable location from 100 upward. Draw-side calls append readable
 * strings to calls, translating locations back to names, and vertex attribute data is copied into
 * attribData by index. All state is static and shared by every test using the shadow, so reset()
 * has to run before each test.
 */
package gl;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test shadow of GLES20 (the host has no GL): hands out ids, lets every shader compile and link,
 * gives each uniform/attribute name its own location and records the draw-side calls by name.
 */
@Implements(GLES20.class)
public class GlesRecorder {
    /**
     * Readable log of draw-side calls in call order, such as "uniform strength 0.5" or "viewport
     * 0,0 720x1280".
     */
    public static final List<String> calls = new ArrayList<>();
    public static final Map<Integer, float[]> attribData = new HashMap<>();
    private static final Map<String, Integer> locations = new HashMap<>();
    /**
     * One counter serves framebuffers, textures, shaders and programs, so no two objects share an
     * id. After reset the first id is 1.
     */
    private static int nextId;

    public static void reset() {
        calls.clear();
        attribData.clear();
        locations.clear();
        nextId = 0;
    }

    /**
     * Reverse lookup by linear scan. A location never handed out, such as -1, is logged as its
     * number.
     */
    private static String name(int location) {
        for (Map.Entry<String, Integer> e : locations.entrySet()) {
            if (e.getValue() == location) return e.getKey();
        }
        return String.valueOf(location);
    }

    /**
     * Fills n ids starting at offset; with nextId at 3 and n = 2, the ids are 4 and 5.
     */
    @Implementation protected static void glGenFramebuffers(int n, int[] ids, int offset) { for (int i = 0; i < n; i++) ids[offset + i] = ++nextId; }
    @Implementation protected static void glGenTextures(int n, int[] ids, int offset) { for (int i = 0; i < n; i++) ids[offset + i] = ++nextId; }
    @Implementation protected static int glCreateShader(int type) { return ++nextId; }
    @Implementation protected static int glCreateProgram() { return ++nextId; }
    @Implementation protected static void glShaderSource(int shader, String source) { calls.add("source " + source); }
    /**
     * Every status query answers GL_TRUE, so compile and link checks pass.
     */
    @Implementation protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) { params[offset] = GLES20.GL_TRUE; }
    @Implementation protected static void glGetProgramiv(int program, int pname, int[] params, int offset) { params[offset] = GLES20.GL_TRUE; }
    /**
     * The location depends only on the name, not on the program or on whether it is a uniform or
     * an attribute. The first new name gets 100 (the map size is still 0), the next gets 101, and
     * a repeated name keeps its earlier value.
     */
    @Implementation protected static int glGetUniformLocation(int program, String name) { return locations.computeIfAbsent(name, k -> 100 + locations.size()); }
    @Implementation protected static int glGetAttribLocation(int program, String name) { return locations.computeIfAbsent(name, k -> 100 + locations.size()); }
    @Implementation protected static void glUniform1f(int location, float x) { calls.add("uniform " + name(location) + " " + x); }
    @Implementation protected static void glUniform1i(int location, int x) { calls.add("uniform " + name(location) + " " + x); }
    /**
     * Only element 5 of the matrix is logged, the second diagonal entry in column-major order.
     */
    @Implementation protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) { calls.add("matrix " + name(location) + " " + value[offset + 5]); }
    @Implementation protected static void glUniform4fv(int location, int count, float[] v, int offset) { calls.add("uniform " + name(location) + " " + v[offset] + "," + v[offset + 1] + "," + v[offset + 2] + "," + v[offset + 3]); }
    @Implementation protected static void glViewport(int x, int y, int width, int height) { calls.add("viewport " + x + "," + y + " " + width + "x" + height); }
    @Implementation protected static void glBindFramebuffer(int target, int framebuffer) { calls.add("framebuffer " + framebuffer); }
    @Implementation protected static void glBindTexture(int target, int texture) { calls.add("texture " + texture); }
    /**
     * The mode is logged as its GL number, so GL_TRIANGLE_STRIP with 4 vertices gives "draw 5 4".
     */
    @Implementation protected static void glDrawArrays(int mode, int first, int count) { calls.add("draw " + mode + " " + count); }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
        // Works on a duplicate so the caller's buffer position is left alone, then copies every
        // remaining float under the attribute index. A later call for the same index replaces the
        // copy, and a buffer that is not a FloatBuffer fails the cast.
        FloatBuffer data = ((FloatBuffer) ptr).duplicate();
        float[] values = new float[data.remaining()];
        data.get(values);
        attribData.put(index, values);
    }
}
