package media;

/**
 * Settings of the media layer: whether it runs in debug mode (set once at start).
 */
public final class MediaConfig {

    public static final MediaConfig INSTANCE = new MediaConfig();

    private boolean debug;

    private MediaConfig() {
    }

    public void init(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
