/*
 * Turns WebRTC microphone-capture failures into one app-level event. Each of the three callbacks
 * from the Java audio device module logs its message. It then posts a task through
 * BitmapUtil.runOnWorker that calls onAudioRecordError on the manager's event listener, so init,
 * start and runtime failures look the same to the receiver.
 */
package app.rtc;

import org.webrtc.audio.JavaAudioDeviceModule;

import app.util2.BitmapUtil;

import app.util2.DebugLog;

class AudioRecordErrorListener implements JavaAudioDeviceModule.AudioRecordErrorCallback {
    /**
     * The listener is read from this manager when the posted task runs, not when the error
     * arrives. With the first MultiCallManager constructor it stays null, and the error is only
     * logged.
     */
    final MultiCallManager manager;

    AudioRecordErrorListener(MultiCallManager manager) {
        this.manager = manager;
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        BitmapUtil.runOnWorker(() -> {
            DebugLog.log("kiwi, ->>MutilManager  onWebRtcAudioRecordError: " + errorMessage);
            if (this.manager.eventListener != null) {
                this.manager.eventListener.onAudioRecordError();
            }
        });
    }

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        BitmapUtil.runOnWorker(() -> {
            DebugLog.log("kiwi, ->>MutilManager onWebRtcAudioRecordInitError: " + errorMessage);
            if (this.manager.eventListener != null) {
                this.manager.eventListener.onAudioRecordError();
            }

        });
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
        BitmapUtil.runOnWorker(() -> {
            DebugLog.log("kiwi, ->>MutilManager  onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
            if (this.manager.eventListener != null) {
                this.manager.eventListener.onAudioRecordError();
            }

        });
    }
}
