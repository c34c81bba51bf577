/*
 * Runs after replaceAudio has stripped the video's sound, and holds every argument for the later
 * steps. With isBackground set, the music replaces the sound outright through mixVideoWithAudio.
 * Otherwise the original sound is extracted next and SegregateAudioCallback continues the chain,
 * carrying the silent video track. Any failure ends the chain on the caller's callback.
 */
package app.util2;

import com.fenvirel.web.NetWorkManager;

class ReplaceAudioCallback implements NetWorkManager.ResultCallback {
    /**
     * True replaces the video's sound with audioPath; false keeps the original and blends the
     * music into it.
     */
    final boolean isBackground;
    final String audioPath;
    final float audioStart;
    final float audioEnd;
    final float audioSkip;
    final float audioOffset;
    final float duration;
    final NetWorkManager.ResultCallback callback;
    final String videoPath;

    ReplaceAudioCallback(boolean isBackground, String audioPath, float audioStart, float audioEnd, float audioSkip, float audioOffset, float duration, NetWorkManager.ResultCallback resultCallback, String videoPath) {
        this.isBackground = isBackground;
        this.audioPath = audioPath;
        this.audioStart = audioStart;
        this.audioEnd = audioEnd;
        this.audioSkip = audioSkip;
        this.audioOffset = audioOffset;
        this.duration = duration;
        this.callback = resultCallback;
        this.videoPath = videoPath;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (isSuccess) {
            String videoTrack = (String) data;
            if (this.isBackground) {
                VideoEditor.mixVideoWithAudio(videoTrack, this.audioPath, this.audioStart, this.audioEnd, this.audioSkip, this.audioOffset, this.duration, this.callback);
            } else {// 2.提取视频原声
                VideoEditor.extractAudio(this.videoPath, new SegregateAudioCallback(this, videoTrack));
            }
        } else {
            this.callback.onResult(false, data);
        }
    }
}
