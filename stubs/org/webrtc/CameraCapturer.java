// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
// A camera capturer that reports its start/stop and camera switches but delivers no frames.
package org.webrtc;

import android.content.Context;

class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private CapturerObserver observer;
    private boolean capturing;

    CameraCapturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    /**
     * Reports opening and a successful start at once on the caller's thread, unlike WebRTC, which
     * opens the camera on its own thread and reports afterwards.
     */
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
    }

    public void stopCapture() {
        if (capturing) {
            capturing = false;
            if (observer != null) {
                observer.onCapturerStopped();
            }
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
            }
        }
    }

    /**
     * Ignores its arguments in this stub, unlike WebRTC, which restarts capture at the new size
     * and rate.
     */
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    public void dispose() {
        stopCapture();
    }

    public boolean isScreencast() {
        return false;
    }

    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        int at = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(cameraName)) {
                at = i;
            }
        }
        cameraName = names[(at + 1) % names.length];
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }
}
