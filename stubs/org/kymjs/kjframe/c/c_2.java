/*
 * Stand-in for KJFrameForAndroid's KJLoger (obfuscated c_2): a(msg) / a(format, args) write a debug
 * line.
 */
package org.kymjs.kjframe.c;

import android.util.Log;

public final class c_2 {

    private c_2() {
    }

    public static void a(String msg) {
        Log.d("kjframe", String.valueOf(msg));
    }

    /** a(format, args): a debug line formatted like String.format's %s. */
    public static void a(String format, Object... args) {
        Log.d("kjframe", String.format(String.valueOf(format), args));
    }
}
