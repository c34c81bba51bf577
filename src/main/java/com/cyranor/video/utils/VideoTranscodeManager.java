/*
 * Keeps one process-wide transcode session. setVideoTask builds a render mode from a watermark id
 * and a source path, startTranscode hands that mode to a fresh MediaRenderProcess and starts
 * rendering, and stopTranscode tears everything down. The calls must come in that order, because
 * startTranscode refuses to run without a mode set earlier.
 */
package com.cyranor.video.utils;

import android.content.Context;

import com.cyranor.video.bean.MediaRenderMode;
import com.cyranor.video.bean.MediaRenderModeFactory;

/**
 * 视频转码管理类
 *
 */
public class VideoTranscodeManager {


    private MediaRenderProcess mProcess;

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static VideoTranscodeManager transcodeManager;

    private MediaRenderMode mRenderMode;

    /**
     * Once startTranscode succeeds, this stays true until stopTranscode is called. Nothing in this
     * class clears it when rendering finishes on its own.
     */
    private boolean isTranscoding = false;

    public static VideoTranscodeManager getInstance() {
        if (transcodeManager == null) {
            transcodeManager = new VideoTranscodeManager();
        }
        return transcodeManager;
    }

    public boolean isTranscoding() {
        return isTranscoding;
    }

    /**
     * 设置视频任务
     * @param srcPath
     * @return
     */
    public boolean setVideoTask(String videoWaterMarkID, String srcPath) {
        // While a transcode is marked running, a new task is rejected and the current mode is left
        // in place.
        if (isTranscoding)
            return false;

        MediaRenderMode renderMode = MediaRenderModeFactory.createTranscodeRenderMode(videoWaterMarkID, srcPath);
        // If the factory returns null, the method returns false and keeps any previously set mode.
        if (renderMode == null) {
            return false;
        }

        mRenderMode = renderMode;
        return true;
    }

    /**
     * 开启转码任务
     * @param context 上下文
     * @param outPath 导出视频文件路径
     * @param callback 渲染回调接口
     * @return
     */
    public boolean startTranscode(Context context, String outPath, MediaRenderProcess.OnRenderCallBack callback) {

        if (outPath == null || context == null || mRenderMode == null) {
            return false;
        }

        // Any earlier process is destroyed before a new one is made, and errors from destroying it
        // are only printed.
        if (mProcess == null) {
            mProcess = new MediaRenderProcess();
        } else {
            try {
                mProcess.destroyProcess();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProcess = new MediaRenderProcess();
        }

        //渲染模式
        if (!mProcess.initRenderMode(context, mRenderMode, outPath, callback, true)) {
            // On init failure isTranscoding is cleared and mRenderMode is kept, so the call can
            // be retried.
            isTranscoding = false;
            return false;
        }

        // Rendering starts only after init has succeeded.
        mProcess.startRenderVideo();

        isTranscoding = true;

        return true;
    }

    /**
     * 结束转码
     */
    public void stopTranscode() {
        if (mProcess != null) {
            try {
                mProcess.destroyProcess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mProcess = null;
        // Clearing the mode means setVideoTask must be called again before the next
        // startTranscode.
        mRenderMode = null;
        isTranscoding = false;
    }

}
