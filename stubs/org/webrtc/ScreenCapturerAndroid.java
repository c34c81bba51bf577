// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
// Holds the MediaProjection permission data; starts the projection when capture starts; delivers no frames.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private Context applicationContext;
    private CapturerObserver capturerObserver;
    private MediaProjection mediaProjection;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    /**
     * Stores the observer without the null check the library makes, so a null observer fails only
     * later, at start or stop.
     */
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.applicationContext = applicationContext;
        this.capturerObserver = capturerObserver;
    }

    public synchronized void startCapture(int width, int height, int framerate) {
        MediaProjectionManager manager = (MediaProjectionManager) applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager != null && mediaProjectionPermissionResultData != null) {
            mediaProjection = manager.getMediaProjection(android.app.Activity.RESULT_OK, mediaProjectionPermissionResultData);
        }
        if (mediaProjection != null) {
            mediaProjection.registerCallback(mediaProjectionCallback, null);
        }
        capturerObserver.onCapturerStarted(true);
    }

    public synchronized void stopCapture() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        capturerObserver.onCapturerStopped();
    }

    /**
     * Empty here, where the library resizes its virtual display to the new width and height.
     */
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
    }

    public synchronized void dispose() {
    }

    public boolean isScreencast() {
        return true;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }
}
