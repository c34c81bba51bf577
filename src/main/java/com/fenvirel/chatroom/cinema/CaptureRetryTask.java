/*
 * Runnable that restarts playback on the activity held by CaptureResultListener; it is queued for
 * every flagged capture.
 */
package com.fenvirel.chatroom.cinema;

/** 恢复播放的任务。 */
class CaptureRetryTask implements Runnable {

    CaptureRetryTask(CaptureResultListener listener) {
        this.listener = listener;
    }
    final CaptureResultListener listener;

    public void run() {
        listener.activity.startPlayback();
    }
}
