// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final Type type;
    private final int id;
    private final Matrix transformMatrix;
    private final YuvConverter yuvConverter;
    private final Runnable releaseCallback;

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix, Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
        this.yuvConverter = yuvConverter;
        this.releaseCallback = releaseCallback;
    }

    public Type getType() { return type; }
    public int getTextureId() { return id; }
    public Matrix getTransformMatrix() { return transformMatrix; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public VideoFrame.I420Buffer toI420() {
        return yuvConverter.convert(this);
    }

    /**
     * retain counts nothing, so every release runs the callback; the library runs it once, when
     * the last reference goes.
     */
    public void retain() { }

    public void release() {
        if (releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
