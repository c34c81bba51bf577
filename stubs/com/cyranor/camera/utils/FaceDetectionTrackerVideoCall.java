/*
 * Stand-in for the native face tracker of the camera library (face landmark SDK, JNI in the real
 * app). It detects no faces: each frame handed to trackFace is finished at once, so frames go on
 * to the video call unchanged.
 */
package com.cyranor.camera.utils;

import android.content.Context;

public final class FaceDetectionTrackerVideoCall {

    public interface FaceTrackerCallback {
        void onTrackingFinish();
    }

    private static final FaceDetectionTrackerVideoCall INSTANCE = new FaceDetectionTrackerVideoCall();

    private FaceTrackerCallback trackerCallback;

    private FaceDetectionTrackerVideoCall() {
    }

    public static FaceDetectionTrackerVideoCall getInstance() {
        return INSTANCE;
    }

    public FaceDetectionTrackerVideoCall initTracker() {
        return this;
    }

    public FaceDetectionTrackerVideoCall setTrackerCallback(FaceTrackerCallback callback) {
        this.trackerCallback = callback;
        return this;
    }

    public FaceDetectionTrackerVideoCall createKitInstance(Context context) {
        return this;
    }

    public FaceDetectionTrackerVideoCall setFrontCamera(boolean front) {
        return this;
    }

    public FaceDetectionTrackerVideoCall detectScreenRotate(Context context) {
        return this;
    }

    public void trackFace(byte[] data, int width, int height, int rotation, float scale, FaceTrackerCallback callback) {
        if (callback != null) {
            callback.onTrackingFinish();
        }
    }

    public void destroyTracker() {
        trackerCallback = null;
    }
}
