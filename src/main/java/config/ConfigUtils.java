package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data entries from the manifest.
 */
public class ConfigUtils {

    /** The value of the meta-data entry, or null when there is none. */
    public static Object getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The meta-data entry as text, or "" when there is none. */
    public static String getMetaString(Context context, String key) {
        Object value = getMetaValue(context, key);
        return value != null ? String.valueOf(value) : "";
    }
}
