/*
 * One package lookup per call, with no caching. Any failure, such as a missing package or
 * meta-data, falls back to defaultName.
 */
package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's distribution channel: the "CHANNEL" meta-data of the manifest, or the given default.
 */
public abstract class ChannelHelper {

    public static String getChannelName(Context context, String defaultName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("CHANNEL");
                // toString also covers a numeric CHANNEL, which Android stores in the meta-data
                // bundle as an Integer. An empty value counts as missing.
                if (value != null && value.toString().length() > 0) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultName;
    }
}
