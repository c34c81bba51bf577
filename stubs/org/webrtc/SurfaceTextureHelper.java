// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
    private final HandlerThread thread;
    private final Handler handler;
    private VideoSink listener;
    private int textureWidth;
    private int textureHeight;

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext, boolean alignTimestamps) {
        return new SurfaceTextureHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    public void startListening(VideoSink listener) {
        this.listener = listener;
    }

    public void stopListening() {
        this.listener = null;
    }

    public void setTextureSize(int textureWidth, int textureHeight) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public void setFrameRotation(int rotation) { }

    /**
     * Returns a new SurfaceTexture on each call, where the library returns the one texture it
     * owns; nothing drawn there reaches the listener.
     */
    public android.graphics.SurfaceTexture getSurfaceTexture() {
        return new android.graphics.SurfaceTexture(0);
    }

    public void dispose() {
        listener = null;
        thread.quitSafely();
    }
}
