package glutil;

/**
 * Program builder of the watermark filters (app.gl.filter).
 */
public final class LocationManager2 {

    private LocationManager2() {
    }

    /** Compiles and links a program; 0 when it fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        return GLUtil.createProgram(vertexSource, fragmentSource);
    }
}
