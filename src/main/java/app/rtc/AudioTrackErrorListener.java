/*
 * Turns WebRTC audio-playback failures into one app-level event. The init, start and runtime
 * callbacks each log their message, then post a task through BitmapUtil.runOnWorker that calls
 * onAudioTrackError on the manager's event listener, so the receiver can't tell which stage
 * failed.
 */
package app.rtc;

import org.webrtc.audio.JavaAudioDeviceModule;

import app.util2.BitmapUtil;

import app.util2.DebugLog;

class AudioTrackErrorListener implements JavaAudioDeviceModule.AudioTrackErrorCallback {
    /**
     * The event listener is looked up on this manager inside each posted task. When it is null, as
     * with the first MultiCallManager constructor, the failure ends at the log line.
     */
    final MultiCallManager manager;

    AudioTrackErrorListener(MultiCallManager manager) {
        this.manager = manager;
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        BitmapUtil.runOnWorker(() -> {
            DebugLog.log("kiwi, ->>MutilManager  onWebRtcAudioTrackError: " + errorMessage);
            if (this.manager.eventListener != null) {
                this.manager.eventListener.onAudioTrackError();
            }

        });
    }

    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        BitmapUtil.runOnWorker(() -> {
            DebugLog.log("kiwi, ->>MutilManager  onWebRtcAudioTrackInitError: " + errorMessage);
            if (this.manager.eventListener != null) {
                this.manager.eventListener.onAudioTrackError();
            }

        });
    }

    @Override
    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
        BitmapUtil.runOnWorker(() -> {
            DebugLog.log("kiwi, ->>MutilManager  onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
            if (this.manager.eventListener != null) {
                this.manager.eventListener.onAudioTrackError();
            }

        });
    }
}
