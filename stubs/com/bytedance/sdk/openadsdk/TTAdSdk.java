// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not on Maven Central: loads no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
    }

    /** Never becomes ready: the start reports failure so the callers keep ads off. */
    public static void start(Callback callback) {
        if (callback != null) {
            callback.fail(-1, "ad sdk not available");
        }
    }

    public static boolean isSdkReady() {
        return false;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
