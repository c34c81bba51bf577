package rtc;

/**
 * A video view's place on screen in percent of the screen: left, top, width, height.
 */
public class Position {
    public int x;
    public int y;
    public int width = 100;
    public int height = 100;

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(Position other) {
        setBounds(other.x, other.y, other.width, other.height);
    }
}
