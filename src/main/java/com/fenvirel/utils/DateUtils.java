package com.fenvirel.utils;

import app.util2.TimeFormat;

/**
 * Dates of the server's list rows (live fans, received gifts).
 */
public class DateUtils {

    /** A server time (seconds, or milliseconds) as year-month-day hours:minutes. */
    public static String formatTime(long time) {
        return TimeFormat.formatTime(time, "yyyy-MM-dd HH:mm");
    }
}
