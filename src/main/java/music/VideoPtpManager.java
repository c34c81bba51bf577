package music;

import com.fenvirel.social.model.MusicModel;

/**
 * Listener of a music pick list: play a row, download a row, choose a row, pause playback.
 */
public interface VideoPtpManager {

    void onPlay(int index, String url);

    void onDownload(int index, int id, String url);

    void onChoose(MusicModel result);

    void onPause();
}
