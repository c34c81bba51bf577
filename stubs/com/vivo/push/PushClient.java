// Stand-in for vivo push's com.vivo.push.PushClient (not on Maven Central): there is no vivo push
// service here, so isSupport answers false and nothing registers.
package com.vivo.push;

import android.content.Context;

public class PushClient {

    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
    }

    public String getRegId() {
        return null;
    }
}
