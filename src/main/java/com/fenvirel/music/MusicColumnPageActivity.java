/*
 * Hosts MusicColumnPageFragment for one channel and connects it to playback. onCreate reads the
 * channel id before adding the fragment, which reads it back through getChannelId when it builds
 * its view. A MusicDataManager playback listener refreshes the fragment's playing state on each
 * new track. bindService here is paired with unbindService in onDestroy.
 */
package com.fenvirel.music;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;

public class MusicColumnPageActivity extends MusicBaseActivity {
    private int channelId;

    private MusicColumnPageFragment pageFragment;
    public int getChannelId() {
        return channelId;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService();
    }

    @Override
    protected int myLayoutId() {
        return R.layout.j0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dismissTitle();

        // The long extra defaults to 0 and is converted to an int with 0 as the fallback; the
        // fragment skips loading the list while it is 0.
        channelId = CommonUtils.parseIntObjectOr(getIntent().getLongExtra("channelId", 0L), 0);

        pageFragment = new MusicColumnPageFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.di, pageFragment).show(pageFragment).commit();

        MusicDataManager.getInstance().addPlaybackListener(new MusicDataManager.PlaybackListener() {
            @Override
            public void onMetadataChanged(final MediaMetadataCompat metadata) {
                // Null metadata is ignored; otherwise the fragment redraws its playing state and
                // currentSourceId takes the manager's current index.
                if (null == metadata) {
                    return;
                }
                pageFragment.refreshPlayingState();
                currentSourceId = MusicDataManager.getInstance().getCurrentIndex();
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
            }

            @Override
            public void onPositionChanged(long position) {
            }
        });

        bindService();
    }
}
