/*
 * Reacts to slice transfer updates by refreshing the video transfer fragment. A progress update
 * refreshes it with false only when the model's stored progress exceeds the reported one. Any
 * state change refreshes it with false at once and with true 3000 ms later via postToMainDelayed.
 */
package com.fenvirel.chatroom.cinema;

import app.upload.SliceReceiver;

import com.fenvirel.im.table.VideoPtpModel;

import app.util2.BitmapUtil;

/**
 * 视频传输监听器：监听上传/下载状态与进度。
 */
    class VideoTransferListener implements SliceReceiver.ProgressListener {

        VideoTransferListener(CinemaPrivateActivity activity1) {
            this.activity = activity1;
        }

        final CinemaPrivateActivity activity;

        @Override
        public void onProgressChanged(VideoPtpModel videoPtpModel, int progress, long size) {
            if (videoPtpModel.getTrans_progress() > progress)
                activity.updateVideoPtpFragment(false);
        }

        @Override
        public void onStateChanged(VideoPtpModel videoPtpModel, int state) {
            activity.updateVideoPtpFragment(false);
            BitmapUtil.postToMainDelayed(() -> {
                activity.updateVideoPtpFragment(true);
            }, 3000L);
        }
    }
