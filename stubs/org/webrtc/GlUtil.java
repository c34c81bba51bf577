// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

public class GlUtil {
    public static void checkNoGLES2Error(String msg) {
    }
}
