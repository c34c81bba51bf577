/*
 * Last step of replaceAudio's keep-original path: puts the blended audio back onto the silent
 * video track through mixVideoWithAudio with all offsets zero, and reaches the first caller
 * through two parent links.
 */
package app.util2;

import com.fenvirel.web.NetWorkManager;

class MixAfterSegregateCallback implements NetWorkManager.ResultCallback {
    final SegregateAudioCallback parent;

    MixAfterSegregateCallback(SegregateAudioCallback segregateaudiocallback) {
        this.parent = segregateaudiocallback;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (isSuccess) { // 4. 将新的背景音乐和视频混合
            String newMixed = (String) data;
            VideoEditor.mixVideoWithAudio(this.parent.videoTrack, newMixed, 0f, 0f, 0f, 0f, this.parent.parent.duration, this.parent.parent.callback);
        } else {
            this.parent.parent.callback.onResult(false, data);
        }
    }
}
