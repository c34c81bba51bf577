package com.fenvirel.videoplayer.newexoplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.fenvirel.base.VideoHomeApplication;

/**
 * Full-screen player for one address or local file (ActivityNavigator.playVideoUrl): the intent's
 * data with the VIEW action, else its "videoPath" extra. The full-screen button turns the screen.
 */
public class ExoPlayerActivity extends Activity {

    private ExoPlayerView playerView;
    private SimpleExoPlayer player;
    private long resumePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerView = new ExoPlayerView(this);
        setContentView(playerView);
        playerView.setActivity(this);
        playerView.setOnButtonClickListener(new ExoPlayerView.OnButtonClickListener() {
            @Override
            public void onFullScreenClick() {
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onResolutionClick() {
            }

            @Override
            public void onBitrateClick(ExoBitrateConfig data) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playerView.changeOrientation(newConfig.orientation);
    }

    private Uri videoUri() {
        if (ExoVideoConfig.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            return getIntent().getData();
        }
        String path = getIntent().getStringExtra("videoPath");
        return path == null ? null : Uri.parse(path);
    }

    private void initializePlayer() {
        Uri uri = videoUri();
        if (uri == null) {
            finish();
            return;
        }
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        DataSource.Factory dataSourceFactory = ((VideoHomeApplication) getApplication())
                .createDataSourceFactory(new ExoBandwidthMeter(), false);
        MediaItem item = MediaItem.fromUri(uri);
        String path = uri.getPath();
        MediaSource source = path != null && path.endsWith(".m3u8")
                ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
                : new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        player.setMediaSource(source, resumePosition);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        if (player != null) {
            resumePosition = Math.max(0, player.getCurrentPosition());
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }
}
