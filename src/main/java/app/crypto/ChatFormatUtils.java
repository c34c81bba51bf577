package app.crypto;

import app.util2.CommonUtils;

import java.util.Locale;

/**
 * Text for chat items: sizes, durations (seconds), file names taken from urls and paths.
 */
public abstract class ChatFormatUtils {

    /** 1536 -> "1.5KB"; sizes of 2 GB and more as "x.xGB". */
    public static String formatSize(long size) {
        if (size < 0) {
            size = 0;
        }
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    /** Seconds as "mm:ss" ("hh:mm:ss" from an hour). */
    public static String formatDuration(long seconds) {
        return CommonUtils.formatTime((int) seconds, false);
    }

    /** A voice message length in seconds, as 12". */
    public static String formatVoiceLength(long seconds) {
        return Math.max(seconds, 0) + "\"";
    }

    /** The last path segment of a url or path, without query or fragment ("" when none). */
    public static String getFileName(String url) {
        if (CommonUtils.isEmptyText(url)) {
            return "";
        }
        String s = url;
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        return slash >= 0 ? s.substring(slash + 1) : s;
    }

    public static String fileNameOf(String url) {
        return getFileName(url);
    }

    public static String fileNameFromUrl(String url) {
        return getFileName(url);
    }

    /** The file name, URL-decoded, for showing. */
    public static String getDisplayName(String url) {
        String name = getFileName(url);
        try {
            return java.net.URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    /** A new file name for a derived file: the input's base name, a time stamp and the extension. */
    public static String buildFileName(String inputPath, String extension) {
        String name = getFileName(inputPath);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name + "_" + System.currentTimeMillis() + "." + extension;
    }
}
