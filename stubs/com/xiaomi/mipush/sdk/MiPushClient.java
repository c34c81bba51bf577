// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushClient (not on Maven Central): there is no
// MiPush service here, so registration does nothing and no registration id is handed out.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static String getRegId(Context context) {
        return null;
    }
}
