/*
 * Continues MixAudiosTask once its music clip has been looped. The repeated file is mixed over the
 * main audio with skip and offset zero, so mixAudios takes its non-looping branch.
 */
package app.util2;

import com.fenvirel.web.NetWorkManager;

class MixAudiosCallback implements NetWorkManager.ResultCallback {
    final MixAudiosTask task;

    MixAudiosCallback(MixAudiosTask mixaudiostask) {
        this.task = mixaudiostask;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (!isSuccess) {
            if (this.task.callback != null) {
                this.task.callback.onResult(false, data);
            }
            return;
        }
        String repeatAudio = (String) data;
        VideoEditor.mixAudios(this.task.path1, repeatAudio, this.task.path2Start, this.task.path2End, 0, 0, this.task.callback);
    }
}
