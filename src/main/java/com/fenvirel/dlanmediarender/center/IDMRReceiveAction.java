/*
 * Receives, on the main thread, the controller commands DmrManager decodes, one method for each
 * kind of command.
 */
package com.fenvirel.dlanmediarender.center;

/**
 * Commands the DLNA renderer received from a controller.
 */
public interface IDMRReceiveAction {

    void onReceiveMusicInfo(DlnaMediaModel mediaInfo);

    void onReceivePictureInfo(DlnaMediaModel mediaInfo);

    void onReceiveVideoInfo(DlnaMediaModel mediaInfo);

    void onReceiveErrorInfo();

    void onRenderPlay();

    void onRenderPause();

    void onRenderStop();

    /**
     * In milliseconds as DmrManager.parseTime computes them, and 0 when the controller's time did
     * not parse.
     */
    void onRenderSeek(int seekTime);

    void onRenderSetVolume(int volume);

    void onRenderSetMute();
}
