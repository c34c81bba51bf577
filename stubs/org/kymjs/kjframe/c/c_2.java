/*
 * Stand-in for KJFrameForAndroid's KJLoger (obfuscated c_2): a(msg) writes a debug line.
 */
package org.kymjs.kjframe.c;

import android.util.Log;

public final class c_2 {

    private c_2() {
    }

    public static void a(String msg) {
        Log.d("kjframe", String.valueOf(msg));
    }
}
