/*
 * Shows the current track as a rotating disc with its cover, a title line and a singer-album line,
 * driven by MusicPlayerActivity through setMusic, startRotation and pauseRotation. The views are
 * created in onCreateView, and the public methods check for them first, so calls that arrive
 * before the view exists change nothing on screen. Every call to showMusicInfo with a track,
 * including the one from each onResume, also records a play with StatsTracker.
 */
package com.fenvirel.music;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;
import app.util2.StatsTracker;

import com.fenvirel.music.model.MusicColumnMusicsModel;
import com.fenvirel.synchfun.R;

/**
 * Fragment with rotating music disk animation.
 */
public class MusicPlayerDiscFragment extends Fragment {

    private TextView titleView;
    private TextView albumView;
    private View rootView;
    private MusicDiscView discView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.X2, container, false);
        discView = (MusicDiscView) rootView.findViewById(R.id.pj);
        // Expects MusicDataManager to have a current track when the view is created; the cover is
        // set here without the animated flag that setMusic uses.
        discView.setCover(MusicDataManager.getInstance().getCurrentMusic().getImage(), false);
        titleView = (TextView) rootView.findViewById(R.id.nj);
        albumView = (TextView) rootView.findViewById(R.id.oj);
        // If playback is already running when the view is created, rotation starts at once instead
        // of waiting for the next state event.
        if (MusicDataManager.getInstance().getPlaybackState() != null && MusicDataManager.getInstance().getPlaybackState().getState() == STATE_PLAYING) {
            startRotation();
        }
        return rootView;
    }

    public void onResume() {
        super.onResume();
        // Refreshes the text each time the fragment resumes, which also records another play.
        showMusicInfo(MusicDataManager.getInstance().getCurrentMusic());

    }

    /**
     * Stops the disc and fades it out before setting the new cover and fading it back in; when no
     * view exists, only the text update runs.
     */
    public void setMusic(final MusicColumnMusicsModel music) {
        if (discView != null) {
            discView.stop();
            discView.fadeOut();
            discView.setCover(music.getImage(), true);
            discView.fadeIn();
        }
        showMusicInfo(music);
    }

    public void pauseRotation() {
        // From API 19 on the disc is paused; on older versions it is stopped instead.
        if (ScreenInfo.sdkVersion >= 19) {
            if (discView != null) {
                discView.pause();
            }
        } else {
            if (discView != null) {
                discView.stop();
            }
        }
    }

    public void startRotation() {
        if (discView == null) {
            return;
        }
        discView.play();
    }

    /**
     * A null track is ignored. Otherwise the second line joins singer and album: "A" and "B" give
     * "A-B", a singer alone gives "A-", an album alone gives "B", and neither gives an empty line.
     */
    public void showMusicInfo(final MusicColumnMusicsModel music) {
        if (music == null) {
            return;
        }
        final StringBuilder info = new StringBuilder();
        if (music.getSinger() != null && !music.getSinger().equals("")) {
            info.append(music.getSinger()).append("-");
        }
        if (music.getAlbum() != null && !music.getAlbum().equals("")) {
            info.append(music.getAlbum());
        }
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                // The text views are null until onCreateView has run, so the update is dropped
                // before then.
                if (titleView == null || albumView == null) {
                    return;
                }
                titleView.setText(music.getMusicName());
                albumView.setText(info.toString());
            }
        });
        // Runs even when the text views do not exist yet.
        StatsTracker.recordPlay(music.getId());
    }

}
