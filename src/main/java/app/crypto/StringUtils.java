/*
 * Static string helpers for length checks, whitespace removal, trimming of ASCII and full-width
 * spaces, and shortening URLs.
 */
package app.crypto;

import java.util.regex.Pattern;

import app.util2.CommonUtils;

public abstract class StringUtils {

    /**
     * Returns false for null, so callers need no separate null check; a length equal to maxLength
     * is not greater.
     */
    public static boolean lengthGreaterThan(String st, int maxLength) {
        return null != st && st.length() > maxLength;
    }

    /**
     * Deletes every whitespace character, so " a b " becomes "ab". A null input gives an empty
     * string rather than null.
     */
    public static String removeWhitespace(final CharSequence input) {
        if (input != null) {
            return Pattern.compile(REGEX_WHITESPACE).matcher(input).replaceAll(REPLACEMENT_EMPTY);
        }
        return "";
    }

    public static final String REPLACEMENT_EMPTY = "";
    public static final String REGEX_WHITESPACE = "\\s*|\t|\r|\n";

    /**
     * 除去字符串首尾的空格和全角空格
     */
    public static String trimIdeographicSpaces(String s) {
        if (s == null)
            return s;
        int len = s.length() - 1;
        int st = 0;
        while ((st <= len) && ((s.charAt(st) == ' ') || (s.charAt(st) == '　'))) {
            st++;
        }
        while ((st < len) && ((s.charAt(len) == ' ') || (s.charAt(len) == '　'))) {
            len--;
        }
        // An all-space input pushes st past len, so the result is an empty string.
        if (st > len)
            return "";
        else
            return s.substring(st, len + 1);
    }

    /**
     * 格式化域名报文
     */
    public static String normalizeUrl(String url){
        if(CommonUtils.isNotEmptyText(url)){
            if(url.startsWith("https")){
                url = url.replaceFirst("https","");
            }else if(url.startsWith("http")){
                url = url.replaceFirst("http","");
            }
            if(url.endsWith("/")){
                url = url.substring(0,url.length() - 1);
            }
        }
        return url;
    }

}
