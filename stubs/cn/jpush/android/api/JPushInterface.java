// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (not on Maven Central): there is no
// JPush service here, so init does nothing and no registration id is handed out.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
