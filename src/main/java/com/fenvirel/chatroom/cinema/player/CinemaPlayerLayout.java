/*
 * Hosts an ExoPlayer video view with a centered loading spinner, builds the player and its media
 * source from a URL, and exposes play, pause, seek, speed, volume and bitrate controls.
 * setActivity must run first, because it builds the child views and the network data source
 * factory that open() and preparePlayer() depend on. open() rewrites the URL, releases any current
 * player, classifies the stream from the URL text, and calls preparePlayer(), which creates a
 * fresh player and an HLS or progressive source. The shared player listener reports state to the
 * CinemaPlayerListener, hides the spinner when playback is ready, collects HLS video bitrates for
 * the view, and either re-prepares or saves the position on errors. The resume window and
 * position, the start position and the needsNewSource flag carry state between release(), errors
 * and the next prepare.
 */
package com.fenvirel.chatroom.cinema.player;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.web.NetWorkManager;
import com.fenvirel.videoplayer.newexoplayer.ExoBandwidthMeter;
import com.fenvirel.videoplayer.newexoplayer.ExoBitrateConfig;
import com.fenvirel.videoplayer.newexoplayer.ExoVideoConfig;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.UrlChecker;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class CinemaPlayerLayout extends FrameLayout {
    private static final ExoTrackSelection.Factory EMPTY_FACTORY = new RandomTrackSelection.Factory();

    private Context context;
    private Activity activity;
    private CinemaPlayerView videoView;
    private ProgressBar progressBar;
    private ExoBandwidthMeter bandwidthMeter;
    /**
     * Stream kind set by detectStreamType: 3 for RTMP/RTSP or unrecognised URLs, 2 for HLS, 1 for
     * .ism and 0 for .mpd; preparePlayer picks the media source factory from it.
     */
    private int streamType;
    private SimpleExoPlayer player;

    // Video source
    private DataSource.Factory mediaDataSourceFactory;
    private String videoUrl;
    private String fullUrl;

    private CinemaPlayerListener listener;

    // Track groups
    private TrackGroupArray lastTrackGroups;
    private AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.ParametersBuilder trackSelectorParametersBuilder;
    private DefaultTrackSelector.SelectionOverride selectionOverride;
    /**
     * Desired play-when-ready state: it is applied when a new player is built and is refreshed
     * from the player in release().
     */
    private boolean playWhenReady;
    /**
     * Window index and position stored by saveResumePosition; C.INDEX_UNSET and C.TIME_UNSET mean
     * nothing is saved.
     */
    private int resumeWindow;
    private long resumePosition;
    private int videoRendererIndex;
    /**
     * Holds ExoBitrateConfig entries for the video tracks; getResolutions fills it once and hands
     * it to the view.
     */
    private List bitrateConfigs = new ArrayList<>();
    /**
     * Set when the URL changes or playback fails, so the next preparePlayer builds a source; it is
     * cleared only after a prepare actually runs.
     */
    private boolean needsNewSource;
    /**
     * One-shot start offset in milliseconds, consumed and reset to zero by the next preparePlayer
     * that prepares a source.
     */
    private long startPosition;


    public boolean isFullScreen() {
        if (videoView == null) return false;
        return videoView.isFullScreen();
    }

    public void destroy() {
        release();
    }

    private void detectStreamType(String url) {
        if (!CommonUtils.isNotEmptyText(url)) return;
        String urlString = url.toLowerCase();
        if (urlString.contains("rtmp") || urlString.contains("rtsp")) {
            streamType = 3;
        } else if (urlString.contains(".m3u8") || urlString.contains("/m3u8?") || urlString.contains("m3u8")) {
            streamType = 2;
        } else if (urlString.contains(".ism")) {
            streamType = 1;
        } else if (urlString.contains(".mpd")) {
            streamType = 0;
        } else {
            streamType = 3;
        }
    }

    /**
     * Builds the player only when none exists, then builds and prepares a source only if the
     * player is new or needsNewSource is set. A player that is kept across calls with no new
     * source pending is left untouched.
     */
    private void preparePlayer() {
        ExoVideoConfig config = new ExoVideoConfig(videoUrl);
        boolean needsNewPlayer = player == null;
        if (needsNewPlayer) {
            // Extension renderer mode 1 turns extension decoders on and 0 leaves them off,
            // depending on the application's isSupported() result.
            int extensionRenderModel = ((VideoHomeApplication) activity.getApplication()).isSupported() ? 1 : 0;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
            renderersFactory.setExtensionRendererMode(extensionRenderModel);
            adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(getContext(), adaptiveTrackSelectionFactory);
            trackSelectorParametersBuilder = new DefaultTrackSelector.ParametersBuilder(getContext());
            player = new SimpleExoPlayer.Builder(getContext(), renderersFactory).setTrackSelector(trackSelector).build();
            player.addListener(playerEventListener);
            videoView.setPlayer(player);
            // The stored flag decides whether the new player starts playing as soon as it is
            // ready.
            player.setPlayWhenReady(playWhenReady);
        }

        if (needsNewPlayer || needsNewSource) {
            // This string is only matched against config.action. Any other
            // action returns without preparing, leaving needsNewSource set.
            String viewAction = "com.google.android.exoplayer.demo.action.VIEW";

            String action = config.action;
            Uri[] uris;
            if (viewAction.equals(action)) {
                uris = new Uri[]{config.uri};
            } else {
                if (!"com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)) {
                    return;
                }

                String[] uriStrings = config.Uris;
                uris = new Uri[uriStrings.length];
                for (int i = 0; i < uriStrings.length; ++i) {
                    uris[i] = Uri.parse(uriStrings[i]);
                }
            }

            // Util.maybeRequestReadExternalStoragePermission returns true when it had to ask for
            // storage permission. Preparation is then skipped and needsNewSource stays set, so a
            // later call can retry.
            if (!Util.maybeRequestReadExternalStoragePermission(activity, uris)) {
                MediaSource[] mediaSources = new MediaSource[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    Uri uri = uris[i];
                    // HLS URLs use the shared network data source factory; type 3 picks a content,
                    // file or network data source from the URI scheme.
                    if (streamType == 2) {
                        mediaSources[i] =  new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                    } else if (streamType == 3) {
                        DataSource.Factory uriDataSourceFactory = createDataSourceFactory(uri);
                        // This is the MediaSource representing the media to be played.
                        mediaSources[i] = new ProgressiveMediaSource.Factory(uriDataSourceFactory)
                                .createMediaSource(MediaItem.fromUri(uri));
                    }
                }
                // Several URIs from a list action are played back to back through one
                // concatenating source.
                MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
                // resumeWindow == C.INDEX_UNSET means no saved position; see clearResumePosition().
                boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
                if (haveResumePosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }
                // A start position overrides the resume seek and is used only once. It counts as a
                // resume point, so prepare keeps the seek.
                if (startPosition != 0) {
                    if (player.getCurrentPosition() != startPosition) {
                        player.seekTo(startPosition);
                    }
                    startPosition = 0;
                    haveResumePosition = true;
                }
                // The position is reset only when no resume point or start position exists, so the
                // seekTo above survives prepare.
                player.prepare(mediaSource, !haveResumePosition, false);
                needsNewSource = false;
            }
        }
    }

    /**
     * One listener is added to every player that preparePlayer creates; it keeps the layout's
     * state in step with playback.
     */
    private Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // The saved position is updated on a discontinuity only after an error has flagged a
            // new source, so the re-prepare resumes from the latest point.
            if (needsNewSource) {
                saveResumePosition();
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (trackGroups != lastTrackGroups) {
                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The raw ExoPlayer state is forwarded before any other handling, including for
            // STATE_ENDED.
            if (listener != null) {
                listener.onPlaybackStateChanged(playbackState);
            }
            if (playbackState == Player.STATE_ENDED) {
                onPlaybackEnded();
                return;
            }
            if (playbackState == Player.STATE_READY) {
                progressBar.setVisibility(View.GONE);
                // Bitrate options are gathered only for HLS, at READY, when the tracks are mapped.
                if (streamType == 2) {
                    getResolutions();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Flagging a new source forces the next preparePlayer to rebuild the media source on
            // the existing player.
            needsNewSource = true;
            // Falling behind a live window drops the saved position and re-prepares at once, so
            // prepare resets to the source's default position. Other errors keep the position for
            // a later retry and end playback.
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                preparePlayer();
            } else {
                saveResumePosition();
                onPlaybackEnded();
            }
        }
    };

    /**
     * Only source errors qualify; the cause chain is walked until a BehindLiveWindowException is
     * found or the chain ends.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e){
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

    /**
     * Reflects the play-when-ready intent, so it is also true while the player is buffering.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Hook called on STATE_ENDED and on errors that are not live-window errors; it is empty here
     * so subclasses can override it.
     */
    public void onPlaybackEnded() {
    }

    /**
     * With no player, the flag is stored so that the next player created starts paused.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        } else {
            playWhenReady = false;
        }
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public boolean hasPlayer() {
        return player != null;
    }

    /**
     * Records play-when-ready and the position before the player is released, so a later prepare
     * can resume. Exceptions are printed and swallowed. trackSelector is nulled along with the
     * player and is recreated by the next preparePlayer.
     */
    public void release() {
        try {
            if (player != null) {
                playWhenReady = player.getPlayWhenReady();
                saveResumePosition();
                player.stop();
                player.release();
                player = null;
                videoView.cancelControllerUpdates();
                trackSelector = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-null player. A non-seekable window stores C.TIME_UNSET, which seekTo treats as
     * the window's default position, and negative positions are clamped to 0.
     */
    private void saveResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable()
                ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN triggers the onTouched hook; the event still goes on to FrameLayout's
        // own handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onTouched();
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Empty hook for subclasses, called at the start of each touch.
     */
    public void onTouched() {
    }

    public void setControlsEnabled(boolean enabled, boolean landscape) {
        if (videoView != null) {
            videoView.setControllerOptions(enabled, landscape);
        }
    }
    /**
     * Start video play
     */
    public void open(String videoUrl, String fullUrl, boolean play) {

        // Requires setActivity to have run first. The URL is rewritten before the comparison
        // below, so needsNewSource reflects a change in the rewritten URL.
        String newUrl = UrlDomainManager.getInstance().rewriteUrl(videoUrl);

        // stop current player
        this.release();

        // release() above always nulls the player, so preparePlayer below builds a new player and
        // a new source whether or not the URL changed.
        if (!newUrl.equals(this.videoUrl)) {
            this.videoUrl = newUrl;
            needsNewSource = true;
        }
        this.fullUrl = fullUrl;

        detectStreamType(this.videoUrl);
        // The check result is not inspected. The callback applies the playWhenReady field to the
        // view's player on a worker thread and reads the field whenever the callback runs, which
        // may be before or after the assignment below.
        UrlChecker.check(this.videoUrl, new UrlChecker.CheckCallback() {
            @Override
            public void onCheck(boolean valid, Object target) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        videoView.getPlayer().setPlayWhenReady(playWhenReady);
                    }
                });
            }
        });

        playWhenReady = play;

        // Start Player
        clearResumePosition();
        preparePlayer();
    }

    public Bitmap getCurrentBitmap() {
        if (videoView != null) {
            return videoView.getCurrentBitmap();
        }
        return null;
    }

    public long getCurrentPosition() {
        if (player == null) return 0;
        return player.getCurrentPosition();
    }

    /**
     * Returns 0 when no player exists, a value that no valid playback speed takes.
     */
    public float getSpeed() {
        if (player == null) return 0.0f;
        return player.getPlaybackParameters().speed;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Must be called before open(), because it builds the child views and the data source factory
     * used for network URIs. Calling it again replaces the views.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        setupViews(getContext());
        bandwidthMeter = new ExoBandwidthMeter();
        VideoHomeApplication application = (VideoHomeApplication) activity.getApplication();
        mediaDataSourceFactory = application.createDataSourceFactory(bandwidthMeter, false);
    }

    /**
     * Starts black with a zero-size SurfaceView, which setupViews later removes along with any
     * other child.
     */
    public CinemaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.BLACK);
        addView(new SurfaceView(context), new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * Installs the session cookie, then replaces all children. The progress bar is added after the
     * video view so that it draws on top.
     */
    private void setupViews(Context context) {
        setCookie(NetWorkManager.getCookie());
        removeAllViews();
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        int progressBarSize = BitmapUtil.dpToPx(40);
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(progressBarSize, progressBarSize);
        progressLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressLayoutParams);

        videoView = new CinemaPlayerView(context);
        videoView.setActivity(activity);
        // A listener set earlier is passed on here; setListener forwards any listener set later.
        if (listener != null) {
            videoView.setListener(listener);
        }
        videoView.requestFocus();

        addView(videoView);
        addView(progressBar);
    }

    public void setListener(CinemaPlayerListener listener) {
        this.listener = listener;
        if (videoView != null) {
            videoView.setListener(listener);
        }
    }

    /**
     * Passes the video view's current size as the video size with changeHeight true, so the resize
     * always runs before the controls mode is set.
     */
    public void setResizeMode(int mode) {
        adjustVideoSize(videoView.getWidth(), videoView.getHeight(), true);
        videoView.setControlsMode(mode);
    }

    public void setSpeed(float speed) {
        if (player != null) {
            // Pitch is set equal to speed, so the audio shifts in pitch as well as tempo.
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, speed);
            player.setPlaybackParameters(playbackParameters);
        }
    }

    /**
     * Fits the video view to the layout using rate = height / width, and changes nothing unless
     * the layout is wider than the video. Example: a 1080x1920 layout with a 640x360 video gives
     * rate 0.5625; 0.5625 × 1080 = 607.5 is not above 1920, so the view becomes 1080 wide by 607
     * high, centered.
     */
    private void adjustVideoSize(int mVideoWidth, int mVideoHeight, boolean changeHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        float rate = (float)mVideoHeight / (float)mVideoWidth;
        float targetHeight = viewHeight;
        float targetWidth = viewWidth;
        // Both ratios are truncated to thousandths, so 0.5625 becomes 562. When the video and
        // layout ratios match at that precision and changeHeight is false, nothing changes.
        float videoRate = (int)(rate * 1000);
        float wallRate = (int)((targetHeight / targetWidth) * 1000);
        if (changeHeight || (int)videoRate != (int)wallRate) {
            if (viewWidth > mVideoWidth) {
                // Taller-than-layout case: for a 1920x1080 layout and a 400x400 video, rate 1 ×
                // 1920 exceeds 1080, so the height fills 1080 and the width becomes 1080 / 1 =
                // 1080, centered. This applies only if the layout is also taller than the video.
                if (rate * targetWidth > targetHeight) {
                    if (viewHeight > mVideoHeight) {
                        float ratio = targetHeight / rate;
                        if (ratio < targetWidth) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                            params.height = viewHeight;
                            params.width = (int)ratio;
                            params.gravity = android.view.Gravity.CENTER;
                            videoView.setLayoutParams(params);
                        }
                    }
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoView.getLayoutParams();
                    params.width = viewWidth;
                    params.height = (int)(viewWidth * rate);
                    params.gravity = android.view.Gravity.CENTER;
                    videoView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * The group and track indices refer to the video renderer recorded by getResolutions, as
     * stored in ExoBitrateConfig. A track without FORMAT_HANDLED support leaves the selection
     * unchanged. Otherwise the override re-enables the renderer and pins the selector to that
     * single track.
     */
    public void applySelectionOverride(int groupIndex, int trackIndex) {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        int format = trackInfo.getTrackSupport(videoRendererIndex, groupIndex, trackIndex);
        if (format == C.FORMAT_HANDLED) {
            selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
            trackSelectorParametersBuilder.setRendererDisabled(videoRendererIndex, false);
            trackSelectorParametersBuilder.setSelectionOverride(videoRendererIndex, trackInfo.getTrackGroups(videoRendererIndex), selectionOverride);
            trackSelector.setParameters(trackSelectorParametersBuilder.build());
        }
    }

    /**
     * Runs once per layout: after the list is filled, later READY states return at once. It needs
     * mapped track info, so it does nothing before the tracks are known.
     */
    private void getResolutions() {
        if (bitrateConfigs.size() > 0) return;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;
        bitrateConfigs.clear();
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            if (trackGroups.length == 0) {
                continue;
            }
            // Only video renderers contribute. videoRendererIndex ends up as the last video
            // renderer with tracks, and applySelectionOverride later targets it.
            int trackType = player.getRendererType(rendererIndex);
            if (trackType == C.TRACK_TYPE_VIDEO) {
                videoRendererIndex = rendererIndex;
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup trackGroup = trackGroups.get(groupIndex);
                    for (int i = 0; i < trackGroup.length; i++) {
                        Format format = trackGroup.getFormat(i);
                        int bitrate = format.bitrate;
                        // Bitrates are stored in kbps, so 2500000 becomes 2500. Anything under
                        // 1000 bps, including Format.NO_VALUE (-1), divides to 0 and is skipped.
                        if (bitrate/1000 != 0) {
                            ExoBitrateConfig exoBitrateConfig = new ExoBitrateConfig(bitrate/1000, groupIndex, i);
                            bitrateConfigs.add(exoBitrateConfig);
                        }
                    }
                }
                try {
                    // The last index is passed as the initial selection; if the view throws, index
                    // 0 is used instead.
                    videoView.setBitrateOptions(bitrateConfigs, bitrateConfigs.size() - 1);
                } catch (Exception e) {
                    videoView.setBitrateOptions(bitrateConfigs, 0);
                }
            }
        }
    }

    public void setVolume(float volume) {
        try {
            if (player != null) {
                player.setVolume(volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a data source by URI scheme: content URIs are read through the content resolver and
     * file URIs are read directly. Anything else goes through the application's network factory
     * with the bandwidth meter.
     */
    private DataSource.Factory createDataSourceFactory(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            return new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new ContentDataSource(context);
                }
            };
        } else if ("file".equals(uri.getScheme())) {
            return new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new FileDataSource();
                }
            };
        } else {
            return mediaDataSourceFactory;
        }
    }

    /**
     * Only strings longer than ten characters are used. The first ten characters are dropped and
     * the rest becomes the PHPSESSID value, which is stored for AppConfig.baseUrl in a new
     * CookieManager that replaces the process-wide default CookieHandler. A malformed base URL is
     * printed and ignored.
     */
    protected void setCookie(String cookieStr) {
        try {
            if (CommonUtils.isNotEmptyText(cookieStr) && cookieStr.length() > 10) {
                String cookieVal = cookieStr.substring(10);
                HttpCookie httpCookie = new HttpCookie("PHPSESSID", cookieVal);
                httpCookie.setDomain(AppConfig.apiHost);
                httpCookie.setPath("/");
                httpCookie.setVersion(0);

                CookieManager cookieManager = new CookieManager();
                cookieManager.getCookieStore().add(new URI(AppConfig.baseUrl), httpCookie);
                CookieHandler.setDefault(cookieManager);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect at the next source preparation, not immediately; setCurrentPosition seeks a
     * running player instead.
     */
    public void setStartPosition(long position) {
        startPosition = position;
    }

    /**
     * Does nothing without a player; otherwise it seeks within the current window.
     */
    public void setCurrentPosition(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }
}
