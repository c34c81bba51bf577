/*
 * A builder over the one shared CameraParam. Each setter writes a field and returns the engine for
 * chaining. startPreview then opens CameraActivity, which reads those fields, so no data passes
 * through the Intent.
 */
package com.cyranor.camera;

import android.app.Activity;
import android.content.Intent;

import com.cyranor.camera.camera.CameraParam;
import com.cyranor.camera.model.AspectRatio;
import com.cyranor.camera.model.BeautyParam;

/**
 * Opens the camera screen (CameraActivity) with the given settings:
 * PreviewEngine.from(activity).setCameraRatio(..)...startPreview().
 */
public final class PreviewEngine {

    /** A capture: the file, its duration (ms) and its type (0 picture, 1 video). */
    public interface OnPreviewCaptureListener {
        void onMediaSelectedListener(String path, long duration, int type);
    }

    private final Activity activity;
    private final CameraParam param;

    private PreviewEngine(Activity activity) {
        this.activity = activity;
        this.param = CameraParam.getInstance();
        // Clears what the previous preview left behind (listeners, settings mode, beauty). Calling
        // from again before startPreview therefore wipes settings already made on an earlier
        // engine.
        param.reset();
    }

    public static PreviewEngine from(Activity activity) {
        return new PreviewEngine(activity);
    }

    public PreviewEngine setCameraRatio(AspectRatio ratio) {
        param.aspectRatio = ratio;
        return this;
    }

    public PreviewEngine showFacePoints(boolean show) {
        param.showFacePoints = show;
        return this;
    }

    public PreviewEngine showFps(boolean show) {
        param.showFps = show;
        return this;
    }

    public PreviewEngine backCamera(boolean back) {
        param.backCamera = back;
        return this;
    }

    public PreviewEngine setIsWebRtcSetParam(boolean settingsMode) {
        // When true, CameraActivity gives the CameraParam to the beauty listener and finishes
        // without starting any capture.
        param.isWebRtcSetParam = settingsMode;
        return this;
    }

    public PreviewEngine setPreviewCaptureListener(OnPreviewCaptureListener listener) {
        param.captureListener = listener;
        return this;
    }

    /** The filter and beauty levels the settings screen starts from (beauty may be null). */
    public PreviewEngine setOnSetBeautyParams(String filterFolderName, float smooth, float complexion, BeautyParam beauty) {
        param.filterFolderName = filterFolderName;
        // A given BeautyParam is used as it is and smooth/complexion are ignored. Otherwise one is
        // built, for example smooth 0.5 and complexion 0.3 give a=0.5, b=0.3.
        if (beauty == null) {
            beauty = new BeautyParam();
            beauty.a = smooth;
            beauty.b = complexion;
        }
        param.setBeauty(beauty);
        return this;
    }

    public PreviewEngine setOnSetBeautyParamListener(CameraParam.OnSetBeautyParam listener) {
        param.beautyParamListener = listener;
        return this;
    }

    public void startPreview() {
        // Only starts the activity. The settings are read later in its onCreate, so they must all
        // be set before this call.
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }
}
