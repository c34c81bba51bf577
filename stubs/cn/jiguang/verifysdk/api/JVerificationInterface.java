// Stand-in for the JiGuang one-click login SDK (cn.jiguang.verifysdk), not on Maven Central: one-click login is unavailable here.
package cn.jiguang.verifysdk.api;

import android.content.Context;

/** Never initialised: init answers a failure code, so callers fall back to the normal login form. */
public final class JVerificationInterface {

    private JVerificationInterface() {
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static void init(Context context, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(8004, "verify sdk not available");
        }
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (listener != null) {
            listener.onResult(6001, "verify sdk not available", null, null);
        }
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (listener != null) {
            listener.onResult(7001, "verify sdk not available", null);
        }
    }

    public static void dismissLoginAuthActivity() {
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(0, "");
        }
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }
}
