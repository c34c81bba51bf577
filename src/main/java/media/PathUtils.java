package media;

/**
 * Small checks on texts and media addresses.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** Null, empty, or only whitespace. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * A media-store address that cannot be shown: empty, or not a content address of an item.
     */
    public static boolean isIgnoredPath(String uri) {
        return isEmpty(uri) || !uri.startsWith("content://") || uri.endsWith("/");
    }
}
