// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

public class EglBase {
    public interface Context {
        long getNativeEglContext();
    }

    public static final int[] CONFIG_PLAIN = new int[0];
    public static final int[] CONFIG_RGBA = new int[0];
    public static final int[] CONFIG_PIXEL_BUFFER = new int[0];

    /**
     * getNativeEglContext always returns 0 and create makes no EGL context, unlike WebRTC, which
     * allocates one.
     */
    private final Context context = () -> 0L;

    public static EglBase create() {
        return new EglBase();
    }

    public static EglBase create(Context sharedContext) {
        return new EglBase();
    }

    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void createDummyPbufferSurface() { }
    public void createPbufferSurface(int width, int height) { }
    public void makeCurrent() { }
    public void detachCurrent() { }
    public void swapBuffers() { }
    public void releaseSurface() { }
    public boolean hasSurface() { return false; }
    public void release() { }
}
