package app.util2;

/**
 * The text helpers of CommonUtils under the name some files use.
 */
public abstract class StringUtils extends CommonUtils {

    public static boolean isEmpty(CharSequence str) {
        return isEmptyText(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return isNotEmptyText(str);
    }
}
