/*
 * Shows lyrics for the current track in a MusicLyricView and forwards a tap on a lyric line to a
 * LyricSeekListener as a position and its text. Lyrics are read from a ".lrc" file named after the
 * current track's id inside VideoHomePaths.lyricDir(). If that file is missing and lyricUrl is
 * non-empty, the file is downloaded to the same path and loaded from the download callbacks.
 * loadLyric runs when the view is created and again on reloadLyric. lyricView is non-null only
 * after onCreateView, so setPlayable and reloadLyric do nothing before then.
 */
package com.fenvirel.music;

import app.callback.DownloadCallback;

import app.crypto.VideoHomePaths;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvirel.synchfun.R;

import java.io.File;

import app.util2.CommonUtils;
import app.util2.Logger;
import com.fenvirel.web.NetWorkManager;

public class MusicPlayerLyricFragment extends Fragment implements MusicLyricView.OnPlayerClickListener{

    /**
     * Download source; while it is null or empty, a missing lyric file is simply left unloaded.
     */
    private String lyricUrl = null;

    /**
     * Example: id 42 gives lyricDir() + separator + "42.lrc"; the download target and the local
     * lookup both use this path.
     */
    private String lyricPath(long id) {
        return VideoHomePaths.lyricDir() + File.separator + id + ".lrc";
    }
    private View rootView;
    private MusicLyricView lyricView;

    private LyricSeekListener listener;

    interface LyricSeekListener {
        void onLyricSeek(long pos, String text);
    }

    private void setLineSpacing(float spacing) {
        lyricView.setLineSpace(spacing);
    }

    private void setLyricTextSize(int size) {
        lyricView.setTextSize(size);
    }

    private void loadLyric() {
        // Requires MusicDataManager to have a current track. The path is computed once here and
        // captured by the callbacks below.
        String p = lyricPath(MusicDataManager.getInstance().getCurrentMusic().getId());
        File file = new File(p);
        if (file.exists()) {
            try {
            // The charset is detected from the file at p before the view parses it.
            lyricView.setLyricFile(file, MusicUtils.detectEncoding(p));
            return;
            } catch (Exception e) {
            // On a read or parse failure only a sibling ".tmp" file is removed if present; the
            // ".lrc" itself stays, so the next load tries it again.
            File eF = new File(p + ".tmp");
            if (eF.exists() && eF.isFile()) {
                boolean s = eF.delete();
                if (!s)
                    Log.e("music_lyric_file", "file delete failed at A");
            }
            e.printStackTrace();
            return;
            }
        } else if (!CommonUtils.isEmptyText(lyricUrl)) {
            NetWorkManager.getManager().downloadFile(lyricPath(MusicDataManager.getInstance().getCurrentMusic().getId()), lyricUrl, new DownloadCallback() {

                @Override
                public void onFailure(int statusCode, String errMsg) {
                    super.onFailure(statusCode, errMsg);
                    try {
                        // On download failure the view is pointed at the file for id 0,
                        // lyricDir()/0.lrc, as a fallback; any error there is only printed.
                        lyricView.setLyricFile(new File(lyricPath(0)), MusicUtils.detectEncoding(lyricPath(0)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onLoading(long total, long current) {
                    super.onLoading(total, current);
                    File file = new File(p);
                    try {
                        String charset  = MusicUtils.detectEncoding(p);
                        if (file.exists()) {
                            lyricView.setLyricFile(file, charset);
                        } else {
                            Logger.error("歌词无数据! %s", lyricUrl);
                        }
                    } catch (Exception e) {
                        File eF = new File(p + ".tmp");
                        if (eF.exists() && eF.isFile()) {
                            boolean s = eF.delete();
                            if (!s)
                                Log.e("music_lyric_file", "file delete failed at B");
                        }
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        rootView = inflater.inflate(R.layout.Z2, container, false);
        lyricView = rootView.findViewById(R.id.rj);
        lyricView.setOnPlayerClickListener(this);
        setLineSpacing(15);
        setLyricTextSize(15);
        // Spacing and size are applied before loadLyric so the first render uses them.
        loadLyric();
        return rootView;
    }

    public void setListener(LyricSeekListener l) {
        this.listener = l;
    }

    /**
     * Taps are dropped when no listener has been set.
     */
    @Override
    public void onPlayerClick(long pos, String text) {
        if (listener != null) {
            listener.onLyricSeek(pos, text);
        }
    }

    public void setPlayable(boolean playable) {
        if (lyricView != null) {
        lyricView.setPlayable(playable);
        }
    }

   /**
    * The hint from R.string.Yc is set before loading starts; getActivity() must be attached here.
    */
   public void reloadLyric() {
       if (lyricView == null)
           return;
       lyricView.setHint(getActivity().getResources().getString(R.string.Yc));
       loadLyric();
   }
}
