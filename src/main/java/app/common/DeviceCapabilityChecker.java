package app.common;

import android.content.Context;

import app.util2.UrlUtils;

/**
 * Checks made before a call or a live feature starts: a network connection is up.
 */
public abstract class DeviceCapabilityChecker {

    public static boolean isNetworkAvailable(Context context) {
        return context != null && UrlUtils.isNetworkConnected(context);
    }

    public static boolean isSupported(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isSupported(context);
    }

    public static boolean isCapable(Context context) {
        return isSupported(context);
    }
}
