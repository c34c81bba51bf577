// Stand-in for the JiGuang core SDK (cn.jiguang.api), not on Maven Central.
package cn.jiguang.api;

import android.content.Context;

public final class JCoreInterface {

    private JCoreInterface() {
    }

    public static void setWakeEnable(Context context, boolean enable) {
    }
}
