package app.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the face point filter: native float buffers and shader programs.
 */
public final class GLUtil {

    private GLUtil() {
    }

    /** A direct, native-order buffer holding the values, positioned at 0. */
    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Compiles and links a program; 0 when it fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        return glutil.GLUtil.createProgram(vertexSource, fragmentSource);
    }
}
