// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
// Opens the named file (so a missing file fails as it does in WebRTC); decodes no frames.
package org.webrtc;

import android.content.Context;
import java.io.FileInputStream;
import java.io.IOException;

public class FileVideoCapturer implements VideoCapturer {
    private final String inputFile;
    private CapturerObserver observer;

    public FileVideoCapturer(String inputFile) throws IOException {
        this.inputFile = inputFile;
        new FileInputStream(inputFile).close();
    }

    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    public void startCapture(int width, int height, int framerate) {
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
    }

    public void stopCapture() {
        if (observer != null) {
            observer.onCapturerStopped();
        }
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    public void dispose() {
    }

    public boolean isScreencast() {
        return false;
    }
}
