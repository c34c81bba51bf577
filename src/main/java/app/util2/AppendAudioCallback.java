/*
 * Last step of building a delayed audio track: appends the cut music clip after the silent lead-in
 * in the shared parts list and joins both; failures go straight to the caller.
 */
package app.util2;

import com.fenvirel.web.NetWorkManager;

class AppendAudioCallback implements NetWorkManager.ResultCallback {
    final AudioSegmentCallback parent;

    AppendAudioCallback(AudioSegmentCallback audiosegmentcallback) {
        this.parent = audiosegmentcallback;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (!isSuccess) {
            this.parent.callback.onResult(false, data);
            return;
        }
        this.parent.partsList.add((String) data);
        VideoEditor.concatAudios(this.parent.partsList, this.parent.callback);
    }
}
