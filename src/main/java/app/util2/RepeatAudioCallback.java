/*
 * Continues MixVideoAudioTask once the music clip has been looped. It sends the repeated file back
 * through mixVideoWithAudio with zero cut values, so the new task takes its non-repeating branch.
 */
package app.util2;

import com.fenvirel.web.NetWorkManager;

class RepeatAudioCallback implements NetWorkManager.ResultCallback {
    final MixVideoAudioTask task;

    RepeatAudioCallback(MixVideoAudioTask mixaudiovideotask) {
        this.task = mixaudiovideotask;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (!isSuccess || !(data instanceof String)) {
            this.task.callback.onResult(false, data);
            return;
        }
        String audioPath = (String) data;
        VideoEditor.mixVideoWithAudio(this.task.videoPath, audioPath, this.task.startTime, this.task.endTime, 0, 0, this.task.duration, this.task.callback);
    }
}
