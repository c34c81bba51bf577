/*
 * Receives the silent lead-in from createSilentTrack and stores it as the first part. It then cuts
 * the music and hands off to AppendAudioCallback, which shares this object's list and final
 * callback.
 */
package app.util2;

import com.fenvirel.web.NetWorkManager;

import java.util.List;

class AudioSegmentCallback implements NetWorkManager.ResultCallback {
    final List<String> partsList;
    final String path;
    final float skipStart;
    final float end;
    final float start;
    final float duration;
    final NetWorkManager.ResultCallback callback;

    AudioSegmentCallback(List<String> partsList, String path, float skipStart, float end, float start, float duration, NetWorkManager.ResultCallback resultCallback) {
        this.partsList = partsList;
        this.path = path;
        this.skipStart = skipStart;
        this.end = end;
        this.start = start;
        this.duration = duration;
        this.callback = resultCallback;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (!isSuccess) {
            callback.onResult(false, data);
            return;
        }
        partsList.add((String) data);
        // Clip length is the placement window (end minus start) capped by duration; e.g. start 2,
        // end 10, duration 5 cuts 5 s from skipStart.
        VideoEditor.cutAudio(path, skipStart, Math.min(end - start, duration), new AppendAudioCallback(this));
    }
}
