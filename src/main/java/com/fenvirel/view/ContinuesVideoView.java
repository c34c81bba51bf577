/*
 * Plays an ordered list of videos back to back in one ExoPlayer, with a single seek bar that spans
 * the summed durations, time labels, and a centred play icon. setVideos stores the list and
 * durations, sizes the player view for each video, then prepares one media source per video,
 * concatenated when there are several. While playing, a Timer task reads the position inside the
 * current video and toTotalPosition turns it into a seek-bar value. Dragging works the other way:
 * findVideoPosition splits a seek-bar value into a video index and an offset, and the player seeks
 * there. currentVideoIndex, the per-video durations and the ready flag are shared by all these
 * paths. setVideos (or playVideos) must run before the play, pause or tap handlers are used,
 * because it stores the activity and creates the player.
 */
package com.fenvirel.view;




import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.synchfun.R;
import com.fenvirel.videoplayer.newexoplayer.ExoBandwidthMeter;
import com.fenvirel.videoplayer.newexoplayer.ExoPlayerView;


import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.FileSelectUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.TimeFormat;
import app.util2.VideoEditor;

public class ContinuesVideoView extends FrameLayout {
    private Context context;
    private ExoPlayerView playerView;
    private DefaultTrackSelector trackSelector;
    private AdaptiveTrackSelection.Factory trackSelectionFactory;
    private DataSource.Factory dataSourceFactory;
    private Handler handler;
    private ExoBandwidthMeter bandwidthMeter;
    /**
     * Set by setVideos and by player errors; preparePlayer only rebuilds the media sources when
     * this is true or the player has just been created.
     */
    private boolean needsPrepare;
    private Activity activity;
    private SimpleExoPlayer player;
    /**
     * True once every timeline window has reported a known duration, so onTimelineChanged stops
     * rechecking. It is cleared whenever the media is prepared again.
     */
    private boolean timelineResolved;
    /**
     * Holds EditorSimpleVideo items in playback order, so position i matches player window i.
     * Their durations are overwritten when the real lengths become known.
     */
    private List videos = new ArrayList();
    /**
     * Index of the video whose window is playing. It is kept in step by onPositionDiscontinuity,
     * seek-bar drags and seekToTotalPosition, and it drives both toTotalPosition and
     * applyVideoSize.
     */
    private int currentVideoIndex;
    private int totalDuration; //视频总有效时长，毫秒
    /**
     * Last state seen by onPlaybackStateChanged, so repeated reports of the same state are
     * ignored.
     */
    private int playbackState;
    private int videoCount;
    private SeekBar seekBar;
    private PlayingStateListener playingStateListener; //播放状态监听
    private ModifyListener modifyListener; //时长修正回调接口
    private MoveListener moveListener; //移动回调接口
    private TextView positionText; //进度
    private TextView durationText; //总时长
    private ImageView playIcon; //播放按钮
    /**
     * Holds Pair<Integer, Integer> width and height in pixels, one per video index. applyVideoSize
     * uses it only when its size equals the video count.
     */
    private List dimensions = new ArrayList(); //每个视频宽高
    private final int maxSize = ScreenInfo.maxVideoSize;
    /**
     * Starting square size of the player view, before applyVideoSize resizes it for a video.
     */
    private final int viewSize = maxSize;
    /**
     * Saved window and position, set by savePlaybackPosition and cleared by resetPlaybackPosition.
     * -1 means nothing is saved.
     */
    private int savedWindowIndex;
    private long savedPosition;
    private MediaSource mediaSource; //自定义合并传入视频数据源
    private MediaSource[] mediaSources; //实际视频数据源集合
    private boolean ready; //是否初始化完成标识
    private Timer progressTimer; //定时器
    private TimerTask progressTask; //定时任务
    private int lastProgress = -1; //上一次进度
    private boolean wasPlayingBeforeDrag; //初始是否为播放状态
    /**
     * Milliseconds between progress updates. It is read each time startProgressTimer schedules a
     * task.
     */
    private int timerPeriod = 300; //更新频度
    private long lastSeekTime = 0; //上次拖动定位时间

    public ContinuesVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the child views in stacking order: the player view centred at viewSize, the seek bar
     * at the bottom, two time labels above it and a play icon on top, which starts hidden. The tap
     * and seek handlers all dereference player, so they assume setVideos has already created it.
     */
    public ContinuesVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        playerView = new ExoPlayerView(context);
        playerView.setMonitor(true, true);
        // A double tap always pauses. A single tap toggles on playWhenReady, starting the timer
        // before playback and stopping it on pause.
        playerView.setOnTapListener(new ExoPlayerView.OnTapListener() {
            @Override
            public void onDoubleTap() {
                player.setPlayWhenReady(false);
                stopProgressTimer();
                playIcon.setVisibility(VISIBLE);
                if (playingStateListener != null) {
                    playingStateListener.onPause();
                }
            }

            @Override
            public void onSingleTap() {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                    stopProgressTimer();
                    playIcon.setVisibility(VISIBLE);
                    if (playingStateListener != null) {
                        playingStateListener.onPause();
                    }
                } else {
                    startProgressTimer();
                    player.setPlayWhenReady(true);
                    playIcon.setVisibility(GONE);
                    if (playingStateListener != null) {
                        playingStateListener.onStart();
                    }
                }
            }
        });
        playerView.setUseController(false);
        if (this.context instanceof Activity) {
            playerView.setActivity((Activity) this.context);
        }
        playerView.requestFocus();
        LayoutParams videoPlayerLP = new LayoutParams(viewSize, viewSize);
        videoPlayerLP.gravity = Gravity.CENTER;
        playerView.setLayoutParams(videoPlayerLP);
        addView(playerView);

        seekBar = new SeekBar(this.context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before the player first reaches STATE_READY, progress changes are ignored
                // entirely, including the timer's own updates.
                if (!ready) {
                    return;
                }
                // The left label is refreshed only when the whole second changes. For example,
                // 1999 to 2100 updates it but 2100 to 2900 does not. lastProgress starts at -1,
                // and -1/1000 is 0 in Java, so values under 1000 leave the initial 00:00 as it is.
                if (progress / 1000 != lastProgress / 1000) {
                    setTextLeft(progress);
                    lastProgress = progress;
                }
                // Changes made by setProgress (the timer, updateProgressBar, seekToTotalPosition)
                // arrive with fromUser false. They reach onMove only while callOnMoving is set.
                if (!fromUser && callOnMoving) {
                    Pair p = findVideoPosition(progress);
                    int videoIndex = ((Integer) p.second).intValue();
                    int pp = ((Integer) p.first).intValue();
                    if (moveListener != null) {
                        moveListener.onMove(progress, pp, videoIndex, fromUser);
                    }
                }
                // While dragging, the player view is resized as soon as the thumb crosses into
                // another video. That happens even when the seek itself is throttled below.
                if (fromUser) {
                    Pair p = findVideoPosition(progress);
                    int videoIndex = ((Integer) p.second).intValue();
                    int pp = ((Integer) p.first).intValue();
                    if (videoIndex != currentVideoIndex) {
                        currentVideoIndex = videoIndex;
                        applyVideoSize();
                        Logger.info("ContinuesVideoView: video index change to %d when drag timeBar", currentVideoIndex);
                    }
                    long currentTime = System.currentTimeMillis();
                    // Seeks are throttled to at most one per 100 ms. onStartTrackingTouch resets
                    // lastSeekTime to 0, so the first move of each drag seeks at once.
                    if (currentTime - lastSeekTime > 100 && ready) {
                        lastSeekTime = currentTime;
                        player.seekTo(currentVideoIndex, pp);
                        if (moveListener != null) {
                            moveListener.onMove(progress, pp, videoIndex, fromUser);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 记录是否为播放状态，后面停止拖动后可以根据这个状态重新播放
                if (ready && player.getPlayWhenReady()) {
                    // pausePlayer(false) keeps the play icon hidden during the drag.
                    pausePlayer(false);
                    wasPlayingBeforeDrag = true;
                } else {
                    wasPlayingBeforeDrag = false;
                }
                //通知停止进度计时器
                stopProgressTimer();
                if (moveListener != null) {
                    moveListener.onStartTrackingTouch();
                }
                // Makes the first move of this drag pass the 100 ms throttle.
                lastSeekTime = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //根据开始播放时的状态，判断是继续播放还是保持暂停，要不要启动计时器
                if (wasPlayingBeforeDrag) {
                    startPlayback();
                }
                // Playback resumes before the final seek, so a drag that began while playing
                // continues from the released point.
                int progress = seekBar.getProgress();
                Pair p = findVideoPosition(progress);
                int videoIndex = ((Integer) p.second).intValue();
                int pp = ((Integer) p.first).intValue();
                // A release in another video always seeks there. Within the same video, the seek
                // only runs when playback resumes, because a paused drag has already been seeking
                // as it moved.
                if (videoIndex != currentVideoIndex) {
                    currentVideoIndex = videoIndex;
                    //应用当前视频窗口长宽
                    applyVideoSize();
                    player.seekTo(currentVideoIndex, pp);
                    Logger.info("ContinuesVideoView: video index change to %d when onStopTrackingTimeBar", currentVideoIndex);
                } else {
                    if (wasPlayingBeforeDrag) {
                        //自身刷新到当前pp
                        startPlayback();
                        player.seekTo(pp);
                    }
                }
                if (moveListener != null) {
                    moveListener.onMoveStop(progress, pp, videoIndex);
                }
                // Cleared so a later drag starts from a fresh state.
                wasPlayingBeforeDrag = false;
            }
        });
        LayoutParams seekBarLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekBarLP.gravity = Gravity.BOTTOM;
        // The seek bar sits 7 dp in from the sides and bottom. padding is then reused as 20 dp for
        // the labels: 10 dp from the side edges and 20 dp above the bottom.
        int padding = BitmapUtil.dpToPx(7);
        seekBarLP.setMargins(padding, 0, padding, padding);
        addView(seekBar, seekBarLP);
        padding = BitmapUtil.dpToPx(20);

        positionText = new TextView(this.context);
        positionText.setText("00:00");
        positionText.setTextColor(this.context.getResources().getColor(R.color.progress_text));
        positionText.setTextSize(12);
        positionText.setGravity(Gravity.LEFT);
        LayoutParams positionTextLP = new LayoutParams(BitmapUtil.dpToPx(60), BitmapUtil.dpToPx(20));
        positionTextLP.gravity = Gravity.BOTTOM | Gravity.LEFT;
        positionTextLP.setMargins(padding / 2, 0, 0, padding);
        addView(positionText, positionTextLP);

        durationText = new TextView(this.context);
        durationText.setText("00:00");
        durationText.setTextColor(this.context.getResources().getColor(R.color.progress_text));
        durationText.setTextSize(12);
        durationText.setGravity(Gravity.RIGHT);
        LayoutParams durationTextLP = new LayoutParams(BitmapUtil.dpToPx(60), BitmapUtil.dpToPx(20));
        durationTextLP.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        durationTextLP.setMargins(0, 0, padding / 2, padding);
        addView(durationText, durationTextLP);

        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.ic_play);
        LayoutParams playIconLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playIconLP.gravity = Gravity.CENTER;
        addView(playIcon, playIconLP);
        // Hidden until a pause shows it.
        playIcon.setVisibility(GONE);
    }

    /**
     * Needs activity, which setVideos stores first. The bandwidth meter is passed through only
     * when requested.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((VideoHomeApplication) activity.getApplication()).createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null, false);
    }

    //按比例计算每个视频窗口长宽
    private List computeVideoDimensions(List videos, int maxW, int maxH) {
        // An empty or null list returns null, which setDimensionList ignores, so the previous
        // dimensions are kept.
        if (CommonUtils.isEmptyCollection(videos)) {
            return null;
        }
        // Only standardRatio from this search is used for the box below.
        int[] standardWHintArr = new int[]{0, 0}; //标准长宽，按此标准缩放
        //存储videos中每个视频的长宽值
        List tempList = new ArrayList(videos.size());
        //选取标准以适应所有视频大小
        float standardRatio = 0;
        for (int index = 0; index < videos.size(); index++) {
            EditorSimpleVideo simpleVideo = (EditorSimpleVideo) videos.get(index);
            // VideoEditor.getVideoSize gives {width, height} for the file. Every entry, whatever
            // the result, is added to tempList in list order.
            int[] widthHeightArr = VideoEditor.getVideoSize(simpleVideo.getLocalPath());
            if (widthHeightArr != null && widthHeightArr.length > 1) {
                int width = widthHeightArr[0];
                int height = widthHeightArr[1];
                float currentRatio = (float) width / height;
                if (standardRatio == 0) {
                    standardWHintArr[0] = width;
                    standardWHintArr[1] = height;
                    standardRatio = currentRatio;
                } else {
                    //取更接近1:1的比例作为标准
                    float t = currentRatio > 1 ? 1 / currentRatio : currentRatio;
                    float s = standardRatio > 1 ? 1 / standardRatio : standardRatio;
                    if (t > s) {
                        standardWHintArr[0] = width;
                        standardWHintArr[1] = height;
                        standardRatio = currentRatio;
                    }
                }
            }
            tempList.add(widthHeightArr);
        }

        if (videos.size() > 1 && standardWHintArr[0] > ScreenInfo.maxVideoSize || standardWHintArr[1] > ScreenInfo.maxVideoSize) {
            if (standardWHintArr[0] > ScreenInfo.maxVideoSize &&
                    standardWHintArr[1] > ScreenInfo.maxVideoSize) {
                if (standardRatio > 1) { //宽
                    standardWHintArr[0] = ScreenInfo.maxVideoSize;
                    standardWHintArr[1] = (int) (ScreenInfo.maxVideoSize / standardRatio);
                } else { //高
                    standardWHintArr[1] = ScreenInfo.maxVideoSize;
                    standardWHintArr[0] = (int) (ScreenInfo.maxVideoSize * standardRatio);
                }
            }
        }

        // Shrinks the box to the standard ratio. With a 1000 x 1000 box and ratio 1.777, maxH
        // becomes 562. With ratio 0.5625, maxW becomes 562 instead.
        if (standardRatio > maxW / (float) maxH) { //高
            maxH = (int) (maxW / standardRatio);
        } else { //宽
            maxW = (int) (maxH * standardRatio);
        }
        Logger.warn("maxW %s maxH %s", maxW, maxH);

        // Each video is fitted inside that box with its own ratio. In a 1000 x 562 box, a 9:16
        // video (0.5625) is narrower than the standard, so it gets full height: 316 x 562. A video
        // at or wider than the standard gets full width.
        List widthHeightList = new ArrayList(tempList.size());
        for (int index = 0; index < tempList.size(); index++) {
            int w = 0;
            int h = 0;
            int[] widthHeightArr = (int[]) tempList.get(index);
            float currentRatio = (float) widthHeightArr[0] / widthHeightArr[1];
            if (standardRatio > currentRatio) { //高
                w = (int) (currentRatio * maxH);
                h = maxH;
            } else { //宽
                h = (int) (maxW / currentRatio);
                w = maxW;
            }
            widthHeightList.add(new Pair(w, h));
        }
        return widthHeightList;
    }

    //根据整体进度拿到对应视频并定位位置
    private Pair findVideoPosition(int timeBarProgress) {
        // Converts a seek-bar value into (position inside video, video index), summing each
        // video's getDuration() in list order. With values 3000 and 5000, 4000 gives (1000, 1) and exactly
        // 3000 gives (3000, 0), since a boundary value stays with the earlier video. A value past
        // the sum gives (sum, 0), and an empty list gives (0, 0).
        int videoIndex = 0;
        int videoListSize = videos.size();
        int startPlayTime = 0;
        boolean found = false;
        for (int index = 0; index < videoListSize; index++) {
            EditorSimpleVideo simpleVideo = (EditorSimpleVideo) videos.get(index);
            startPlayTime += simpleVideo.getDuration();
            if (timeBarProgress > startPlayTime) {
            } else {
                videoIndex = index;
                // Steps back to the start offset of the matched video, so pp is measured from that
                // video's start.
                startPlayTime -= simpleVideo.getDuration();
                found = true;
                break;
            }
        }
        //超出总时长时返回总时长
        int pp = found ? timeBarProgress - startPlayTime : startPlayTime;
        return new Pair(pp, videoIndex);
    }

    //根据视频指定位置返回总进度位置
    private int toTotalPosition(int currentPP) {
        // Inverse of findVideoPosition for the current video. It adds pp to the durations of every
        // earlier video. With durations 3000 and 5000, index 1 and pp 1000 give 4000. A duration
        // corrected by onTimelineChanged therefore shifts later positions.
        if (currentVideoIndex == 0) {
            return currentPP;
        } else {
            int tempDuration = 0;
            for (int i = 0; i < currentVideoIndex; i++) {
                EditorSimpleVideo simpleVideo = (EditorSimpleVideo) videos.get(i);
                tempDuration += simpleVideo.getDuration();
            }
            return tempDuration + currentPP;
        }
    }

    /**
     * C.TIME_UNSET marks that no position is saved.
     */
    private void resetPlaybackPosition() {
        savedWindowIndex = -1;
        savedPosition = C.TIME_UNSET;
    }

    /**
     * Creates the bandwidth meter, data source factory, handler and player lazily. The player is
     * built once and reused by later setVideos calls until release sets it to null.
     */
    private void preparePlayer(boolean playWhenReady) {
        resetPlaybackPosition();
        if (bandwidthMeter == null) {
            bandwidthMeter = new ExoBandwidthMeter();
        }
        if (dataSourceFactory == null) {
            dataSourceFactory = createDataSourceFactory(true);
        }
        if (handler == null) {
            handler = new Handler();
        }
        boolean playerCreated = player == null;
        if (playerCreated) {
            // Extension renderers are used only when the application's isSupported() returns true.
            int extensionRendererMode = ((VideoHomeApplication) activity.getApplication()).isSupported() ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
            renderersFactory.setExtensionRendererMode(extensionRendererMode);
            trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);

            player = new SimpleExoPlayer.Builder(getContext(), renderersFactory).setTrackSelector(trackSelector).build();
            player.addListener(playerListener);
            player.addListener(playerListener);
            playerView.setPlayer(player);
        }

        // The play state is applied before the media is set, so playback starts as soon as
        // preparation completes, and the icon, timer and listener match that state.
        player.setPlayWhenReady(playWhenReady);
        if (playWhenReady) {
            startProgressTimer();
            playIcon.setVisibility(GONE);
            if (playingStateListener != null) {
                playingStateListener.onStart();
            }
        } else {
            playIcon.setVisibility(VISIBLE);
        }
        // The sources are rebuilt only for a new player or after setVideos or an error has set
        // needsPrepare.
        if (playerCreated || needsPrepare) {
            int videoListSize = videos.size();
            Uri[] videoUris = new Uri[videoListSize];
            for (int i = 0; i < videoListSize; i++) {
                String videoPath = ((EditorSimpleVideo) videos.get(i)).getLocalPath();
                Uri videoUri = null;
                //视频特殊字符处理
                if (CommonUtils.isNotEmptyText(videoPath) && !videoPath.startsWith("http") && FileSelectUtils.fileExists(videoPath)) {
                    if (videoPath.contains("#") || videoPath.contains("?")) {
                        File file = new File(videoPath);
                        videoUri = Uri.fromFile(file);
                    }
                }
                videoUris[i] = videoUri != null ? videoUri : Uri.parse(videoPath);
            }
            // Util.maybeRequestReadExternalStoragePermission returns true when it has had to ask
            // for permission. In that case nothing is prepared and needsPrepare stays true.
            if (!Util.maybeRequestReadExternalStoragePermission(activity, videoUris)) {
                mediaSources = new MediaSource[videoListSize];
                ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                for (int i = 0; i < videoListSize; i++) {
                    mediaSources[i] = factory.createMediaSource(MediaItem.fromUri(videoUris[i]));
                }
                // A single video is used directly. Several are concatenated, so window indexes
                // match positions in videos.
                mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);

                // setMediaSource resets to the start unless a saved window exists, in which case
                // the earlier seekTo position is kept.
                boolean haveStartPosition = savedWindowIndex != -1;
                if (haveStartPosition) {
                    player.seekTo(savedWindowIndex, savedPosition);
                }

                // currentVideoIndex restarts at 0 and timelineResolved is cleared, so the new
                // list's durations are checked again.
                currentVideoIndex = 0;
                timelineResolved = false;
                player.setMediaSource(mediaSource, !haveStartPosition);
                player.prepare();
                needsPrepare = false;
            }
        }
    }

    /**
     * Only source-type errors qualify. The whole cause chain of the source exception is searched
     * for BehindLiveWindowException.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException error) {
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = error.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Resizes the player view to the dimension of currentVideoIndex.
     */
    private void applyVideoSize() {
        // The dimensions are skipped when their count differs from the videos, for example when
        // setDimensionList ignored an empty list.
        if (dimensions.size() != videos.size() || videos.isEmpty()) {
            return;
        }
        Pair p = (Pair) dimensions.get(currentVideoIndex);
        // A zero width or height leaves the current size unchanged.
        if (((Integer) p.first).intValue() == 0 || ((Integer) p.second).intValue() == 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) playerView.getLayoutParams();
        lp.width = ((Integer) p.first).intValue();
        lp.height = ((Integer) p.second).intValue();
        playerView.setLayoutParams(lp);
    }

    /**
     * The Timer is reused, and any previous task is cancelled first so that only one task updates
     * progress at a time.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new TimerTask() {

            @Override
            public void run() {
                // Each tick hands the position read to BitmapUtil.runOnWorker and returns at once
                // if the player has been released.
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (player == null) {
                            return;
                        }
                        // getCurrentPosition is relative to the current window. updateProgressBar
                        // adds the earlier videos' durations to it.
                        int currentPosition = (int) player.getCurrentPosition();
                        updateProgressBar(currentPosition);
                    }
                });
            }
        };
        progressTimer.schedule(progressTask, 300, timerPeriod); //延迟300毫秒首次执行，之后按更新频度执行
    }

    /**
     * Both are set to null because a cancelled java.util.Timer cannot schedule again. The next
     * startProgressTimer therefore creates a new one.
     */
    private void stopProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void savePlaybackPosition() {
        savedWindowIndex = player.getCurrentWindowIndex();
        // A negative position is clamped to 0. A window that cannot be seeked saves C.TIME_UNSET.
        savedPosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
    }

    private void setTextLeft(int position) {
        positionText.setText(TimeFormat.formatMillisClock(position));
    }

    private void setTextRight(int position) {
        durationText.setText(TimeFormat.formatMillisClock(position));
    }

    /**
     * Reports the requested state, so buffering while playWhenReady is set counts as playing.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Unlike pausePlayer, it always notifies onPause, even when already paused, and also saves the
     * position.
     */
    public void pause() {
        player.setPlayWhenReady(false);
        stopProgressTimer();
        if (playingStateListener != null) {
            playingStateListener.onPause();
        }
        playIcon.setVisibility(VISIBLE);
        savePlaybackPosition();
    }

    //释放播放器资源
    public void release() {
        // The timer is stopped first so no task reads the player while it is being released. The
        // position is saved before release.
        stopProgressTimer();
        try {
            if (player != null) {
                savePlaybackPosition();
                player.release();
                player = null;
                trackSelector = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing videos and ready turns the ready-gated seek methods into no-ops until setVideos
        // runs again.
        videos.clear();
        ready = false;
    }

    /**
     * 在同个当前视频内定位进度
     *
     * @param pp
     */
    public void seekWithinVideo(int pp) {
        // Ignored until the player has reached STATE_READY. It leaves the seek bar unchanged,
        // unlike seekToPosition.
        if (!ready) {
            return;
        }
        player.seekTo(pp);
    }

    /**
     * 跳转到指定视频位置
     *
     * @param videoIndex 视频index
     * @param pp         视频pp，毫秒
     */
    public void seekToVideo(int videoIndex, int pp) {
        // videoIndex is a window of the concatenated source, which is the same as the position in
        // videos.
        if (!ready) {
            return;
        }
        player.seekTo(videoIndex, pp);
    }

    /**
     * 根据自身视频index和pp更新总进度位置
     *
     * @param pp 自身视频index的pp
     */
    public void updateProgressBar(int pp) {
        // Calling setProgress also triggers onProgressChanged with fromUser false, which refreshes
        // the label and may call onMove.
        int position = toTotalPosition(pp);
        seekBar.setProgress(position);
    }

    /**
     * 在当前视频内定位并更新总进度
     *
     * @param pp，当前视频index下pp
     */
    public void seekToPosition(int pp) {
        seekWithinVideo(pp);
        updateProgressBar(pp);
    }

    /**
     * Splits a total position into a video and an offset. With durations 3000 and 5000, while in
     * video 0, progress 4000 gives video 1 at 1000.
     */
    public void seekToTotalPosition(int progress, boolean needPlay) {
        Pair p = findVideoPosition(progress);
        int videoIndex = ((Integer) p.second).intValue();
        int pp = ((Integer) p.first).intValue();
        // Crossing into another video resizes the view and seeks, but leaves the play state as it
        // was. needPlay applies only within the same video.
        if (videoIndex != currentVideoIndex) { //跨视频的，另做操作
            currentVideoIndex = ((Integer) p.second).intValue();
            applyVideoSize();
            seekToVideo(currentVideoIndex, ((Integer) p.first).intValue());
            updateProgressBar(progress);
        } else { //同视频的
            seekToPosition(pp);
            if (needPlay) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * Prepares the stored mediaSource again and plays. Unlike startPlayback, it neither starts the
     * timer nor hides the play icon.
     */
    public void restart() {
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        if (playingStateListener != null) {
            playingStateListener.onStart();
        }
    }

    /**
     * 播放视频，同setVideos
     *
     * @param activity
     * @param videos
     */
    public void playVideos(Activity activity, List videos) {
        setVideos(activity, videos, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Child views handle the key first. Only keys they leave unhandled are offered to the
        // player view as media keys.
        return super.dispatchKeyEvent(event) || (playerView != null && playerView.dispatchMediaKeyEvent(event));
    }

    /**
     * 设置视频列表
     *
     * @param activity
     * @param videoList
     * @param playWhenReady
     */
    public void setVideos(Activity activity, List videoList, boolean playWhenReady) {
        // The activity is stored first because preparePlayer needs it for the data source factory
        // and renderers.
        this.activity = activity;

        // Dimensions come from the incoming list, fitted into a square of ScreenInfo.maxVideoSize
        // on each side.
        List sizeList = computeVideoDimensions(videoList, ScreenInfo.maxVideoSize, ScreenInfo.maxVideoSize);
        setDimensionList(sizeList);

        // The list is copied, so later changes to the caller's list do not affect playback. The
        // EditorSimpleVideo items themselves are shared, and their durations may be updated.
        videos.clear();
        if (!CommonUtils.isEmptyCollection(videoList)) {
            videos.addAll(videoList);
        }
        // Keeps the index in range for applyVideoSize when the new list is shorter.
        if (currentVideoIndex >= videos.size()) {
            currentVideoIndex = 0;
        }
        applyVideoSize();

        totalDuration = 0;
        videoCount = videos.size();
        // An empty list stops here: the player is neither prepared nor changed, and the seek bar
        // keeps its old maximum.
        if (videoCount == 0) {
            Logger.error("ContinuesVideoView: video list is empty");
            return;
        }
        for (Object object : videos) {
            EditorSimpleVideo simpleVideo = (EditorSimpleVideo) object;
            totalDuration += simpleVideo.getDuration();
        }
        // The seek bar's range is the sum of the stored durations, in milliseconds.
        // onTimelineChanged corrects it later if the real durations differ.
        seekBar.setMax(totalDuration);
        setTextRight(totalDuration);
        seekBar.setEnabled(true);
        // Forces preparePlayer to rebuild the media source even though the player already exists.
        needsPrepare = true;
        preparePlayer(playWhenReady);
    }

    /**
     * Does nothing if playback is already requested, so no second timer or onStart call is made.
     */
    public void startPlayback() {
        if (!player.getPlayWhenReady()) {
            startProgressTimer();
            player.setPlayWhenReady(true);
            playIcon.setVisibility(GONE);
            if (playingStateListener != null) {
                playingStateListener.onStart();
            }
        }
    }

    /**
     * Total position across all videos, or 0 before the player is ready.
     */
    public int getCurrentPP() {
        if (!ready) {
            return 0;
        }
        return toTotalPosition((int) player.getCurrentPosition());
    }

    public int getTotalTime() {
        return totalDuration;
    }

    public void pausePlayback() {
        pausePlayer(true);
    }

    /**
     * Acts only when playback is requested. showPlayIcon false is used during drags so the icon
     * does not flash. The position is not saved here.
     */
    public void pausePlayer(boolean showPlayIcon) {
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            stopProgressTimer();
            if (showPlayIcon) {
                playIcon.setVisibility(VISIBLE);
            }
            if (playingStateListener != null) {
                playingStateListener.onPause();
            }
        }
    }

    /**
     * Keeps the view in step with the player: it corrects durations, follows video changes,
     * rewinds at the end and recovers from errors.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // Once every duration has been matched, later timeline changes are ignored until the
            // media is prepared again.
            if (timelineResolved) { //时长已全部获取时不再处理
                return;
            }
            boolean allKnown = true; //总有效标识
            // A window whose duration is still unknown (C.TIME_UNSET, which is negative) ends the
            // scan and leaves timelineResolved false, so a later update tries again.
            for (int i = 0; i < timeline.getWindowCount(); i++) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(i, window);
                long duration = window.getDurationMs();
                if (duration < 0) {
                    allKnown = false;
                    break;
                }
                EditorSimpleVideo simpleVideo = (EditorSimpleVideo) videos.get(i);
                // A stored duration that differs from the real one is replaced, and the total is
                // summed again. For example, stored 3000 and real 3040 raise the total by 40, and
                // modifyListener receives the index, the new duration and the new total.
                if (simpleVideo.getDuration() != duration) {
                    simpleVideo.setDuration(duration);
                    totalDuration = 0;
                    for (Object object : videos) {
                        EditorSimpleVideo svideo = (EditorSimpleVideo) object;
                        totalDuration += svideo.getDuration();
                    }
                    if (modifyListener != null) {
                        modifyListener.onModify(i, (int) duration, totalDuration);
                    }
                    seekBar.setMax(totalDuration);
                    setTextRight(totalDuration);
                }
            }
            // Set only when no unknown duration was found in this pass.
            timelineResolved = allKnown;
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Any error marks the source for rebuilding and blocks the ready-gated methods.
            needsPrepare = true;
            ready = false;
            // Only a behind-live-window error is re-prepared at once and set playing. Other errors
            // just save the position for the next preparePlayer call.
            if (isBehindLiveWindow(e)) {
                resetPlaybackPosition();
                preparePlayer(true);
            } else {
                savePlaybackPosition();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Fires on automatic transitions and on seeks. The period index is taken as the video
            // index because each progressive source contributes one period.
            int periodIndex = player.getCurrentPeriodIndex();
            if (currentVideoIndex != periodIndex) {
                currentVideoIndex = periodIndex;
                applyVideoSize();
                Logger.info("ContinuesVideoView: video index change to %d auto", currentVideoIndex);
                // While a rebuild is pending, the new window and position are saved.
                if (needsPrepare) {
                    savePlaybackPosition();
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Repeated reports of the same state are ignored.
            if (ContinuesVideoView.this.playbackState != playbackState) {
                ContinuesVideoView.this.playbackState = playbackState;
                // At the end, the view rewinds to the first video's size and position 0, and the
                // stored source is prepared again.
                if (playbackState == Player.STATE_ENDED) {
                    currentVideoIndex = 0;
                    applyVideoSize();
                    Logger.info("ContinuesVideoView: video index change to 0 again");
                    timelineResolved = false;
                    setTextLeft(0);
                    seekBar.setProgress(0);
                    player.prepare(mediaSource);
                    if (playingStateListener != null) {
                        playingStateListener.onEnded();
                    }
                } else if (playbackState == Player.STATE_READY) {
                    // ready is set only here and cleared only by errors and release.
                    ready = true;
                }
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        }
    };

    /**
     * When true, progress changes made in code are forwarded to moveListener.onMove as well as
     * drags.
     */
    private boolean callOnMoving = true;

    public void setCallOnMovingWhenNotFromDrag(boolean callOnMoving) {
        this.callOnMoving = callOnMoving;
    }

    /**
     * A null or empty list is ignored and the previous dimensions stay. applyVideoSize uses the
     * list only when its size matches the video count.
     */
    public void setDimensionList(List<Pair<Integer, Integer>> dimensionList) {
        if (CommonUtils.isNotEmptyCollection(dimensionList)) {
            dimensions.clear();
            dimensions.addAll(dimensionList);
        }
    }

    /**
     * Receives each duration correction made by onTimelineChanged, in milliseconds.
     */
    public interface ModifyListener {
        void onModify(int videoIndex, int duration, int totalDuration);
    }

    public void setModifyListener(ModifyListener listener) {
        this.modifyListener = listener;
    }

    /**
     * onMove receives drag moves (throttled to one per 100 ms) and, when callOnMoving is set,
     * changes made in code. onMoveStop receives the final position when a drag ends.
     */
    public interface MoveListener {
        void onMove(int position, int pp, int videoIndex, boolean fromUser);

        void onStartTrackingTouch();

        void onMoveStop(int position, int pp, int videoIndex);
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Does nothing before the player exists. The mute choice is not kept for a player created
     * later.
     */
    public void setMuteMode(boolean mute) {
        if (player != null) {
            if (mute) {
                player.setVolume(0.0F);
            } else {
                player.setVolume(1.0F);
            }
        }
    }

    public interface PlayingStateListener {
        void onEnded();

        void onPause();

        void onStart();
    }

    public void setPlayingStateListener(PlayingStateListener listener) {
        this.playingStateListener = listener;
    }

    /**
     * A running timer restarts so the new period applies immediately. Otherwise the period is used
     * at the next start.
     */
    public void setTimerPeriod(int period) {
        this.timerPeriod = period;
        if (progressTask != null) {
            stopProgressTimer();
            startProgressTimer();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE releases the player and clears the list, so playback needs setVideos again. Other
        // visibilities keep the player.
        if (visibility == GONE) {
            release();
        }
    }
}
