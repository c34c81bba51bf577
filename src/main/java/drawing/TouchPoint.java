package drawing;

/**
 * One sampled finger or stylus position of a stroke.
 */
public class TouchPoint {

    public final float x;
    public final float y;
    public final float pressure;
    public final int toolType;

    public TouchPoint(float x, float y, float pressure, int toolType) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.toolType = toolType;
    }
}
