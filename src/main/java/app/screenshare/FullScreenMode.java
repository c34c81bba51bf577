package app.screenshare;

/**
 * One full-screen display mode: the shared video is scaled by baseWidth/baseHeight. valid is 1
 * when that ratio changes the size, 0 for the unscaled mode.
 */
public class FullScreenMode {
    public int id;
    public int baseWidth;
    public int baseHeight;
    public String name;
    public String title;
    public int valid;

    public FullScreenMode(int id, int baseWidth, int baseHeight, String name, String title) {
        this.id = id;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.name = name;
        this.title = title;
        this.valid = baseWidth != baseHeight ? 1 : 0;
    }
}
