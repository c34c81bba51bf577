/*
 * Stand-in for KJFrameForAndroid's Response (obfuscated g_2): a reply ready to be handed to the
 * callbacks, with the handler (thread) it is handed over on. a(handler, response) makes one.
 */
package org.kymjs.kjframe.http;

import android.os.Handler;

public class g_2 {

    final Handler handler;
    final NetworkResponse response;

    private g_2(Handler handler, NetworkResponse response) {
        this.handler = handler;
        this.response = response;
    }

    public static g_2 a(Handler handler, NetworkResponse response) {
        return new g_2(handler, response);
    }
}
