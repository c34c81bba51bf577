// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        int chromaW = (width + 1) / 2;
        int chromaH = (height + 1) / 2;
        this.dataY = ByteBuffer.allocateDirect(width * height);
        this.dataU = ByteBuffer.allocateDirect(chromaW * chromaH);
        this.dataV = ByteBuffer.allocateDirect(chromaW * chromaH);
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(width, height);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public VideoFrame.I420Buffer toI420() { return this; }
    /**
     * retain and release keep no count here, so toI420 adds no reference and release never frees
     * the planes, unlike WebRTC.
     */
    public void retain() { }
    public void release() { }
    public ByteBuffer getDataY() { return dataY.duplicate(); }
    public ByteBuffer getDataU() { return dataU.duplicate(); }
    public ByteBuffer getDataV() { return dataV.duplicate(); }
    public int getStrideY() { return width; }
    public int getStrideU() { return (width + 1) / 2; }
    public int getStrideV() { return (width + 1) / 2; }
}
