/*
 * A FrameLayout that plays one video URL, either through ExoPlayer (an ExoPlayerView) or through
 * an Ijk-backed VideoView, chosen from the URL's scheme and suffix. setVideoUrl releases the
 * previous player, records the URL and picks the engine. It hands the URL to UrlChecker, whose
 * callback may replace it and then runs initViews, which builds the engine view, spinner, shutter
 * and an optional poster with a play button; initializePlayer then creates the ExoPlayer lazily
 * and prepares a source. needRetrySource and the resume window/position link error handling, URL
 * changes and re-preparation. In Exo mode setActivity must come before setVideoUrl, because
 * building data sources and renderers reads mActivity, and the host forwards onPause, onResume and
 * onDestroy.
 */
package com.fenvirel.videoplayer.newexoplayer;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;
import com.fenvirel.videoplayer.VideoView;
import com.fenvirel.videoplayer.components.mediacontroller.MediaController;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.UrlChecker;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoLayout extends FrameLayout {


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Super gets the event first; only when no child handles it does the Exo view get a chance
        // at media keys, and the short circuit skips this when the Exo view was never built.
        return super.dispatchKeyEvent(event) || simpleExoPlayerView != null && simpleExoPlayerView.dispatchMediaKeyEvent(event);
    }

    /**
     * Callbacks to the host: fullscreen taps from either the MediaController or the ExoPlayerView
     * arrive as onFullClicked, and onPlayEnd reports the player position once playback reaches
     * STATE_ENDED.
     */
    public interface VideoListener {
        void onFullClicked(VideoLayout videoLayout);

        void onPlayEnd(long position);
    }

    private VideoListener videoListener;

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    private Activity mActivity;

    /**
     * Registered on each new SimpleExoPlayer in initializePlayer; it drives the shutter and
     * spinner, the resolution list and error recovery.
     */
    private Player.EventListener mEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // A reference comparison, so the block runs only when the player hands over a
            // different array object, not merely different contents.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Support levels are queried but not acted upon.
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                // Remembering the array makes repeated callbacks with the same object skip the
                // lookup.
                lastSeenTrackGroupArray = trackGroups;
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Cached so onResume can tell that playback had ended and skip auto-resuming.
            mPlaybackState = playbackState;
            if (playbackState == Player.STATE_ENDED) {
                // At the end of playback the controller is shown and the host gets the final
                // position.
                showControls();
                if (videoListener != null) {
                    videoListener.onPlayEnd(player.getCurrentPosition());
                }
            } else if (playbackState == Player.STATE_READY) {
                // READY removes the black shutter and the spinner that initViews and doResume left
                // visible.
                shutterView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The bitrate list is built only for HLS in Exo mode; getResolutions does nothing
                // once its list is filled, so later READY states cost little.
                if (isExoMode && contentType == TYPE_HLS) {
                    getResolutions();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = error.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Decoder initialization failures get no separate handling.
                }
            }
            // Every error marks the source stale, so the next initializePlayer call re-prepares
            // even though the player object still exists.
            needRetrySource = true;
            // A stream that fell behind the live window restarts at once with no resume point, so
            // prepare resets to the default live position; other errors keep the position for a
            // later retry and show the controller.
            if (isBehindLiveWindow(error)) {
                clearResumePosition();
                initializePlayer();
            } else {
                updateResumePosition();
                showControls();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // While a retry is pending, each discontinuity refreshes the resume point so the retry
            // starts from the latest position.
            if (needRetrySource) {
                updateResumePosition();
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }
    };

    /**
     * Holds one of the TYPE_ constants from parseContentType; only TYPE_HLS changes behaviour here
     * (HLS source and resolution list).
     */
    private int contentType;
    private String contentUrl;
    private String imageUrl;
    private Context mContext;
    /**
     * Set when the poster's play button is tapped; onResume re-initializes the player only after
     * that.
     */
    private boolean clickPlay;

    protected MediaController mediaController;

    /**
     * Content kinds derived from the URL suffix; DASH, SmoothStreaming and other all fall through
     * to a progressive source in initializePlayer.
     */
    private static final int TYPE_DASH = 0;
    private static final int TYPE_SS = 1;
    private static final int TYPE_HLS = 2;
    private static final int TYPE_OTHER = 3;
    private ProgressBar progressBar;
    private View shutterView;
    /**
     * One of these two views is built per layout, depending on isExoMode; initViews treats either
     * being non-null as a repeat call.
     */
    private ExoPlayerView simpleExoPlayerView;
    private SurfaceView surfaceView;

    public boolean isExoMode() {
        return isExoMode;
    }

    public String getVideoUrl() {
        return contentUrl;
    }

    /**
     * Set by parseContentType, forced false for local files and forced true when the URL check
     * fails.
     */
    private boolean isExoMode = false;
    private boolean isLive = false;
    private boolean isLocal = false;
    /**
     * When true, touches no longer toggle the controller.
     */
    private boolean isWatchingLive = false;

    public void setIsWatchingLive(boolean isWatchingLive) {
        this.isWatchingLive = isWatchingLive;
    }

    /**
     * True after a URL change or a playback error; cleared only after initializePlayer calls
     * prepare.
     */
    private boolean needRetrySource;


    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;

    /**
     * Saved from the player in releasePlayer so a rebuilt player keeps the play/pause intent;
     * initOthers resets it to true.
     */
    private boolean shouldAutoPlay;
    /**
     * Resume point written by updateResumePosition; C.INDEX_UNSET and C.TIME_UNSET mean there is
     * none.
     */
    private long resumePosition;
    private int resumeWindow;
    /**
     * One-shot seek target consumed and zeroed by initializePlayer; a non-zero value also makes
     * initViews skip the poster and start at once.
     */
    private long startPosition;

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Last position written by setCurrentPosition or read by currentPosition.
     */
    private long playerPosition = 0;

    /**
     * Returns 0 until the active engine exists, so it can be called at any time, unlike
     * currentPosition.
     */
    public long getCurrentPosition() {
        if (isExoMode) {
            if (player != null) {
                return player.getCurrentPosition();
            }
        } else {
            if (surfaceView != null) {
                return ((VideoView) surfaceView).getCurrentPosition();
            }
        }
        return 0;
    }

    /**
     * The seek goes to whichever engine is active; with no engine yet only playerPosition changes.
     */
    public void setCurrentPosition(long currentPosition) {
        this.playerPosition = currentPosition;
        if (isExoMode) {
            if (player != null) {
                player.seekTo(currentPosition);
            }
        } else {
            if (surfaceView != null) {
                ((VideoView) surfaceView).seekTo(currentPosition);
            }
        }
    }

    /**
     * Unlike getCurrentPosition this has no null checks, so the active engine must already exist.
     */
    public long currentPosition() {
        if (isExoMode) {
            playerPosition = player.getCurrentPosition();
        } else {
            playerPosition = ((VideoView) surfaceView).getCurrentPosition();
        }
        return playerPosition;
    }

    /**
     * trackSelector and parametersBuilder are recreated with each new player; rendererIndex is the
     * video renderer found by getResolutions and used by changeResolution.
     */
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters selectorParameters;
    private DefaultTrackSelector.ParametersBuilder parametersBuilder;
    private TrackGroupArray lastSeenTrackGroupArray;
    private int rendererIndex;
    private AdaptiveTrackSelection.Factory videoTrackSelectionFactory;

    /**
     * The most recent manual track choice, applied through parametersBuilder.
     */
    private DefaultTrackSelector.SelectionOverride override;

    private ImageView imageView;
    private Handler mainHandler;
    private ExoBandwidthMeter bandwidthMeter;

    /**
     * Walks every renderer with tracks, and for the video one records each format as a kbps entry
     * with its group and track indices, then hands the list to the Exo view. Example: a format at
     * 2,500,000 bps becomes 2500 with its indices; one at 800 bps gives 0 by integer division and
     * is left out.
     */
    private void getResolutions() {
        // Runs only while the list is empty, so the resolution views are added once.
        if (bitrateConfigList.size() <= 0) {
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                bitrateConfigList.clear();
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {

                    TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);
                    if (rendererTrackGroups.length != 0) {
                        // getRendererType maps the renderer index to a C.TRACK_TYPE_ value.
                        int trackType = player.getRendererType(i);

                        if (trackType == C.TRACK_TYPE_VIDEO) {
                            // If several renderers report video, the last one sets rendererIndex.
                            rendererIndex = i;

                            for (int j = 0; j < rendererTrackGroups.length; j++) {
                                TrackGroup trackGroup = rendererTrackGroups.get(j);
                                for (int k = 0; k < trackGroup.length; k++) {
                                    int bitrate = trackGroup.getFormat(k).bitrate;
                                    int bitRate = bitrate / 1000;
                                    if (bitRate != 0) {
                                        bitrateConfigList.add(new ExoBitrateConfig(bitRate, j, k));
                                    }
                                }
                            }
                            try {
                                // The last entry is passed as the initial selection; if the call
                                // throws, it is repeated with index 0 and the exception is logged.
                                simpleExoPlayerView.addResolutionView(bitrateConfigList, bitrateConfigList.size() - 1);
                            } catch (Exception e) {
                                simpleExoPlayerView.addResolutionView(bitrateConfigList, 0);
                                Logger.errorWithException(e, "getAdaptiveTrackSelection %s", e);
                            }
                        }
                    }
                }
            }
        }
    }

    private List<ExoBitrateConfig> bitrateConfigList = new ArrayList<>();

    /**
     * Forces one video track by group and track index, but only when the renderer reports it as
     * fully handled; any other support level leaves the selection as it is. Parameters are rebuilt
     * from the shared builder, so the override replaces the previous one for that renderer and
     * group array.
     */
    private void changeResolution(int groupIndex, int trackIdx) {
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIdx) == RendererCapabilities.FORMAT_HANDLED) {
            override = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIdx);
            // The renderer is re-enabled along with the override, so the chosen track can play.
            parametersBuilder.setRendererDisabled(rendererIndex, false);
            parametersBuilder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), override);
            trackSelector.setParameters(parametersBuilder.build());
        }
    }

    /**
     * For a cookie string longer than ten characters, the first ten are dropped and the rest is
     * stored as the PHPSESSID value for AppConfig.apiHost, path "/", version 0; e.g. a
     * 14-character string yields a 4-character value. A new CookieManager then becomes the
     * process-wide CookieHandler, replacing any earlier one, and a bad base URL only prints a
     * stack trace.
     */
    protected void setCookie(String cookie) {
        //·---------------添加COOKIE---------------·
        try {
            if (CommonUtils.isNotEmptyText(cookie) && cookie.length() > 10) {
                String value = cookie.substring(10);
                HttpCookie httpCookie = new HttpCookie("PHPSESSID", value);
                httpCookie.setDomain(AppConfig.apiHost);
                httpCookie.setPath("/");
                httpCookie.setVersion(0);
                CookieManager cookieManager = new CookieManager();
                cookieManager.getCookieStore().add(new URI(AppConfig.baseUrl), httpCookie);//这里两个参数第一个是给cookie所属网站的路径，第二个是HttpCookie类型的，在new HttpCookie的时候，第一个参数是当前cookie的名字，第二个是当前cookie的值
                CookieHandler.setDefault(cookieManager);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the player UI. A repeat call (an engine view already exists) reuses what is there; a
     * first call clears the layout and builds controller, engine view, spinner, shutter and poster
     * in a set child order.
     */
    private void initViews(Context context) {
        if (surfaceView != null || simpleExoPlayerView != null) {
            Logger.warn("surface %s", surfaceView);
            if (surfaceView != null) {
                // A repeat call on the VideoView path only re-points it at contentUrl and starts
                // it after 200 ms.
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoView) surfaceView).setVideoPath(contentUrl);
                        ((VideoView) surfaceView).start();
                    }
                }, 200);
                return;
            } else if (getChildCount() > 1 && getChildAt(getChildCount() - 2) instanceof WebImageView) {
                ((WebImageView) getChildAt(getChildCount() - 2)).setImageUrl(imageUrl);
                return;
            } else {
                // With no URL there is nothing to play yet, so a poster and play button are shown;
                // otherwise the player is started or re-prepared.
                if (CommonUtils.isEmptyText(contentUrl)) {
                    WebImageView imageView = new WebImageView(context);
                    addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    imageView.setImageUrl(imageUrl);

                    this.imageView = new ImageView(context);
                    this.imageView.setImageResource(R.drawable.video_play);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    addView(this.imageView, params);

                    this.imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both the poster and the icon go; the player is built or re-prepared
                            // only if none exists or a retry is pending.
                            removeView(imageView);
                            removeView(VideoLayout.this.imageView);
                            if (player == null || needRetrySource) {
                                clickPlay = true;
                                initializePlayer();
                            }
                        }
                    });
                } else {
                    initializePlayer();
                }
            }
            return;
        }

        // The cookie handler is installed before any data source requests are made.
        setCookie(NetWorkManager.getCookie());

        // Also removes the zero-size SurfaceView added by the constructor.
        this.removeAllViews();
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        // A 40 dp large spinner centered in the frame.
        int size = BitmapUtil.dpToPx(40);
        LayoutParams pp = new LayoutParams(size, size);
        pp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(pp);

        // Created in both modes; it is attached to the VideoView only for non-live content, while
        // showControls and switchControls use it in either mode.
        mediaController = new MediaController(mContext);
        mediaController.setMedialControllerListener(new MediaController.MedialControllerListener() {
            @Override
            public void onFullScreenClicked() {
                if (videoListener != null) {
                    videoListener.onFullClicked(VideoLayout.this);
                }
            }

            @Override
            public void onShown() {

            }

            @Override
            public void onHidden() {

            }
        });

        if (isExoMode) {
            simpleExoPlayerView = new ExoPlayerView(context);
            if (mActivity != null) {
                simpleExoPlayerView.setActivity(mActivity);
            }
            simpleExoPlayerView.setOnButtonClickListener(new ExoPlayerView.OnButtonClickListener() {
                @Override
                public void onResolutionClick() {

                }

                @Override
                public void onFullScreenClick() {
                    if (videoListener != null) {
                        videoListener.onFullClicked(VideoLayout.this);
                    }
                }

                @Override
                public void onBitrateClick(ExoBitrateConfig config) {
                    changeResolution(config.groupIndex, config.trackIndex);
                }
            });
            simpleExoPlayerView.requestFocus();
            addView(simpleExoPlayerView);
        } else {
            // Ijk's native libraries load once per process; the profiling begun here ends in
            // releasePlayer.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            final VideoView videoView = new VideoView(context);
            // Live streams get no media controller.
            if (!isLive) {
                videoView.setMediaController(mediaController);
            }
            videoView.setMediaBufferingIndicator(progressBar);
            videoView.requestFocus();
            surfaceView = videoView;

            LayoutParams vp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            vp.gravity = Gravity.CENTER;
            addView(surfaceView, vp);

            addView(progressBar);
            // Path and start are applied 200 ms after the view is added, as on the repeat-call
            // path.
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoPath(contentUrl);
                    videoView.start();
                }
            }, 200);

        }
        // Child order after this is Exo view, black shutter, spinner, so the spinner stays above
        // the shutter until STATE_READY hides both.
        if (isExoMode) {
            shutterView = new View(context);
            shutterView.setBackgroundColor(Color.BLACK);
            LayoutParams shutterLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(shutterView, shutterLp);
            addView(progressBar);

            // Live content starts immediately; other content waits for the poster handling below.
            if (isLive) {
                initializePlayer();
            }
        }

        // A non-zero start position skips the poster and starts at once. If initializePlayer
        // already ran for live content, this second call finds a player and no pending retry and
        // does nothing.
        if (CommonUtils.isNotEmptyText(imageUrl)) {
            if (startPosition != 0) {
                initializePlayer();
            } else {
                final WebImageView imageView = new WebImageView(context);
                addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setImageUrl(imageUrl);

                this.imageView = new ImageView(context);
                this.imageView.setImageResource(R.drawable.video_play);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                addView(this.imageView, params);

                this.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeView(imageView);
                        removeView(VideoLayout.this.imageView);
                        if (player == null || needRetrySource) {
                            clickPlay = true;
                            initializePlayer();
                        }
                    }
                });
            }
        }
    }

    private int mPlaybackState;

    private void showControls() {
        if (mediaController != null) {
            mediaController.show();
        }
    }


    /**
     * Resizes the Exo view to keep the video's height/width ratio inside the frame. It acts only
     * when the frame is wider than the video and either the caller forces it or the ratios differ
     * in the first three decimals. Example: frame 1000×500, video 400×300 (ratio 0.75): 1000×0.75
     * = 750 exceeds 500, so width = 500/0.75 ≈ 666 and the view becomes 666×500, centered.
     */
    private void layoutExoPlayerView(int videoWidth, int videoHeight, boolean updateControls) {

        int frameWidth = getWidth();
        int frameHeight = getHeight();
        float widthHeightRatio = videoHeight / (float) videoWidth;
        float frameRatio = frameHeight / (float) frameWidth;
        shutterView.setVisibility(View.GONE);

        // Ratios are compared after truncating ×1000 to int, so 0.5625 and 0.5629 both give 562
        // and count as equal.
        if ((updateControls || ((int) (widthHeightRatio * 1000)) != ((int) (frameRatio * 1000))) && frameWidth > videoWidth) {
            if (frameWidth * widthHeightRatio > frameHeight) {
                if (frameHeight > videoHeight) {
                    float fitWidth = frameHeight / widthHeightRatio;
                    if (fitWidth < frameWidth) {
                        LayoutParams params = (LayoutParams) simpleExoPlayerView.getLayoutParams();
                        params.height = frameHeight;
                        params.width = (int) fitWidth;
                        params.gravity = Gravity.CENTER;
                        simpleExoPlayerView.setLayoutParams(params);
                    }
                }
            } else {
                // Here the video is wider in shape than the frame, so it takes the full width;
                // e.g. frame 1920×1200 with ratio 0.5625 becomes 1920×1080.
                LayoutParams params = (LayoutParams) simpleExoPlayerView.getLayoutParams();
                params.width = frameWidth;
                params.height = (int) (frameWidth * widthHeightRatio);
                params.gravity = Gravity.CENTER;
                simpleExoPlayerView.setLayoutParams(params);
            }
        }
    }

    /**
     * Fits the surface to the video's ratio by shrinking one side of the frame. Example: a
     * 1080×1920 frame (ratio ≈1.78) with a 16:9 video (0.5625): frameRatio is larger, so height
     * becomes 1080×0.5625 = 607 and the surface is 1080×607.
     */
    private void layoutSurfaceView(int videoWidth, int videoHeight, boolean updateControls) {
        int frameWidth = getWidth();
        int frameHeight = getHeight();
        float widthHeightRatio = videoHeight / (float) videoWidth;
        float frameRatio = frameHeight / (float) frameWidth;
        shutterView.setVisibility(View.GONE);
        if (updateControls
                || (int) (widthHeightRatio * 1000) != (int) (frameRatio * 1000)) {

            if (frameRatio > widthHeightRatio) {
                frameHeight = (int) (frameWidth * widthHeightRatio);
            } else {
                frameWidth = (int) (frameHeight / widthHeightRatio);
            }
            LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
            params.width = frameWidth;
            params.height = frameHeight;
            surfaceView.setLayoutParams(params);
            return;
        }

    }

    /**
     * In Exo mode it forces a relayout using the Exo view's current size as the video size, then
     * tells the view the new orientation; the Ijk view is asked to redo its own layout instead.
     */
    public void refreshSurfaceViewSize(int orientation) {
        if (isExoMode) {
            layoutExoPlayerView(simpleExoPlayerView.getWidth(), simpleExoPlayerView.getHeight(), true);
            simpleExoPlayerView.changeOrientation(orientation);
        } else {
            if (surfaceView != null) {
                ((VideoView) surfaceView).setVideoLayout(1);
            }
        }
    }

    /**
     * rtmp, rtsp and anything ending in "flv" go to Ijk and return before contentType changes;
     * every other URL, empty ones included, selects Exo with a type chosen by suffix. Example:
     * ".../a.m3u8" gives TYPE_HLS, while ".../a.m3u8?t=1" gives TYPE_OTHER, since only the exact
     * ending is checked.
     */
    private void parseContentType(String contentUrl) {
        if (CommonUtils.isNotEmptyText(contentUrl)) {
            if (contentUrl.startsWith("rtmp") || contentUrl.startsWith("rtsp") || contentUrl.endsWith("flv")) {
                isExoMode = false;
                return;
            } else if (contentUrl.endsWith(".m3u8")) {
                contentType = TYPE_HLS;
            } else if (contentUrl.endsWith(".ism")) {
                contentType = TYPE_SS;
            } else if (contentUrl.endsWith(".mpd")) {
                contentType = TYPE_DASH;
            } else {
                contentType = TYPE_OTHER;
            }
        }
        isExoMode = true;
    }

    public VideoLayout(Context context) {
        this(context, null);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.setBackgroundColor(Color.BLACK);
        // A zero-size SurfaceView is the only child until the first initViews clears the layout.
        this.addView(new SurfaceView(context), new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * On API 24 and above the Exo player is released here; on 23 and below onPause has already
     * released it. The controller's anchor is released in either mode.
     */
    public void onDestroy() {
        if (isExoMode) {
            if (Util.SDK_INT > 23) {
                releasePlayer();
            }
        }
        if (mediaController != null)
            mediaController.releaseAnchorView();
    }

    /**
     * url must be non-null, since equals is called on it. Only a different URL marks the source
     * for re-preparing; local files go straight to Ijk without the URL check or initOthers.
     */
    public void setVideoUrl(final String url, final String imageUrl, boolean isLive, final boolean isLocal) {
        onDestroy();
        this.isLive = isLive;
        this.isLocal = isLocal;
        if (!url.equals(contentUrl)) {
            contentUrl = url;
            needRetrySource = true;
        }
        this.imageUrl = imageUrl;
        if (isLocal) {
            isExoMode = false;
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    initViews(getContext());
                }
            });
            return;
        }

        parseContentType(contentUrl);
        UrlChecker.check(contentUrl, new UrlChecker.CheckCallback() {
            @Override
            public void onCheck(boolean success, Object data) {
                // A successful check may supply a replacement URL; a failed one forces Exo mode
                // before the views are built.
                if (success) {
                    if (data != null) {
                        contentUrl = (String) data;
                    }
                } else {
                    isExoMode = true;
                }
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        initViews(getContext());
                    }
                });
            }
        });


        // Uses isExoMode as parseContentType left it, unless the check callback has already run
        // and changed it.
        if (isExoMode) {
            initOthers();
        }

    }

    /**
     * Resets autoplay and the resume point, creates the bandwidth meter once, and builds the data
     * source factory through the Application, which needs mActivity. The Handler binds to the
     * calling thread's Looper.
     */
    private void initOthers() {
        shouldAutoPlay = true;
        clearResumePosition();
        if (bandwidthMeter == null) {
            bandwidthMeter = new ExoBandwidthMeter();
        }

        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();

    }

    /**
     * The play/pause intent and resume point are saved before release, and player and
     * trackSelector are nulled so the next initializePlayer builds a fresh player; exceptions are
     * only printed.
     */
    private void releasePlayer() {
        if (isExoMode) {
            try {
                if (player != null) {
                    shouldAutoPlay = player.getPlayWhenReady();
                    updateResumePosition();
                    player.stop();
                    player.release();
                    player = null;
                    trackSelector = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For Ijk, release means pausing the view and ending the native profiling started in
            // initViews.
            if (surfaceView != null && surfaceView instanceof VideoView) {
                ((VideoView) surfaceView).pause();
                IjkMediaPlayer.native_profileEnd();
            }
        }
    }

    /**
     * With these unset, initializePlayer skips the resume seek and lets prepare reset the
     * position.
     */
    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Needs a live player. A non-seekable window stores TIME_UNSET, and a negative position is
     * stored as 0.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    /**
     * On API 23 and below the Exo player is released here, so player is null and the pause call is
     * skipped; later versions only pause.
     */
    public void onPause() {
        if (isExoMode) {
            if (Util.SDK_INT <= 23) {
                releasePlayer();
            }
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } else {
            if (surfaceView != null) {
                ((VideoView) surfaceView).pause();
            }
        }
    }

    private void switchControls() {
        if (mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
    }

    /**
     * Must be called before the Exo player or data sources are built; an already created Exo view
     * gets the activity too.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setActivity(activity);
        }
    }

    /**
     * Replays from the start in Exo mode, showing shutter and spinner until the next READY hides
     * them; initViews must have run so both views exist.
     */
    public void doResume() {
        if (isExoMode) {
            shutterView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
        }
    }


    /**
     * Does nothing after playback ended. The player is rebuilt only after a poster tap, on API 23
     * and below or when none exists. If the controller reports playing, doPauseResume toggles it.
     */
    public void onResume() {
        if (isExoMode) {
            if (mPlaybackState != Player.STATE_ENDED) {
                if (clickPlay) {
                    if (Util.SDK_INT <= 23 || player == null) {
                        initializePlayer();
                    }
                }
                if (player != null) {
                    player.setPlayWhenReady(true);
                }

                if (mediaController != null && mediaController.isPlaying()) {
                    mediaController.doPauseResume();
                }
            }
        } else {
            if (surfaceView != null) {
                ((VideoView) surfaceView).resume();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each press toggles the controller unless a live stream is being watched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isWatchingLive) {
                switchControls();
            }
        }
        return super.onTouchEvent(event);
    }


    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

    }

    /**
     * Passes the shared bandwidth meter, or null, to the Application's factory; mActivity must be
     * set.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        ExoBandwidthMeter bandwidthMeter = useBandwidthMeter ? this.bandwidthMeter : null;
        return ((VideoHomeApplication) mActivity.getApplication()).createDataSourceFactory(bandwidthMeter, false);
    }

    /**
     * HTTP-only counterpart of buildDataSourceFactory, using the same meter choice.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        ExoBandwidthMeter bandwidthMeter = useBandwidthMeter ? this.bandwidthMeter : null;
        return ((VideoHomeApplication) mActivity.getApplication()).createHttpDataSourceFactory(bandwidthMeter);
    }

    /**
     * Builds the ExoPlayer once, then prepares a source whenever the player is new or a retry is
     * pending. ExoVideoConfig turns contentUrl into an action plus one URI or a URI list.
     * Returning early for an unknown action, or when a storage permission request is made, leaves
     * needRetrySource true so a later call tries again.
     */
    private void initializePlayer() {
        ExoVideoConfig config = new ExoVideoConfig(contentUrl);

        if (bandwidthMeter == null) {
            bandwidthMeter = new ExoBandwidthMeter();
        }

        boolean shouldInit = player == null;
        if (shouldInit) {
            // Extension renderers are enabled only when the Application reports support.
            @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode =
                    ((VideoHomeApplication) mActivity.getApplication()).isSupported()
                            ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                            : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            SimpleExoPlayer.Builder builder

                    = new SimpleExoPlayer.Builder(getContext(),
                    new DefaultRenderersFactory(mActivity)
                            .setExtensionRendererMode(extensionRendererMode));

            videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            trackSelector =
                    new DefaultTrackSelector(getContext(), videoTrackSelectionFactory);

            // A fresh builder per player, so overrides from changeResolution start over with each
            // new player.
            parametersBuilder = new DefaultTrackSelector.ParametersBuilder(getContext());

            player = builder.setTrackSelector(trackSelector).build();
            player.addListener(mEventListener);
            simpleExoPlayerView.setPlayer(player);
            // Applies the autoplay intent saved by releasePlayer or reset by initOthers.
            player.setPlayWhenReady(shouldAutoPlay);

        }
        Log.d("sloth", "needRetrySource " + needRetrySource);
        if (shouldInit || needRetrySource) {
            String action = config.action;
            Uri[] uris;
            // One URI for the single-item action, a parsed list for the list action.
            if ("com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
                uris = new Uri[]{config.uri};
            } else if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)) {
                uris = new Uri[config.Uris.length];
                for (int i = 0; i < config.Uris.length; i++) {
                    uris[i] = Uri.parse(config.Uris[i]);
                }
            } else {
                return;
            }
            // Util returns true when it had to ask for storage permission, and preparing is
            // skipped until it is granted.
            if (!Util.maybeRequestReadExternalStoragePermission(mActivity, uris)) {
                MediaSource[] mediaSources = new MediaSource[uris.length];
                ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(mediaDataSourceFactory);
                for (int i = 0; i < uris.length; i++) {
                    // An HLS manifest needs its own source, as in CinemaPlayerLayout.
                    mediaSources[i] = contentType == TYPE_HLS
                            ? new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uris[i]))
                            : mediaSourceFactory.createMediaSource(MediaItem.fromUri(uris[i]));
                }
                // One URI is played directly; several are chained into a single timeline.
                MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                        : new ConcatenatingMediaSource(mediaSources);
                // A resume point wins: seek there and keep that position when preparing; without
                // one prepare resets the position.
                boolean haveStartPosition = resumeWindow != C.INDEX_UNSET;
                if (haveStartPosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }
                // The requested start position is applied once and then cleared, so later
                // re-preparations do not jump back to it.
                if (startPosition != 0) {
                    if (player.getCurrentPosition() != startPosition) {
                        player.seekTo(startPosition);
                    }
                    startPosition = 0;
                }
                player.prepare(mediaSource, !haveStartPosition, false);
                needRetrySource = false;
            }
        }
    }

    /**
     * True only for source errors whose cause chain contains a BehindLiveWindowException, at any
     * depth.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

}
