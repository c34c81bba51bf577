package app.util2;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.fenvirel.base.VideoHomeApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad-host filter for the cinema / music web pages: the hosts listed in the asset file, one a line,
 * and their subdomains are ads.
 */
public abstract class AdBlockUtils {

    private static final String AD_HOSTS_FILE = "pgl.yoyo.org.txt";

    private static Set<String> adHosts;

    private static synchronized Set<String> hosts() {
        if (adHosts == null) {
            adHosts = new HashSet<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    VideoHomeApplication.getInstance().getAssets().open(AD_HOSTS_FILE)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#")) {
                        adHosts.add(line.toLowerCase());
                    }
                }
            } catch (Exception e) {
                Logger.warn("ad hosts not loaded: " + e);
            }
        }
        return adHosts;
    }

    public static boolean isAdUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        Set<String> set = hosts();
        // "a.b.com" is an ad if "a.b.com" or "b.com" is listed.
        while (!set.contains(host)) {
            int i = host.indexOf('.');
            if (i < 0) {
                return false;
            }
            host = host.substring(i + 1);
        }
        return true;
    }

    /** An empty page in place of an ad. */
    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }

    /** A refused request (403) in place of a blocked URL. */
    public static WebResourceResponse blockedResponse() {
        return new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", null,
                new ByteArrayInputStream(new byte[0]));
    }

    public static WebResourceResponse createBlockedResponse() {
        return blockedResponse();
    }
}
