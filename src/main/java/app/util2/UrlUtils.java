/*
 * Builds and parses URLs: toUrl and resolve place relative addresses on the app's configured
 * bases, and resolve also runs the result through UrlDomainManager's rewriting. appendParams and
 * parseQuery convert between maps and encoded query strings using encode and decode. Precompiled
 * patterns check phone numbers, emails and payout accounts, and the connectivity checks ask for
 * the active network.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.UrlDomainManager;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * URL building and parsing, input checks (phone, email, account) and connectivity.
 */
public abstract class UrlUtils {

    /**
     * A 1 followed by exactly ten digits, so "19999999999" matches and "+8619999999999" does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern FOREIGN_PHONE = Pattern.compile("^\\+?\\d{6,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * The email and foreign-phone rules as alternatives; an 11-digit mainland number also fits the
     * digit branch.
     */
    private static final Pattern ACCOUNT = Pattern.compile("^([\\w.+-]+@[\\w-]+(\\.[\\w-]+)+|\\+?\\d{6,15})$");

    /** The URL (a relative one, such as "api/...", on AppConfig.defaultUrl), or null when it does not parse. */
    public static URL toUrl(String url) {
        if (CommonUtils.isEmptyText(url)) {
            return null;
        }
        try {
            // An absolute url ignores the base, a relative one is resolved against it by
            // java.net.URL rules, and a malformed one gives null.
            return new URL(AppConfig.defaultUrl, url);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds the parameters as a URL-encoded query (after "?" or "&amp;").
     */
    public static String appendParams(String url, Map params) {
        // Without parameters the url comes back as given, even null.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        // Uses "&" when the url already has a query: "a?x=1" with {y="b c"} becomes "a?x=1&y=b+c",
        // since URLEncoder writes a space as +.
        boolean first = sb.indexOf("?") < 0;
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // A null key is skipped, while a null value still yields "key=".
            if (entry.getKey() == null) {
                continue;
            }
            sb.append(first ? '?' : '&');
            first = false;
            sb.append(encode(String.valueOf(entry.getKey())));
            sb.append('=');
            sb.append(entry.getValue() == null ? "" : encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    /** The query parameters of a URL (decoded). */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> result = new HashMap<>();
        if (CommonUtils.isEmptyText(url)) {
            return result;
        }
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : (url.contains("://") ? "" : url);
        int hash = query.indexOf('#');
        // The fragment is cut off so it does not end up in the last value.
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            // A repeated key keeps its last value, since HashMap.put replaces.
            result.put(decode(key), decode(value));
        }
        return result;
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** URL-decodes; text that is not validly encoded comes back unchanged. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String decodeContent(String content) {
        return content == null ? "" : decode(content);
    }

    /**
     * The URL of an address: relative paths are taken against the API base URL, and the host is
     * rewritten by UrlDomainManager.
     */
    public static Uri buildUrl(String url) {
        return resolve(url);
    }

    public static Uri resolveUrl(String url) {
        return resolve(url);
    }

    public static Uri resolve(String url) {
        if (url == null) {
            url = "";
        }
        // An address without a scheme is joined to AppConfig.baseUrl with a slash added when it
        // has none: "api/x" and "/api/x" both become base + "/api/x".
        if (!url.contains("://")) {
            String base = AppConfig.baseUrl;
            url = base + (url.startsWith("/") ? "" : "/") + url;
        }
        // A null from the rewriter keeps the joined url.
        String rewritten = UrlDomainManager.getInstance().rewriteUrl(url);
        return Uri.parse(rewritten != null ? rewritten : url);
    }

    /** A mainland mobile number (11 digits starting with 1). */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** A number that is not a mainland mobile number but a plausible international one. */
    public static boolean isForeignPhone(String phone) {
        // Mainland numbers are excluded first, so "19999999999" is not foreign even though it fits
        // the digit pattern.
        return phone != null && !isValidPhone(phone) && FOREIGN_PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** A payout account: an email address or a phone number. */
    public static boolean isValidAccount(String account) {
        return account != null && ACCOUNT.matcher(account.trim()).matches();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when the active network is Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
