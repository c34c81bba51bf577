package com.cyranor.camera.camera;

import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.model.AspectRatio;
import com.cyranor.camera.model.BeautyParam;

/**
 * Settings of the camera screen, filled by PreviewEngine and read by CameraActivity; one shared
 * instance, reset for each preview.
 */
public final class CameraParam {

    public interface OnSetBeautyParam {
        void onSetting(CameraParam cameraParam);
    }

    private static final CameraParam INSTANCE = new CameraParam();

    public AspectRatio aspectRatio = AspectRatio.RATIO_16_9;
    public boolean showFacePoints;
    public boolean showFps;
    public boolean backCamera;
    /** Settings mode: the screen adjusts filter and beauty instead of capturing. */
    public boolean isWebRtcSetParam;
    public String filterFolderName;
    private BeautyParam beauty;
    public PreviewEngine.OnPreviewCaptureListener captureListener;
    public OnSetBeautyParam beautyParamListener;

    private CameraParam() {
    }

    public static CameraParam getInstance() {
        return INSTANCE;
    }

    public BeautyParam getBeauty() {
        return beauty;
    }

    public void setBeauty(BeautyParam beauty) {
        this.beauty = beauty;
    }

    public void reset() {
        aspectRatio = AspectRatio.RATIO_16_9;
        showFacePoints = false;
        showFps = false;
        backCamera = false;
        isWebRtcSetParam = false;
        filterFolderName = null;
        beauty = null;
        captureListener = null;
        beautyParamListener = null;
    }
}
