package app.util2;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers only; the class is abstract and no instance is made here. Builders come from one
 * shared pool via obtainBuilder and go back to it through recycleBuilder.
 */
public abstract class CommonUtils {
    private static final StringBuilderPool stringBuilderPool = new StringBuilderPool();

    /**
     * 格式化时间
     *
     * @param time 秒
     */
    public static String formatTime(int time, boolean showAll) {
        // Negative input gives an empty string rather than a signed time.
        if (time < 0) {
            return "";
        }
        String formatTime;
        int hour = time / 3600;
        int minu = (time % 3600) / 60;
        int second = time % 60;
        String hourStr = hour < 10 ? "0" + hour : "" + hour;
        String minunStr = minu < 10 ? "0" + minu : "" + minu;
        String secondStr = second < 10 ? "0" + second : "" + second;
        // Hours show when showAll is set or when they are nonzero. 3725 gives "01:02:05", and 125
        // gives "02:05" ("00:02:05" with showAll). Hours are not capped, so 360000 gives
        // "100:00:00".
        formatTime = (showAll || hour > 0 ? hourStr + ":" : "") + minunStr + ":" + secondStr;
        return formatTime;
    }

    /**
     * Parses a float from the {@link String} or returns the default value if it fails.
     *
     * @param str          the str value
     * @param defaultValue the default value to return in case of failure
     * @return the parsed float value or default
     */
    public static float parseFloatOr(final String str, final float defaultValue) {
        float value;

        // Null or empty text returns the default without logging. Only a failed parse is logged.
        if (isEmptyText(str)) {
            return defaultValue;
        }

        try {
            value = Float.parseFloat(str);
        } catch (Exception e) {
            value = defaultValue;
            Logger.warnWithException(e, "failed to parse float [%s], using default value [%s]", str, defaultValue);
        }

        return value;
    }

    /**
     * Parses an integer from the {@link Object} or returns the default value if it fails.
     *
     * @param obj          the obj value
     * @param defaultValue the default value to return in case of failure
     * @return the parsed integer value or default
     */
    public static int parseIntObjectOr(final Object obj, final int defaultValue) {
        int value;

        if (obj == null) {
            return defaultValue;
        }

        try {
            // The object is parsed through its String form. A Double 3.0 ("3.0") or a Long past
            // the int range therefore falls back to the default. This path logs without the
            // exception.
            value = Integer.parseInt(String.valueOf(obj));
        } catch (Exception e) {
            value = defaultValue;
            Logger.warn("failed to parse int Object [%s], using default value [%s]", obj, defaultValue);
        }

        return value;
    }

    /**
     * -1 stands for empty or unparsable input, so it cannot be told apart from the text "-1".
     */
    public static int parseInt(String str) {
        return parseIntOr(str, -1);
    }

    /**
     * Parses an integer from the {@link String} or returns the default value if it fails.
     *
     * @param str          the str value
     * @param defaultValue the default value to return in case of failure
     * @return the parsed integer value or default
     */
    public static int parseIntOr(final String str, final int defaultValue) {
        int value;

        if (isEmptyText(str)) {
            return defaultValue;
        }

        try {
            // Integer.parseInt accepts an optional sign but no surrounding spaces, so " 5" yields
            // the default.
            value = Integer.parseInt(str);
        } catch (Exception e) {
            value = defaultValue;
            Logger.warnWithException(e, "failed to parse int [%s], using default value [%s]", str, defaultValue);
        }

        return value;
    }

    /**
     * Parses an long from the {@link Object} or returns the default value if it fails.
     *
     * @param obj          the obj value
     * @param defaultValue the default value to return in case of failure
     * @return the parsed long value or default
     */
    public static long parseLongObjectOr(final Object obj, final long defaultValue) {
        long value;

        if (obj == null) {
            return defaultValue;
        }

        try {
            // As with ints, the String form is parsed. A Double 2.0 gives the default, and an
            // Integer 7 gives 7.
            value = Long.parseLong(String.valueOf(obj));
        } catch (Exception e) {
            value = defaultValue;
            Logger.warn("failed to parse long [%s], using default value [%s]", obj, defaultValue);
        }

        return value;
    }

    /**
     * Parses an long from the {@link String} or returns the default value if it fails.
     *
     * @param str          the str value
     * @param defaultValue the default value to return in case of failure
     * @return the parsed long value or default
     */
    public static long parseLongOr(final String str, final long defaultValue) {
        long value;

        if (isEmptyText(str)) {
            return defaultValue;
        }

        try {
            value = Long.parseLong(str);
        } catch (Exception e) {
            value = defaultValue;
            Logger.warnWithException(e, "failed to parse long [%s], using default value [%s]", str, defaultValue);
        }

        return value;
    }

    /**
     * Returns the string value of the given {@link Object} checking for "null"
     *
     * @param o the object to convert to string
     * @return the object string value if not null, otherwise empty string
     */
    public static String toStringOrEmpty(final Object o) {
        return toStringOr(o, "");
    }

    /**
     * Returns the string value of the given {@link Object} checking for "null"
     *
     * @param o            the object to convert to string
     * @param defaultValue the default value
     * @return the object string value if not null, otherwise default value
     */
    public static String toStringOr(final Object o, final String defaultValue) {
        final String str = String.valueOf(o);
        // String.valueOf turns null into "null". Because the check ignores case, the literal texts
        // "null" and "NULL" also map to the default.
        return "null".equalsIgnoreCase(str) ? defaultValue : str;
    }

    /**
     * Returns the string value for the given {@link StringBuilder} via the builder pool
     *
     * @param stringBuilder the {@link StringBuilder} to convert ot a string
     * @return the string value
     */
    public static String recycleBuilder(final StringBuilder stringBuilder) {
        // Counterpart of obtainBuilder.
        return stringBuilderPool.recycleToString(stringBuilder);
    }

    public static int countOccurrences(String sourceStr, String findStr) {
        int count = 0;
        int fromIndex = 0;
        // Counts non-overlapping matches, so "aaaa" with "aa" gives 2. findStr must be non-empty,
        // since each step advances by its length.
        while (fromIndex >= 0) {
            fromIndex = sourceStr.indexOf(findStr, fromIndex);
            if (fromIndex >= 0) {
                count++;
                fromIndex = fromIndex + findStr.length();
            }
        }
        return count;
    }

    /**
     * Input is milliseconds, and the output ends with tenths of a second.
     */
    public static String formatDurationMillis(int mistime) {
        return formatDurationDetail(mistime, true);
    }

    public static String formatDurationDetail(int ms, boolean showMs) {
        // mm is the tenths digit, so 1234 ms gives 2. For example, 3723456 ms gives h=1, m=2, s=3,
        // mm=4 and "1:02:03.4", and 65432 gives "01:05.4".
        int mm = ms % 1000 / 100;
        int s = ms / 1000;
        int h = s / 60 / 60;
        s -= h * 60 * 60;
        int m = s / 60;
        s -= m * 60;
        String dur = "";
        // Hours are left out when zero and are not padded; minutes are left out only when hours
        // are too. So 5000 ms gives "05.0" and 3605000 gives "1:00:05.0".
        if (h != 0) {
            dur += h + ":";
        }
        if (m != 0 || h != 0) {
            dur += (m <= 9 ? "0" : "") + m + ":";
        }
        if (s != 0) {
            dur += (s > 9 ? "" : "0") + s + "";
        } else {
            dur += "00";
        }
        if (showMs) {
            return dur + "." + mm;
        } else {
            return dur;
        }
    }

    public static String toSafeString(Object i) {
        if (i == null) {
            return "";
        } else {
            return i.toString();
        }
    }

    public static String decodeUtf8(byte[] bytes, String defaultResult) {
        if (bytes == null) {
            return defaultResult;
        }
        String result = null;
        try {
            // skip a UTF-8 byte order mark
            int bomOffset = 0;
            if (bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
                bomOffset = 3;
            }

            // The String constructor replaces malformed sequences instead of throwing. The
            // fallback is therefore reached only if the charset lookup fails.
            result = new String(bytes, bomOffset, bytes.length - bomOffset, "UTF-8");
        } catch (Exception e) {
            result = defaultResult;
            Logger.debugWithException(e, "Failed to get utf8String");
        }

        return result;
    }

    public static StringBuilder obtainBuilder(int bufferSize) {
        return stringBuilderPool.obtain(bufferSize);
    }

    public static String formatTimeAgo(Date date) {
        if (date == null) {
            return "";
        }
        try {
            // Today and yesterday are judged by calendar day in the default time zone, not by
            // elapsed hours.
            if (isToday(date)) {
                // Elapsed seconds, using integer division: 45 stays in seconds, 600 gives 10
                // minutes and 7300 gives 2 hours.
                long time = (System.currentTimeMillis() - date.getTime()) / 1000;
                String timeText = "";
                int format;
                if (time < 60) {
                    format = R.string.time_seconds_ago;
                } else if (time < 60 * 60) {
                    time = time / 60;
                    format = R.string.time_minutes_ago;
                } else {
                    time = time / 60 / 60;
                    format = R.string.time_hours_ago;
                }
                // A date later than now gives a negative difference, which is shown as 0.
                time = time < 0 ? 0 : time;
                timeText = VideoHomeApplication.getInstance().getString(format);
                // The resource text must hold one placeholder that accepts a long.
                return String.format(timeText, time);
            } else if (isYesterday(date)) {
                return VideoHomeApplication.getInstance().getApplicationContext().getString(R.string.time_yesterday) +
                        formatDate(date, VideoHomeApplication.getInstance().getString(R.string.time_pattern_yesterday));
            } else {
                return formatDate(date, VideoHomeApplication.getInstance().getString(R.string.time_pattern_date));
            }
        } catch (Exception e) {
        }
        // Any failure, such as a bad pattern resource, ends here with an empty string.
        return "";
    }

    public static String stripNonWordChars(String input) {
        // The pattern is compiled on every call, and input must not be null.
        Pattern p = Pattern.compile("[^[\\u4e00-\\u9fa5a-zA-Z0-9_]]");
        Matcher matcher = p.matcher(input);
        return matcher.replaceAll("");
    }

    public static String stripNonAlnum(String input) {
        Pattern p = Pattern.compile("[^[a-zA-Z0-9]]");
        Matcher matcher = p.matcher(input);
        return matcher.replaceAll("");
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        try {
            // A new SimpleDateFormat is made per call because instances are not thread-safe. An
            // invalid pattern throws IllegalArgumentException and gives "".
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            return format.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] toUtf8Bytes(String content) {
        byte[] bytes = null;
        try {
            if (content != null) {
                bytes = content.getBytes("UTF-8");
            }
        } catch (Exception e) {
            Logger.warnWithException(e, "Failed to getBytes: " + content);
        }

        // Null input or an encoding failure yields an empty array, never null.
        if (bytes == null) {
            bytes = new byte[0];
        }

        return bytes;
    }

    public static String formatCoins(int coins) {
        // 100 coins make one yuan, so 250 gives "250金币(2.50元)". The float cast keeps the fraction,
        // and the decimal separator follows the default locale.
        return String.format("%d金币(%.2f元)", coins, (float) coins / 100);
    }

    public static String truncateToByteWidth(int desiredWidth, String s) {
        String desStr = "";
        int width = 0;
        // Width counts 1 for a char of one UTF-8 byte and 2 for a char of three bytes or a
        // surrogate pair; two-byte chars add nothing. "ab中文" with desiredWidth 4 gives "ab中",
        // stopping at the first char that would go past the limit.
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            String temp = s.substring(i, i + Character.charCount(s.codePointAt(i)));
            int byteLen = 0;
            try {
                byteLen = temp.getBytes("utf-8").length;
            } catch (UnsupportedEncodingException e) {
                return desStr;
            }
            if (byteLen == 1) {
                width++;
            } else if (byteLen == 3 || byteLen == 4) {
                width += 2;
            }
            if (width > desiredWidth) {
                break;
            }
            desStr += temp;
        }
        return desStr;
    }

    public static int utf8ByteWidth(String s) {
        int width = 0;
        // Same width rule as truncateToByteWidth, so "ab中" gives 4.
        for (int i = 0; i < s.length(); i++) {
            String temp = String.valueOf(s.charAt(i));
            int byteLen = 0;
            try {
                byteLen = temp.getBytes("utf-8").length;
            } catch (UnsupportedEncodingException e) {
                return 0;
            }
            if (byteLen == 1) {
                width++;
            } else if (byteLen == 3) {
                width += 2;
            }
        }
        return width;
    }

    public static String formatFileSize(int length) {
        int index = 0;
        long decimal;
        // Divides by 1024 until the quotient is below 1024. index counts the steps that left a
        // nonzero quotient and picks the unit.
        while (true) {
            decimal = length % 1024;
            length /= 1024;
            if (length > 0) {
                ++index;
            }
            if (length / 1024 <= 0) {
                break;
            }
        }
        String deciStr = decimal + "";
        // The tenths digit is the leading digit of the last remainder when that remainder has at
        // least three digits, else 0. So 1536 (remainder 512) gives "1.5KB", 1030 (remainder 6)
        // gives "1.0KB" and 1572864 gives "1.5MB".
        deciStr = deciStr.length() < 3 ? "0" : deciStr.substring(0, 1);
        StringBuilder sb = new StringBuilder(".");
        sb.insert(0, length);
        sb.insert(sb.lastIndexOf(".") + 1, deciStr);
        switch (index) {
            case 0:
                // Below 1024 the raw byte count is shown: 500 gives "500B" and 0 gives "0B".
                sb.delete(0, sb.length());
                sb.append((decimal + "") + "B");
                break;
            case 1:
                sb.append("KB");
                break;
            case 2:
                sb.append("MB");
                break;
            case 3:
                sb.append("GB");
                break;
            default:
                sb.delete(0, sb.length());
                sb.append("unkown");
                break;
        }
        return sb.toString();
    }

    public static String truncateString(String str, int maxlength) {
        if (isEmptyText(str)) {
            return str;
        }
        if (str.length() > maxlength) {
            // Keeps maxlength - 1 chars, so "abcdef" with 4 gives "abc". maxlength must be at
            // least 1 when str is longer.
            return str.substring(0, maxlength - 1);
        }
        return str;
    }

    public static String formatCountShort(int count) {
        String result;
        // Bounds are strict and division truncates. 1000 stays "1000", 1001 gives "1k", 10000
        // gives "10k", 15000 gives "1w" and 2500000 gives "2m".
        if (count > 1000000000) {
            result = (count / 1000000000) + "g";
        } else if (count > 1000000) {
            result = (count / 1000000) + "m";
        } else if (count > 10000) {
            result = (count / 10000) + "w";
        } else if (count > 1000) {
            result = (count / 1000) + "k";
        } else {
            result = String.valueOf(count);
        }
        return result;
    }

    /**
     * 格式化数字的长度 例 10 -> 10 , 1000 -> 1000 , 20000 -> 2万
     */
    public static String formatWan(int count) {
        // The bound is strict: 10000 stays "10000", and 25000 gives "2万".
        if (count > 10000) {
            return String.valueOf(count / 10000) + "万";
        }
        return String.valueOf(count);
    }

    public static boolean isEmptyText(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 判断集合是否为空
     */
    public static boolean isEmptyCollection(Collection col) {
        return col == null || col.isEmpty();
    }

    /**
     * 判断字符串是否非空
     */
    public static boolean isNotEmptyText(CharSequence str) {
        return str != null && !(str.length() == 0);
    }

    /**
     * 判断集合是否非空
     */
    public static boolean isNotEmptyCollection(Collection col) {
        return !(col == null || col.isEmpty());
    }

    /**
     * 判断byte数组是否非空
     */
    public static boolean isNotEmptyBytes(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    /**
     * 判断参数date中包含的时间，是否是同一天
     */
    public static boolean isSameDay(Date date, Date date1) {
        if (date == null || date1 == null) {
            Logger.warn(" date is invalid date1 = %s date2 = %s", date, date1);
            return false;
        }
        // Calendar fields use the default time zone and locale. The same two instants can
        // therefore compare differently under other device settings.
        Calendar cale = Calendar.getInstance();
        Calendar cale2 = Calendar.getInstance();
        cale.setTime(date);
        cale2.setTime(date1);
        if (cale.get(Calendar.YEAR) == cale2.get(Calendar.YEAR) && cale.get(Calendar.MONTH) == cale2.get(Calendar.MONTH) && cale.get(Calendar.DAY_OF_MONTH) == cale2.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    public static boolean isSameMonth(Date date, Date date1) {
        if (date == null || date1 == null) {
            Logger.warn(" date is invalid date1 = %s date2 = %s", date, date1);
            return false;
        }
        Calendar cale = Calendar.getInstance();
        Calendar cale2 = Calendar.getInstance();
        cale.setTime(date);
        cale2.setTime(date1);
        if (cale.get(Calendar.YEAR) == cale2.get(Calendar.YEAR) && cale.get(Calendar.MONTH) == cale2.get(Calendar.MONTH)) {
            return true;
        }
        return false;
    }

    public static boolean isSameYear(Date date, Date date1) {
        if (date == null || date1 == null) {
            Logger.warn(" date is invalid date1 = %s date2 = %s", date, date1);
            return false;
        }
        Calendar cale = Calendar.getInstance();
        Calendar cale2 = Calendar.getInstance();
        cale.setTime(date);
        cale2.setTime(date1);
        if (cale.get(Calendar.YEAR) == cale2.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前传入的时间是否是今天
     */
    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    /**
     * 判断当前传入的时间是否是昨天
     */
    public static boolean isYesterday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar cale = Calendar.getInstance();
        Calendar cale2 = Calendar.getInstance();
        cale.setTime(date);
        // Yesterday is the calendar day of the instant 24 hours before now.
        cale2.setTime(new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24));
        if (cale.get(Calendar.YEAR) == cale2.get(Calendar.YEAR) && cale.get(Calendar.MONTH) == cale2.get(Calendar.MONTH) && cale.get(Calendar.DAY_OF_MONTH) == cale2.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * 校验一个对象的true显示
     */
    public static boolean isTruthy(Object object) {
        // Integer and Long count as true when above 0, and a Boolean as it is. A String counts
        // only when exactly "true", so "TRUE" and "1" are false. Null and all other types,
        // including Short, are false.
        if (object instanceof Integer) {
            return ((Integer) object) > 0;
        }
        if (object instanceof Long) {
            return ((Long) object) > 0;
        }
        if (object instanceof String) {
            if (isEmptyText((String) object))
                return false;
            return String.valueOf(object).equals("true");
        }
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        return false;
    }

    /**
     * @param str          the str value
     * @param defaultValue the default value to return in case of failure
     * @return the parsed double value or default
     */
    public static double parseDoubleOr(final Object str, final double defaultValue) {
        double value;

        if (str == null) {
            return defaultValue;
        }

        try {
            // Any object is parsed through its String form, so an Integer 3 gives 3.0.
            value = Double.parseDouble(String.valueOf(str));
        } catch (Exception e) {
            value = defaultValue;
            Logger.warn("failed to parse double [%s], using default value [%s]", str, defaultValue);
        }

        return value;
    }

    /**
     * Input is seconds, as formatTime takes them, so 125 gives "02:05".
     */
    public static String formatDurationShort(int mistime) {
        return formatTime(mistime, false);
    }
}
