/*
 * A frame layout that hosts an ExoPlayer video surface, a cover image, a playback control view, a
 * side panel of bitrate buttons and a centred hint label. The constructor inflates the layout,
 * adds a TextureView to the aspect-ratio frame and puts a PlaybackControlView where the
 * placeholder view was. setPlayer attaches that surface plus a private event listener, which keeps
 * the controller, the cover and the aspect ratio in step with the player. Gestures are ignored
 * until setActivity builds the GestureDetector. The package-private fields such as locked,
 * seekTarget, scrollMode and the scroll totals are shared state that PlayerGestureListener reads
 * and writes directly.
 */
package com.fenvirel.chatroom.cinema.player;

import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.video.VideoListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.synchfun.R;
import com.fenvirel.videoplayer.components.common.LightnessController;
import com.fenvirel.videoplayer.components.common.VolumeController;
import com.fenvirel.videoplayer.newexoplayer.ExoAspectRatioFrameLayout;
import com.fenvirel.videoplayer.newexoplayer.ExoBitrateConfig;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;

import app.util2.BitmapUtil;
import app.util2.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CinemaPlayerView extends FrameLayout implements View.OnClickListener {
    /**
     * Read by updateControllerState and the gesture listener: while set, the controller is not
     * shown by state updates and scroll gestures are ignored.
     */
    boolean locked;
    SimpleExoPlayer player;
    /**
     * Scroll distance summed over the current gesture. Only used to compare vertical against
     * horizontal movement, and cleared by resetScrollState on finger up or cancel.
     */
    float gestureScrollX;
    float gestureScrollY;
    VolumeController volumeController;
    LightnessController lightnessController;
    /**
     * Pixels of vertical drag per volume unit, set in updateVolumeStep. For example, a 1000 px
     * high view with a stream maximum of 15 gives 1700 / 15, about 113 px per unit.
     */
    float volumeStep;
    /**
     * Pixels of vertical drag per brightness unit: 1.7 view heights spread over 200 units, so 8.5
     * px for a 1000 px view.
     */
    float brightnessStep;
    TextView hintText;
    /**
     * Seek position in milliseconds built up during a horizontal drag. Zero means no pending seek,
     * and resetScrollState sends a non-zero value to the listener.
     */
    long seekTarget;
    boolean controllerEnabled;
    Activity activity;
    /**
     * Player position captured in onDown. Horizontal drags offset the seek target from it, so the
     * offset is not compounded across scroll events.
     */
    long downPosition;
    AudioManager audioManager;
    CinemaPlayerListener listener;
    boolean seekDisabled;
    boolean verticalDisabled;
    /**
     * Set by the gesture listener: 0 before a direction is chosen, 1 once volume or brightness has
     * changed, 2 once seeking has begun. Mode 2 keeps the rest of the gesture out of the vertical
     * branch.
     */
    int scrollMode;
    /**
     * Running scroll totals for the current gesture. totalScrollY has each applied whole step
     * subtracted, so only the leftover fraction carries forward. totalScrollX stays whole and
     * gives the seek offset.
     */
    float totalScrollY;
    float totalScrollX;
    private float viewHeight;
    float viewWidth;
    private GestureDetector gestureDetector;
    /**
     * Built in a field initializer, so it exists before the constructor body runs.
     * PlayerGestureListener keeps this view and reads its fields.
     */
    private final BaseGestureListener gestureListener = new PlayerGestureListener(this);
    private  Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideBitratePanel();
        }
    };

    final PlaybackControlView controller;
    private final View videoView;
    private final ExoAspectRatioFrameLayout aspectRatioLayout;
    private final ImageView coverView;
    private final CinemaPlayerView.PlayerEventListener playerListener;

    private boolean hasCover;
    private int controlTimeoutMs;
    private LinearLayout bitrateLayout;
    /**
     * Track index of the highlighted bitrate button. The value -1 means none has been chosen yet.
     */
    private int selectedTrack = -1;
    /**
     * Five dp in pixels, used for the hint label's padding: twice this horizontally and once this
     * vertically.
     */
    private int touchPadding = BitmapUtil.dpToPx(5);

    public CinemaPlayerView(Context context) {
        this(context, null);
    }

    public CinemaPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CinemaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor preview, the final fields are set to null and nothing is inflated.
        // Every later use of them is null-checked or unreachable in that mode.
        if (isInEditMode()) {
            aspectRatioLayout = null;
            videoView = null;
            coverView = null;
            controller = null;
            playerListener = null;
            return;
        }

        int playerLayoutId = R.layout.c2;

        LayoutInflater.from(context).inflate(playerLayoutId, this);
        playerListener = new PlayerEventListener();

        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);


        // If the layout has no aspect-ratio frame, videoView stays null, so setPlayer attaches no
        // surface and getCurrentBitmap returns null.
        aspectRatioLayout = (ExoAspectRatioFrameLayout) findViewById(R.id.h4);
        if (aspectRatioLayout != null) {
            setResizeMode(aspectRatioLayout, ExoAspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
        if (aspectRatioLayout != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // A TextureView is used rather than a SurfaceView, and getCurrentBitmap relies on this
            // because it reads frames through TextureView.getBitmap.
            videoView = new TextureView(context);
            videoView.setLayoutParams(params);
            aspectRatioLayout.addView(videoView, 0);

        } else {
            videoView = null;
        }

        coverView = (ImageView) findViewById(R.id.B3);
        hasCover = coverView != null;

        // Playback control view.
        View controllerPlaceholder = findViewById(R.id.W4);
        // The controller takes over the placeholder's layout params and child index, so it keeps
        // the placeholder's place in the layout. The bitrate panel and the hint label are created
        // only in this branch.
        if (controllerPlaceholder != null) {
            controller = new PlaybackControlView(context, attrs);
            controller.setLayoutParams(controllerPlaceholder.getLayoutParams());

            ViewGroup parent = ((ViewGroup) controllerPlaceholder.getParent());
            int controllerIndex = parent.indexOfChild(controllerPlaceholder);
            parent.removeView(controllerPlaceholder);
            parent.addView(controller, controllerIndex);

            bitrateLayout = new LinearLayout(context);
            // The panel is 100 dp wide and full height, sits against the right edge, and starts
            // hidden until something makes it visible.
            FrameLayout.LayoutParams bitratePanelParams = new FrameLayout.LayoutParams(BitmapUtil.dpToPxWithContext(context, 100), LayoutParams.MATCH_PARENT);
            bitratePanelParams.gravity = Gravity.RIGHT;
            bitrateLayout.setLayoutParams(bitratePanelParams);
            bitrateLayout.setBackground(new ColorDrawable(0x55FFFFFF));
            bitrateLayout.setOrientation(LinearLayout.VERTICAL);
            bitrateLayout.setVisibility(GONE);
            addView(bitrateLayout);
            hintText = new TextView(context);
            FrameLayout.LayoutParams hintParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            hintParam.gravity = Gravity.CENTER;
            hintText.setTextSize(25);
            hintText.setTextColor(Color.WHITE);
            hintText.setPadding(touchPadding * 2, touchPadding, touchPadding * 2, touchPadding);
            hintText.setBackground(context.getResources().getDrawable(R.drawable.D));
            addView(hintText, hintParam);
            hintText.setVisibility(GONE);
        } else {
            controller = null;
        }

        // The controller auto-hides after 5000 ms while playing. updateControllerState switches
        // this to 0, meaning it stays up, while paused, idle or ended.
        this.controlTimeoutMs = controller != null ? 5000
                : 0;

        this.controllerEnabled = controller != null;


        hideController();

    }

    /**
     * Slides the panel right by its own width over 200 ms, then marks it GONE. Nothing happens if
     * the panel is already hidden.
     */
    final void hideBitratePanel() {
        if (bitrateLayout.getVisibility() == VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(200);
            bitrateLayout.startAnimation(animation);
            bitrateLayout.setVisibility(GONE);
        }

    }

    /**
     * Picks a label resource by bitrate: below 500, 500 to 1000 inclusive, or above 1000. For
     * example, 800 falls in the middle band.
     */
    private int bitrateLabel(int bitrate) {
        if (bitrate < 500) {
            return R.string.j0;
        } else if (bitrate >= 500 && bitrate <= 1000) {
            return R.string.h0;
        } else {
            return R.string.i0;
        }
    }
    private void hideCover() {
        if (coverView != null) {
            coverView.setImageResource(android.R.color.transparent);
            coverView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While idle, ended or paused, the timeout is set to 0 so the controller stays visible;
     * otherwise controlTimeoutMs applies. visibilityChanging covers a controller that was visible
     * with no timeout. show is called for it too, so playing again after a pause gets the timed
     * hide. A locked view never calls show here.
     */
    private void updateControllerState(boolean show) {

        if (controllerEnabled && player != null) {

            int playbackState = player.getPlaybackState();
            boolean showControllerIfPaused = playbackState == Player.STATE_IDLE
                    || playbackState == Player.STATE_ENDED || !player.getPlayWhenReady();

            boolean wasShowing = controller.isVisible();
            boolean visibilityChanging = wasShowing && controller.getShowTimeoutMs() <= 0;
            controller.setShowTimeoutMs(showControllerIfPaused ? 0 : controlTimeoutMs);

            if (show || showControllerIfPaused || visibilityChanging) {
                if (!locked) {
                    controller.show();
                }
            }
        }
    }

    /**
     * Returns false for a null or zero-sized bitmap, leaving the cover as it was. Otherwise the
     * frame takes the bitmap's ratio, for example 600×400 gives 1.5.
     */
    private boolean setCoverBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                if (aspectRatioLayout != null) {
                    aspectRatioLayout.setAspectRatio((float) bitmapWidth / bitmapHeight);
                }
                coverView.setImageBitmap(bitmap);
                coverView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first entry of type ApicFrame is tried. If it fails to decode, BitmapFactory gives
     * null and false is returned without checking later entries.
     */
    private boolean loadCoverFromMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof ApicFrame) {
                byte[] bitmapData = ((ApicFrame) entry).pictureData;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                return setCoverBitmap(bitmap);
            }
        }
        return false;
    }


    /**
     * Does nothing until setActivity has set audioManager. With a 15-unit maximum, a drag of 1.7
     * view heights covers the whole volume range.
     */
    private void updateVolumeStep() {
        if (audioManager != null) {
            volumeStep = viewHeight * 1.7f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            brightnessStep = viewHeight * 1.7f / 200f;
        }
    }


    private static void setResizeMode(ExoAspectRatioFrameLayout layout, int resizeMode) {
        layout.setResizeMode(resizeMode);
    }

    /**
     * If any video renderer has a selected track, the cover is hidden and the video shows instead.
     * Otherwise the first picture that decodes from any selected format's metadata becomes the
     * cover, and if none is found the cover is hidden.
     */
    private void updateCover() {

        if (player == null) {
            return;
        }

        TrackSelectionArray selections = player.getCurrentTrackSelections();
        for (int i = 0; i < selections.length; i++) {
            if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO
                    && selections.get(i) != null) {

                hideCover();
                return;
            }
        }

        // hasCover is false when the layout has no cover view, so no metadata is scanned in that
        // case.
        if (hasCover) {
            for (int i = 0; i < selections.length; i++) {
                TrackSelection selection = selections.get(i);
                if (selection != null) {
                    for (int j = 0; j < selection.length(); j++) {
                        Metadata metadata = selection.getFormat(j).metadata;
                        if (metadata != null && loadCoverFromMetadata(metadata)) {
                            return;
                        }
                    }
                }
            }
        }
        hideCover();
    }

    /**
     * selectedTrack is always updated, but an empty list leaves the panel untouched. A list whose
     * size matches the current button count also returns early, keeping the existing buttons and
     * their highlight.
     */
    public void setBitrateOptions(List<ExoBitrateConfig> list, int selectedItemPos) {
        this.selectedTrack = selectedItemPos;
        if (list.size() > 0) {
            if (bitrateLayout.getChildCount() == list.size()) {
                return;
            }
            bitrateLayout.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            // Sorts the caller's list in place with the highest bitrate first. For example, 300,
            // 1200, 800 becomes 1200, 800, 300.
            Collections.sort(list, new Comparator<ExoBitrateConfig>() {
                @Override
                public int compare(ExoBitrateConfig o1, ExoBitrateConfig o2) {
                    if (o1.bitrate == o2.bitrate) {
                        return 0;
                    } else if (o1.bitrate < o2.bitrate) {
                        return 1;
                    }
                    return -1;
                }
            });
            //默认最高
            for (ExoBitrateConfig config : list) {
                // Each button shares the panel height equally through weight 1. Its tag holds the
                // config that onClick reads back.
                Button btn = new Button(getContext());
                btn.setLayoutParams(lp);
                btn.setText(bitrateLabel(config.bitrate));
                // The button whose trackIndex equals selectedItemPos gets the highlight colour;
                // the others are transparent.
                if (selectedItemPos == config.trackIndex) {
                    btn.setBackgroundColor(0xFFFFC10C);
                } else {
                    btn.setBackgroundColor(0);
                }
                btn.setTextColor(Color.WHITE);
                btn.setText(bitrateLabel(config.bitrate));
                btn.setTextSize(15);
                btn.setTag(config);
                btn.setOnClickListener(this);
                bitrateLayout.addView(btn);
            }
        }

    }

    public void hideController() {
        if (controller != null) {
            controller.hide();
        }
    }
    /**
     * Runs once, guarded by gestureDetector being null. It needs activity to be set, which
     * setActivity does before calling it.
     */
    public void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity, gestureListener, null);
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            volumeController = new VolumeController(activity);
            lightnessController = new LightnessController(activity);
        }
    }

    public boolean isControllerVisible() {
        return controller == null ? false : controller.isVisible();
    }

    /**
     * Unlike the methods around it, this and cancelControllerUpdates expect a controller to exist.
     */
    public void setControlsMode(int mode) {
        controller.setControlsMode(mode);
    }

    public void cancelControllerUpdates() {
        controller.cancelUpdates();
    }

    public boolean isFullScreen() {
        return controller != null && controller.isFullScreen();
    }

    public void setControllerOptions(boolean fullscreen, boolean hideInitial) {
        if (this.controller != null) {
            controller.updateFullScreen(fullscreen,hideInitial);
        }
    }

    /**
     * Scales the capture so its longer side is at most 480 px while keeping the ratio. For
     * example, 1920×1080 becomes 480×270 and 720×1280 becomes 270×480, while smaller views are
     * captured at their own size.
     */
    public Bitmap getCurrentBitmap() {
        Logger.info("otter 截取视频帧逻辑:  getCurrentBitmap surfaceView:" + videoView);
        if (videoView == null || !(videoView instanceof TextureView)) {
            return null;
        }

        int width = ((TextureView) videoView).getWidth();
        int height = ((TextureView) videoView).getHeight();
        if (width > 0 && height > 0) {
            if (width > 480 || height > 480) {
                if (width > height) {
                    int tmppHeight = height * 480 / width;
                    if (tmppHeight % 480 == 1) {
                        tmppHeight = tmppHeight + 1;
                    }
                    height = tmppHeight;
                    width = 480;
                } else {
                    width = 480 * width / height;
                    height = 480;
                }
            }
        }
        Logger.info("otter 截取视频帧逻辑:  getCurrentBitmap w:" + width + " h: " + height + " isAvailable: " + ((TextureView) videoView).isAvailable());
        return ((TextureView) videoView).getBitmap(width, height);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Only the bitrate buttons use this view as their click listener, so the tag is always an
     * ExoBitrateConfig. A click on the already selected track does nothing; otherwise every
     * highlight is cleared, the clicked button is highlighted and the listener is told.
     */
    @Override
    public void onClick(View view) {
        ExoBitrateConfig cfg = (ExoBitrateConfig) view.getTag();
        if (cfg.trackIndex == selectedTrack) return;
        selectedTrack = cfg.trackIndex;
        for (int i = bitrateLayout.getChildCount() - 1; i >= 0; i--) {
            bitrateLayout.getChildAt(i).setBackgroundColor(0);
        }
        view.setBackgroundColor(0xFFFFC10C);
        if (listener != null) {
            listener.onBitrateClick(cfg);
        }
    }

    /**
     * Sizes and steps are recomputed only when the width changes. A change in height alone keeps
     * the old viewHeight.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (viewWidth == (right - left)) return;
        viewWidth = right - left;
        viewHeight = bottom - top;
        updateVolumeStep();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scroll state is reset before the detector sees the event, so a pending seek is sent
        // as soon as the finger lifts or the gesture is cancelled.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

            gestureListener.resetScrollState();
        }
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // When the detector does not consume the event, only ACTION_DOWN is passed to FrameLayout
        // handling, and only with a controller and a player present.
        return controllerEnabled && player != null && event.getActionMasked() == MotionEvent.ACTION_DOWN ?
                super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (controllerEnabled && player != null) {
            updateControllerState(true);
            return true;
        }
        return false;
    }


    /**
     * Only the first activity is kept, and later calls are ignored. The first call also builds the
     * gesture detector and the volume and brightness controllers.
     */
    public void setActivity(Activity activity) {
        if (this.activity != null) return;
        this.activity = activity;
        initGestureDetector();
    }

    public void setListener(CinemaPlayerListener listener) {
        this.listener = listener;
        // The same listener is handed to the controller, so its buttons and the gestures report to
        // one place.
        if (controller != null) {
            controller.setListener(listener);
        }
    }
    /**
     * The old player's three listeners are removed and its surface cleared before the new one is
     * attached, so events from both players never reach this view. Passing null detaches
     * everything and hides the controller and the cover.
     */
    public void setPlayer(SimpleExoPlayer newPlayer) {
        if (player == newPlayer) {
            return;
        }
        if (player != null) {
            player.removeListener(playerListener);

            player.removeVideoListener(playerListener);

            player.removeTextOutput(playerListener);
            if (videoView instanceof TextureView) {
                player.clearVideoTextureView((TextureView) videoView);
            } else if (videoView instanceof SurfaceView) {
                player.clearVideoSurfaceView((SurfaceView) videoView);
            }

        }

        player = newPlayer;
        if (controllerEnabled) {
            controller.setPlayer(player);
        }
        if (player != null) {
            if (videoView instanceof TextureView) {
                player.setVideoTextureView((TextureView) videoView);
            } else if (videoView instanceof SurfaceView) {
                player.setVideoSurfaceView((SurfaceView) videoView);
            }
            player.addVideoListener(playerListener);
            player.addTextOutput(playerListener);
            player.addListener(playerListener);

            // Syncs the controller and cover at once with the new player's current state, instead
            // of waiting for its next event.
            updateControllerState(false);
            updateCover();
        } else {
            hideController();

            hideCover();
        }
    }

    /**
     * One object serves as player, video and text listener. Only state changes, track changes,
     * errors and video size changes act; the rest are empty.
     */
    private final class PlayerEventListener implements Player.EventListener,
            VideoListener, TextOutput {

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateControllerState(false);
        }

        @Override
        public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            updateCover();
        }

        /**
         * Maps the error type to a message resource and an analytics event, and shows the message
         * as a toast when one was chosen. Renderer errors not caused by decoder setup log an event
         * without a toast. Any exception thrown here is caught and printed, so it does not reach
         * the player.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            try {
                String errorString = null;
                if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                    Exception cause = e.getRendererException();
                    if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                        // Special case for decoder initialization failures.
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                                (MediaCodecRenderer.DecoderInitializationException) cause;
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getContext().getString(R.string.H6);
                            AnalyticsUtils.trackEvent("debug_exo_error_1");
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getContext().getString(R.string.H6);
                            AnalyticsUtils.trackEvent("debug_exo_error_2");
                        } else {
                            errorString = getContext().getString(R.string.H6);
                            AnalyticsUtils.trackEvent("debug_exo_error_3");
                        }

                    } else {
                        AnalyticsUtils.trackEvent("debug_exo_error_4");

                    }
                } else if (e.type == ExoPlaybackException.TYPE_SOURCE) {
                    errorString = getContext().getString(R.string.I6);

                    if (e.getSourceException() instanceof UnrecognizedInputFormatException) {
                        AnalyticsUtils.trackEvent("debug_exo_error_5");
                    } else {
                        AnalyticsUtils.trackEvent("debug_exo_error_6");
                    }
                } else if (e.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                    errorString = getContext().getString(R.string.xb);
                    AnalyticsUtils.trackEvent("debug_exo_error_7");

                } else if (e.type == 3) {
                    errorString = getContext().getString(R.string.xb);
                    AnalyticsUtils.trackEvent("debug_exo_error_8");

                } else if (e.type == 4) {
                    errorString = getContext().getString(R.string.yb);
                    AnalyticsUtils.trackEvent("debug_exo_error_9");
                } else if (e.type == 5) {
                    errorString = getContext().getString(R.string.xb);
                    AnalyticsUtils.trackEvent("debug_exo_error_10");
                }
                if (errorString != null) {
                    BitmapUtil.showToast(errorString);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        @Override
        public void onRenderedFirstFrame() {

        }

        /**
         * The ratio includes the pixel aspect, for example 1280×720 with square pixels gives about
         * 1.78. A zero height falls back to 1.
         */
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            if (aspectRatioLayout != null) {
                float videoAspectRatio = (height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);

                aspectRatioLayout.setAspectRatio(videoAspectRatio);
            }

        }

        @Override
        public void onCues(List cues) {
        }


    }

    /**
     * Declared as an inner class rather than a static one, so a subclass outside this file must
     * supply an enclosing CinemaPlayerView, as PlayerGestureListener does with view.super().
     */
    abstract class BaseGestureListener extends GestureDetector.SimpleOnGestureListener {
        abstract void resetScrollState();
    }


}
