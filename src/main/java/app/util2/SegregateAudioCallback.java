/*
 * Receives the sound pulled from the video and mixes the music over it, using the placement and
 * trim values kept in ReplaceAudioCallback. It then passes to MixAfterSegregateCallback, carrying
 * the silent video track for that last step.
 */
package app.util2;

import com.fenvirel.web.NetWorkManager;

class SegregateAudioCallback implements NetWorkManager.ResultCallback {
    final ReplaceAudioCallback parent;
    final String videoTrack;

    SegregateAudioCallback(ReplaceAudioCallback replaceaudiocallback, String path) {
        this.parent = replaceaudiocallback;
        this.videoTrack = path;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (isSuccess) { // 3.原声和背景音乐混合
            String audioTrack = (String) data;
            VideoEditor.mixAudios(audioTrack, this.parent.audioPath, this.parent.audioStart, this.parent.audioEnd, this.parent.audioSkip, this.parent.audioOffset, new MixAfterSegregateCallback(this));
        } else {
            this.parent.callback.onResult(false, data);
        }
    }
}
