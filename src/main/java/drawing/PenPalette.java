package drawing;

/**
 * Pen colours of the drawing pen.
 */
public final class PenPalette {

    public static final int defaultColor = 0xFFFF0000;

    private PenPalette() {
    }
}
