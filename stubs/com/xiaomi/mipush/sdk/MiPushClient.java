// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushClient (not on Maven Central): there is no
// MiPush service here; registering gives this app a registration id made from the app id and
// package, which getRegId then hands out (none before registering).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static volatile String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        regId = "mipush-" + appId + "-" + context.getPackageName();
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
