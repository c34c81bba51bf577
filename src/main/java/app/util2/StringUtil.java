package app.util2;

/**
 * StringUtils under the name some files use.
 */
public abstract class StringUtil extends StringUtils {
}
