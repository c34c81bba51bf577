// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
// A plain SurfaceView that remembers its settings and counts the frames handed to it; draws nothing.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean initialized;
    private int frameCount;
    private int frameWidth;
    private int frameHeight;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        this.initialized = true;
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        init(sharedContext, rendererEvents);
    }

    public void release() {
        initialized = false;
        frameCount = 0;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /**
     * This and the next four methods do nothing here; the library sets the surface size,
     * throttles, pauses and clears drawing.
     */
    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setFpsReduction(float fps) {
    }

    public void disableFpsReduction() {
    }

    public void pauseVideo() {
    }

    public void clearImage() {
    }

    public void onFrame(VideoFrame frame) {
        if (!initialized) {
            return;
        }
        boolean first = frameCount++ == 0;
        int w = frame.getRotatedWidth();
        int h = frame.getRotatedHeight();
        if (rendererEvents != null) {
            if (first) {
                rendererEvents.onFirstFrameRendered();
            }
            if (w != frameWidth || h != frameHeight) {
                rendererEvents.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
            }
        }
        frameWidth = w;
        frameHeight = h;
    }
}
