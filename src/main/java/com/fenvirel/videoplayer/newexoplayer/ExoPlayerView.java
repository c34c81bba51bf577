/*
 * Ties a SimpleExoPlayer to a video surface, subtitle view, artwork view and playback control
 * view, and adds its own gesture, lock and resolution-picker UI on top. setPlayer registers the
 * nested ComponentListener with the player, which sends cues to the subtitles, video size to the
 * aspect-ratio frame, the first rendered frame to the shutter, track changes to artwork selection
 * and state changes to controller visibility. Touches go from onTouchEvent into a GestureDetector
 * whose listener seeks on horizontal drags and sets volume or brightness on vertical ones, using
 * scroll accumulators that are reset at touch up. Gestures work only after setActivity, which
 * creates the detector and audio manager. The lock flag, set by the controller's lock button,
 * blocks scroll gestures and controller display until the unlock button is clicked.
 */
package com.fenvirel.videoplayer.newexoplayer;

import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.video.VideoListener;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.text.Cue;
import com.fenvirel.synchfun.R;
import com.fenvirel.videoplayer.components.common.LightnessController;
import com.fenvirel.videoplayer.components.common.VolumeController;

import com.google.android.exoplayer2.PlaybackParameters;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.android.exoplayer2.util.Assertions;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.TimeFormat;
import app.util2.ToastUtils;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.flac.PictureFrame;

/**
 * A high level view for {@link SimpleExoPlayer} media playbacks. It displays video, subtitles
 * and album art during playback, displays playback controls using a {@link
 * ExoPlaybackControlView}, and handles gestures for seeking, volume and brightness.
 */
@TargetApi(16)
public final class ExoPlayerView extends FrameLayout implements View.OnClickListener {

  /**
   * Adds an up/cancel hook that onTouchEvent calls directly, because SimpleOnGestureListener has
   * no callback for the end of a scroll.
   */
  abstract class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    abstract void onTouchUp();
  }

  /**
   * The type of surface view used for video playbacks. One of {@link #SURFACE_TYPE_SURFACE_VIEW},
   * {@link #SURFACE_TYPE_TEXTURE_VIEW} or {@link #SURFACE_TYPE_NONE}.
   */

  private static final int SURFACE_TYPE_NONE = 0;
  private static final int SURFACE_TYPE_SURFACE_VIEW = 1;
  private static final int SURFACE_TYPE_TEXTURE_VIEW = 2;

  /**
   * Receives player, video and text callbacks while a player is attached; setPlayer adds and
   * removes it as one unit.
   */
  private final ComponentListener componentListener;
  private final ExoAspectRatioFrameLayout contentFrame;
  private final View shutterView;
  /**
   * A SurfaceView created in the constructor and inserted into the content frame; null when the
   * layout has no content frame or in edit mode.
   */
  private final View surfaceView;
  private final ImageView artworkView;
  private final ExoSubTitleView subtitleView;
  private final ExoPlaybackControlView controller;
  private final FrameLayout overlayFrameLayout;

  private SimpleExoPlayer player;
  private boolean useController;
  private boolean useArtwork;
  private Bitmap defaultArtwork;
  /**
   * Auto-hide delay applied by maybeShowController while playing; 5000 when a controller exists,
   * else 0.
   */
  private int controllerShowTimeoutMs;
  private boolean controllerHideOnTouch;

  private OnButtonClickListener onButtonClickListener;
  private OnTapListener onTapListener;
  private LinearLayout resolutionLayout;
  private LinearLayout unlockLayout;
  /**
   * trackIndex of the highlighted bitrate button; -1 until addResolutionView or a click sets it.
   */
  private int selectionIndex = -1;
  /**
   * While true, scroll and double-tap gestures (without a tap listener) are ignored, single taps
   * only toggle the unlock button, and maybeShowController will not show the controller.
   */
  private boolean lock;
  private int padding = BitmapUtil.dpToPx(5);
  private TextView positionMonitor;
  private boolean noPositionMonitor = false;
  private boolean noVolumeAndLightMonitor = false;
  private Activity activity;
  private GestureDetector gestureDetector;
  /**
   * Player position captured at ACTION_DOWN; seek gestures offset from this, so one drag never
   * adds up earlier seeks.
   */
  private long positionWhenDown;
  /**
   * Last position passed to seekTo during the current drag; 0 means no seek happened, which the
   * delayed check in onTouchUp uses to hide the position text.
   */
  private long changingPosition;
  private AudioManager mAudioManager;
  private VolumeController volumeController;
  private LightnessController lightnessController;
  /**
   * Passed to the GestureDetector so its timed callbacks run on this handler's looper, which is
   * the looper of the thread that builds the view.
   */
  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  };
  private float screenWidth;
  private float screenHeight;
  /**
   * Horizontal scroll distance still pending for the current drag; GestureDetector's distanceX is
   * positive when the finger moves left.
   */
  private float scrollWidth = 0;
  private final MyOnGestureListener gestureListener = new MyOnGestureListener() {


    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (onTapListener != null) {
        onTapListener.onDoubleTap();
      } else {
        if (lock) {
          return true;
        }
        if (getPlayer() == null) {
          return true;
        }
        if (getPlayer().getPlayWhenReady()) {
          getPlayer().setPlayWhenReady(false);
        } else {
          getPlayer().setPlayWhenReady(true);
        }

      }
      return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
      if (player != null) {
        positionWhenDown = player.getCurrentPosition();
      }
      return true;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Returns false in every branch, so onTouchEvent goes on to its own fallback checks after
      // each scroll.
      if (lock) {
        return false;
      }
      if (getPlayer() == null) {
        return false;
      }
      // scrollWidth/scrollHeight are residuals that steps consume; the Total fields keep the whole
      // drag and only decide its direction.
      scrollWidth += distanceX;
      scrollHeight += distanceY;
      scrollWidthTotal += distanceX;
      scrollHeightTotal += distanceY;

      // Vertical handling applies only when the drag is more vertical than horizontal overall,
      // seeking has not started (scrollMode 2 keeps it seeking until touch up), and
      // volume/brightness is enabled; with noVolumeAndLightMonitor set, vertical drags fall
      // through to seeking. Right half of the view sets volume, left half brightness.
      if (Math.abs(scrollHeightTotal) > Math.abs(scrollWidthTotal) && scrollMode != 2 && !noVolumeAndLightMonitor) {
        //音量或者亮度
        if (e2.getX() > screenWidth / 2) {
          //声音
          if (Math.abs(scrollHeight) >= audioScrollDelta) {
            scrollMode = 1;
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // audioScrollDelta is negative because screenHeight is, so an upward drag (positive
            // scrollHeight) gives a positive step. Example: 1000 px high and max volume 15 give a
            // delta of about -113.3; a 120 px drag up gives (int)(120 / 113.3) = 1 step.
            int deltaVolume = (int) (-scrollHeight / audioScrollDelta);

            // Takes the consumed steps out of the residual: 120 + 1 * -113.3 leaves about 6.7 px
            // for the next call, so slow drags still add up.
            scrollHeight += deltaVolume * audioScrollDelta;
            currentVolume += deltaVolume;
            // Clamps to the stream range so a fast drag cannot go below 0 or above the maximum.
            currentVolume = Math.max(0, Math.min(currentVolume, maxVolume));

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            // Converts to a percentage for the popup; for example volume 8 of 15 gives 53.
            int progress = currentVolume * 100 / maxVolume;
            lightnessController.dismiss();
            volumeController.show(progress);
          }
        } else {
          //亮度
          if (activity != null) {
            // Same scheme as volume with a step of about 8.5 px in a 1000 px view (200 steps over
            // 1.7 view heights); a 20 px drag up gives +2 and leaves 3 px.
            if (Math.abs(scrollHeight) >= brightnessScrollDelta * 4) {
              scrollMode = 1;
              int deltaLightness = (int) (-scrollHeight / brightnessScrollDelta);

              // Only adds the step to the current value; any range limit is left to
              // LightnessController.setLightness.
              int currentLightness = LightnessController.getLightness(activity) + deltaLightness;
              scrollHeight += deltaLightness * brightnessScrollDelta;

              volumeController.dismiss();
              lightnessController.setLightness(activity, currentLightness);
            }
          }
        }
      } else {
        //时间
        if (player != null && !noPositionMonitor) {
          // Marking seek mode stops later vertical movement in this drag from switching to volume
          // or brightness.
          scrollMode = 2;
          long duration = player.getDuration();
          long timeCurrent = 0;
          // A full-width swipe moves at most 100 s, or one fifth of the duration when that is
          // shorter. Example: width 1080, duration 600000 ms, finger 540 px to the right gives
          // scrollWidth -540, so 0.5 * 100000 = 50000 ms forward.
          long deltaLong = (long) ((-scrollWidth / screenWidth) * Math.min(duration / 5, 100000L));

          // Keeps the target inside 0..duration so drags past either end stop there.
          timeCurrent = Math.min(duration, Math.max(0, positionWhenDown + deltaLong));
          // Skips repeat seekTo calls when successive move events land on the same millisecond.
          if (changingPosition != timeCurrent) {
            player.seekTo(timeCurrent);
            changingPosition = timeCurrent;
          }
          positionMonitor.setText(TimeFormat.formatMillisClock(timeCurrent));
          positionMonitor.setVisibility(View.VISIBLE);

        }
      }
      return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // Any tap closes an open resolution panel before the tap is otherwise handled.
      dismissResolutionLayout();
      if (lock) {
        if (unlockLayout.getVisibility() == View.VISIBLE) {
          unlockLayout.setVisibility(View.GONE);
        } else {
          // Cancels the pending auto-hide so the unlock button stays up a full 3 s from this tap.
          removeCallbacks(hideLock);
          unlockLayout.setVisibility(View.VISIBLE);
          postDelayed(hideLock, 3000);
        }
        return true;
      }
      // Toggles the controller; the tap listener is still told afterwards.
      if (useController) {
        if (controller.isVisible()) {
          controller.hide();
        } else {
          controller.show();
        }
      }
      if (onTapListener != null) {
        onTapListener.onSingleTap();
      }
      return true;
    }

    @Override
    void onTouchUp() {
      // Accumulators and mode are cleared only when unlocked; scroll gestures return early while
      // locked, so they cannot have changed then.
      if (!lock) {
        scrollWidth = 0;
        scrollHeight = 0;
        scrollHeightTotal = 0;
        scrollWidthTotal = 0;
        positionWhenDown = 0;
        changingPosition = 0;

        scrollMode = 0;
      }
      // Hides the position text 500 ms after release unless a new drag has already seeked and set
      // changingPosition again.
      BitmapUtil.postToMainDelayed(new Runnable() {
        @Override
        public void run() {
          if (changingPosition == 0) {
            positionMonitor.setVisibility(GONE);
          }
        }
      }, 500);
    }
  };

  private float scrollHeight = 0;
  private float scrollWidthTotal = 0;
  private float scrollHeightTotal = 0;
  /**
   * Scroll pixels per volume step and per brightness step; negative, with the sign of
   * screenHeight; both stay 0 until setGestureParams runs with an audio manager.
   */
  private float audioScrollDelta = 0;
  private float brightnessScrollDelta = 0;

  /**
   * 0 = no gesture yet, 1 = volume or brightness, 2 = seeking.
   */
  private int scrollMode;


  public ExoPlayerView(Context context) {
    this(context, null);
  }

  public ExoPlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Builds the view tree in order: inflate layout, add the surface, find artwork and subtitles,
   * swap the placeholder for the controller, then add the resolution panel, unlock button and
   * position text. Those three are created only when the placeholder exists, and the gesture, lock
   * and resolution code assumes they do.
   */
  public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // In the layout editor only the FrameLayout itself is built; every final view field is null.
    if (isInEditMode()) {
      contentFrame = null;
      shutterView = null;
      surfaceView = null;
      artworkView = null;
      subtitleView = null;
      controller = null;
      componentListener = null;
      overlayFrameLayout = null;
      return;
    }

    int playerLayoutId = R.layout.exo_player_view;
    LayoutInflater.from(context).inflate(playerLayoutId, this);
    componentListener = new ComponentListener();
    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

    // Content frame.
    contentFrame = findViewById(R.id.content_frame);
    if (contentFrame != null) {

      // Resize mode 0 is applied straight to the frame; setResizeMode can change it later.
      setResizeModeRaw(contentFrame, 0);
    }

    // Shutter view.
    shutterView = findViewById(R.id.shutter);

    // Create a surface view and insert it into the content frame, if there is one.
    if (contentFrame != null) {
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      SurfaceView newSurfaceView = new SurfaceView(context);
      surfaceView = newSurfaceView;
      surfaceView.setLayoutParams(params);
      // Index 0 places the video surface behind the frame's other children, such as artwork and
      // subtitles.
      contentFrame.addView(surfaceView, 0);
    } else {
      surfaceView = null;
    }

    overlayFrameLayout = findViewById(R.id.overlay);

    // Artwork view.
    artworkView = findViewById(R.id.artwork);
    useArtwork = artworkView != null;

    // Subtitle view.
    subtitleView = findViewById(R.id.subtitles);
    if (subtitleView != null) {
      subtitleView.setUserDefaultStyle();
      subtitleView.setUserDefaultTextSize();
    }

    // Playback control view, which takes over the placeholder's position in the view hierarchy.
    View controllerPlaceholder = findViewById(R.id.controller_placeholder);
    if (controllerPlaceholder != null) {

      // Built from the same attrs as this view and given the placeholder's layout params so it
      // fills the same slot.
      controller = new ExoPlaybackControlView(context, attrs);
      controller.setLayoutParams(controllerPlaceholder.getLayoutParams());
      controller.setOnButtonClickListener(new ExoPlaybackControlView.OnButtonClickListener() {
        @Override
        public void onFullScreenClick() {
          if (onButtonClickListener != null) {
            onButtonClickListener.onFullScreenClick();
          }
        }

        @Override
        public void onResolutionClick() {
          if (onButtonClickListener != null) {
            onButtonClickListener.onResolutionClick();
          }

          setResolutionLayoutV();
        }

        @Override
        public void onLockClick() {
          // Locking hides the controller and shows the unlock button, which hideLock removes after
          // 3 s.
          lock = true;
          controller.hide();
          removeCallbacks(hideLock);
          postDelayed(hideLock, 3000);
          unlockLayout.setVisibility(View.VISIBLE);
        }
      });

      //添加到获取到的父布局中
      ViewGroup parent = ((ViewGroup) controllerPlaceholder.getParent());
      // Inserting at the placeholder's index keeps the controller's drawing order the same as in
      // the layout.
      int controllerIndex = parent.indexOfChild(controllerPlaceholder);
      parent.removeView(controllerPlaceholder);
      parent.addView(controller, controllerIndex);


      //分辨率布局
      resolutionLayout = new LinearLayout(context);
      // 100 dp wide, full height, on the right edge; added after the inflated children so it draws
      // above them.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BitmapUtil.dpToPxWithContext(context, 100), ViewGroup.LayoutParams.MATCH_PARENT);
      params.gravity = Gravity.RIGHT;
      resolutionLayout.setLayoutParams(params);
      resolutionLayout.setBackground(new ColorDrawable(0x55ffffff));
      resolutionLayout.setOrientation(LinearLayout.VERTICAL);
      resolutionLayout.setVisibility(GONE);

      addView(resolutionLayout);

      //锁定布局
      unlockLayout = new LinearLayout(context);
      unlockLayout.setOrientation(LinearLayout.HORIZONTAL);
      // 50 x 40 dp, vertically centred on the left edge; clicks go to onClick, which unlocks.
      FrameLayout.LayoutParams unlockParams = new FrameLayout.LayoutParams(BitmapUtil.dpToPxWithContext(context, 50), BitmapUtil.dpToPxWithContext(context, 40));
      unlockParams.gravity = Gravity.CENTER_VERTICAL;
      unlockLayout.setLayoutParams(unlockParams);
      unlockLayout.setOnClickListener(this);

      unlockLayout.setPadding(padding * 2, 0, (int) (padding * 1.5), 0);

      //锁定按钮
      ImageView lockImage = new ImageView(context);
      lockImage.setImageResource(R.mipmap.ic_unlock);
      lockImage.setBackgroundColor(Color.TRANSPARENT);
      lockImage.setLayoutParams(new LayoutParams(BitmapUtil.dpToPxWithContext(context, 33), BitmapUtil.dpToPxWithContext(context, 33)));
      lockImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
      unlockLayout.addView(lockImage);

      addView(unlockLayout);
      unlockLayout.setVisibility(View.GONE);


      //和播放暂停相关的位置监听器
      positionMonitor = new TextView(context);
      FrameLayout.LayoutParams frameLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      frameLayoutParams.gravity = Gravity.CENTER;
      positionMonitor.setTextSize(25);

      positionMonitor.setTextColor(Color.WHITE);
      positionMonitor.setPadding(padding * 2, padding, padding * 2, padding);
      positionMonitor.setBackground(context.getResources().getDrawable(R.drawable.position_monitor_background));
      // Centred text that shows the seek target during horizontal drags; hidden until a seek
      // gesture starts.
      addView(positionMonitor, frameLayoutParams);
      positionMonitor.setVisibility(GONE);
    } else {
      controller = null;
    }

    this.controllerShowTimeoutMs = controller != null ? 5000 : 0;
    this.controllerHideOnTouch = true;
    // The controller is enabled whenever one exists; setUseController can turn it off later.
    useController = true & (controller != null);
    hideController();
  }

  /**
   * Switches the view targeted by a given {@link SimpleExoPlayer}.
   *
   * @param player The player whose target view is being switched.
   * @param oldPlayerView The old view to detach from the player.
   * @param newPlayerView The new view to attach to the player.
   */
  public static void switchTargetView(
      @NonNull SimpleExoPlayer player,
      @Nullable ExoPlayerView oldPlayerView,
      @Nullable ExoPlayerView newPlayerView) {
    // The new view takes the player before the old one lets go, so the player gets the new view's
    // surface first; passing the same view twice does nothing.
    if (oldPlayerView != newPlayerView) {
      if (newPlayerView != null) {
        newPlayerView.setPlayer(player);
      }
      if (oldPlayerView != null) {
        oldPlayerView.setPlayer(null);
      }
    }
  }

  /**
   * Returns the player currently set on this view, or null if no player is set.
   */
  public SimpleExoPlayer getPlayer() {
    return player;
  }

  /**
   * Sets the player to use, detaching the previous one.
   *
   * @param player The player to use, or null to detach the current player.
   */
  public void setPlayer(SimpleExoPlayer player) {
    // Attaching the same player again is a no-op, so listeners are never registered twice.
    if (this.player == player) {
      return;
    }
    if (this.player != null) {
      this.player.removeListener(componentListener);
      this.player.removeVideoListener(componentListener);
      this.player.removeTextOutput(componentListener);
      if (surfaceView instanceof TextureView) {
        this.player.clearVideoTextureView((TextureView) surfaceView);
      } else if (surfaceView instanceof SurfaceView) {
        this.player.clearVideoSurfaceView((SurfaceView) surfaceView);
      }
    }
    this.player = player;
    if (useController) {
      controller.setPlayer(player);
    }
    if (shutterView != null) {
      // The shutter hides the surface until ComponentListener.onRenderedFirstFrame opens it, so no
      // stale frame from a previous player shows.
      shutterView.setVisibility(VISIBLE);
    }
    if (player != null) {
      if (surfaceView instanceof TextureView) {
        player.setVideoTextureView((TextureView) surfaceView);
      } else if (surfaceView instanceof SurfaceView) {
        player.setVideoSurfaceView((SurfaceView) surfaceView);
      }
      player.addListener(componentListener);
      player.addVideoListener(componentListener);
      player.addTextOutput(componentListener);
      // Not forced: the controller appears only if playback is idle, ended or paused, or it was
      // already showing with no timeout.
      maybeShowController(false);
      updateForCurrentTrackSelections();
    } else {
      hideController();
      hideArtwork();
    }
  }

  /**
   * Set the activity to control brightness and volume
   */
  public void setActivity(Activity activity) {
    // Only the first non-null activity is kept; later calls change nothing, so gestures stay bound
    // to that activity.
    if (this.activity != null) {
      return;
    }
    this.activity = activity;
    initGesture();
  }


  /**
   * Creates the detector, audio manager and popups once, guarded by gestureDetector; needs
   * activity to be non-null.
   */
  public void initGesture() {

    // 这个初始化请放在 setActivity,在访问系统服务之前，context不可为空

    if (gestureDetector == null) {
      gestureDetector = new GestureDetector(activity, gestureListener, handler);
      mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      volumeController = new VolumeController(activity);
      lightnessController = new LightnessController(activity);
      // If this runs before the first layout, screenHeight is still 0 and both step sizes are 0
      // until onLayout sees a new width.
      setGestureParams();
    }

  }

  /**
   * Auto-hides the unlock button; posted with a 3 s delay by taps while locked and by the lock
   * button.
   */
  private Runnable hideLock = new Runnable() {
    @Override
    public void run() {
      if (unlockLayout.getVisibility() == View.VISIBLE) {
        unlockLayout.setVisibility(View.GONE);
      }
    }
  };


  private static void configureEditModeLogo(ImageView artworkView) {
    artworkView.setImageResource(R.mipmap.ic_logo);
    artworkView.setBackgroundColor(2131558469);
  }

  @TargetApi(23)
  private static void configureEditModeLogoV23(ImageView artworkView) {
    artworkView.setImageResource(R.mipmap.ic_logo);
    artworkView.setBackgroundColor(2131558469);
  }

  /**
   * Sets how the currently displayed video frame or media artwork is resized within the view.
   *
   * @param resizeMode The resize mode.
   */

  public void setResizeMode(int resizeMode) {
    // Throws IllegalStateException when the layout had no content frame.
    Assertions.checkState(contentFrame != null);
    contentFrame.setResizeMode(resizeMode);
  }

  /**
   * Returns the current controller show timeout.
   *
   * <p>This is the time between the last user interaction and the controller being automatically
   * hidden, in milliseconds.
   */
  public int getControllerShowTimeoutMs() {
    return controllerShowTimeoutMs;
  }

  /**
   * Sets the controller show timeout.
   *
   * <p>This is the time between the last user interaction and the controller being automatically
   * hidden, in milliseconds.
   *
   * @param controllerShowTimeoutMs The controller show timeout, in milliseconds.
   */
  public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    Assertions.checkState(controller != null);
    // Stored only; it takes effect the next time maybeShowController runs while playing.
    this.controllerShowTimeoutMs = controllerShowTimeoutMs;
  }

  /**
   * Returns whether the controller is hidden on touch events.
   */
  public boolean getControllerHideOnTouch() {
    return controllerHideOnTouch;
  }

  /**
   * Sets whether the controller is hidden on touch events.
   *
   * @param controllerHideOnTouch Whether the controller is hidden on touch events.
   */
  public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
    Assertions.checkState(controller != null);
    this.controllerHideOnTouch = controllerHideOnTouch;
  }

  /**
   * Sets the {@link ExoPlaybackControlView.VisibilityListener}.
   *
   * @param listener The listener to be notified about visibility changes.
   */
  public void setControllerVisibilityListener(ExoPlaybackControlView.VisibilityListener listener) {
    Assertions.checkState(controller != null);
    controller.setVisibilityListener(listener);
  }

  /**
   * Sets the {@link ExoPlaybackControlView.ControlDispatcher}.
   *
   * @param controlDispatcher The dispatcher passed to the playback controls.
   */
  public void setControlDispatcher(ExoPlaybackControlView.ControlDispatcher controlDispatcher) {
    Assertions.checkState(controller != null);
    controller.setControlDispatcher(controlDispatcher);
  }

  /**
   * Sets the rewind increment in milliseconds.
   *
   * @param rewindMs The rewind increment in milliseconds.
   */
  public void setRewindIncrementMs(int rewindMs) {
    Assertions.checkState(controller != null);
    controller.setRewindIncrementMs(rewindMs);
  }

  /**
   * Sets the fast forward increment in milliseconds.
   *
   * @param fastForwardMs The fast forward increment in milliseconds.
   */
  public void setFastForwardIncrementMs(int fastForwardMs) {
    Assertions.checkState(controller != null);
    controller.setFastForwardIncrementMs(fastForwardMs);
  }

  /**
   * First flag turns off horizontal seeking and its time text; second turns off vertical
   * volume/brightness, so vertical drags are then treated as seeks.
   */
  public void setMonitor(boolean noPositionMonitor, boolean noVolumeAndLightMonitor) {
    this.noPositionMonitor = noPositionMonitor;
    this.noVolumeAndLightMonitor = noVolumeAndLightMonitor;
  }


  /**
   * Returns the default artwork to display.
   */
  public Bitmap getDefaultArtwork() {
    return defaultArtwork;
  }

  /**
   * Sets the resource to use as a placeholder for the artwork when the media being played has no
   * embedded artwork.
   *
   * @param defaultArtwork Bitmap to use as default artwork, or {@code null} to use no default
   *     artwork.
   */
  public void setDefaultArtwork(Bitmap defaultArtwork) {
    // Recomputes artwork only on a real change, since updateForCurrentTrackSelections walks all
    // track metadata.
    if (this.defaultArtwork != defaultArtwork) {
      this.defaultArtwork = defaultArtwork;
      updateForCurrentTrackSelections();
    }
  }

  /**
   * Sets whether the time bar should show all windows, as opposed to just the current one.
   *
   * @param showMultiWindowTimeBar Whether to show all windows.
   */
  public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
    Assertions.checkState(controller != null);
    controller.setShowMultiWindowTimeBar(showMultiWindowTimeBar);
  }

  public void showController() {

    // Forced show, except when the lock is on, which maybeShowController still respects.
    if (useController) {
      maybeShowController(true);
    }
  }

  public void hideController() {
    if (controller != null) {
      controller.hide();
    }
  }

  /**
   * Calls the controller without a null check, so it needs a controller-backed layout.
   */
  public void changeOrientation(int orientation) {
    controller.changeOrientation(orientation);
  }

  public void addResolutionView(List<ExoBitrateConfig> lst, int selectPosition) {
    Logger.info("addResolutionView selectPosition: %s", selectPosition);
    // The selection index is updated even when the buttons are not rebuilt below.
    selectionIndex = selectPosition;
    if (lst.size() > 0) {
      // Buttons are rebuilt only when the count differs; a list of the same size keeps the
      // existing buttons and their highlight, and an empty list changes nothing.
      if (resolutionLayout.getChildCount() != lst.size()) {
        resolutionLayout.removeAllViews();

        // Height 0 with weight 1 gives each button an equal share of the panel's height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;


        // Sorts the caller's list in place, highest bitrate first, so the top button is the
        // highest quality.
        Collections.sort(lst, new Comparator<ExoBitrateConfig>() {
          @Override
          public int compare(ExoBitrateConfig o1, ExoBitrateConfig o2) {
            if ((o1).bitrate < (o2).bitrate) {
              return 1;
            }
            return -1;
          }
        });
        for (ExoBitrateConfig data : lst) {
          Logger.info("bitrate:%s  trackIndex:%s", data.bitrate, data.trackIndex);
          Button button = new Button(getContext());
          button.setLayoutParams(params);
          button.setText(getBitrateName(data.bitrate));
          // Highlights the button whose trackIndex matches the requested selection.
          if (selectPosition == data.trackIndex) {
            button.setBackgroundColor(0xffffc10c);
          } else {
            button.setBackgroundColor(Color.TRANSPARENT);
          }
          button.setTextColor(Color.WHITE);
          button.setText(getBitrateName(data.bitrate));
          button.setTextSize(15);
          // The config kept as tag is what onClick reads back to report the chosen bitrate.
          button.setTag(data);
          button.setOnClickListener(this);
          resolutionLayout.addView(button);
        }
      }
    }
  }

  /**
   * Returns whether artwork is displayed if present in the media.
   */
  public boolean getUseArtwork() {
    return useArtwork;
  }

  /**
   * Sets whether artwork is displayed if present in the media.
   *
   * @param useArtwork Whether artwork is displayed.
   */
  public void setUseArtwork(boolean useArtwork) {
    // Artwork can be turned on only when the layout has an artwork view.
    Assertions.checkState(!useArtwork || artworkView != null);
    if (this.useArtwork != useArtwork) {
      this.useArtwork = useArtwork;
      updateForCurrentTrackSelections();
    }
  }

  /**
   * Returns whether the playback controls can be shown.
   */
  public boolean getUseController() {
    return useController;
  }

  /**
   * Sets whether the playback controls can be shown. If set to {@code false} the playback controls
   * are never visible and are disconnected from the player.
   *
   * @param useController Whether the playback controls can be shown.
   */
  public void setUseController(boolean useController) {
    // Enabling requires a controller; disabling also hides it and detaches it from the player.
    Assertions.checkState(!useController || controller != null);
    if (this.useController == useController) {
      return;
    }
    this.useController = useController;
    if (useController) {
      controller.setPlayer(player);
    } else if (controller != null) {
      controller.hide();
      controller.setPlayer(null);
    }
  }

  /**
   * Get the view onto which video is rendered, a {@link SurfaceView} created in the content
   * frame, or null if there is no content frame.
   */
  public View getVideoSurfaceView() {
    return surfaceView;
  }

  /**
   * Returns the {@link ExoSubTitleView} on which subtitles are rendered, or null
   * if one is not defined by the view on which this {@link ExoPlayerView} is based.
   */
  public ExoSubTitleView getSubtitleView() {
    return subtitleView;
  }

  @Override
  public void onClick(View v) {
    // Clicks come from the unlock button or a resolution button; any other view reaching this
    // branch must carry an ExoBitrateConfig tag.
    if (v == unlockLayout) {
      lock = false;
      unlockLayout.setVisibility(GONE);
      controller.show();
    } else {
      ExoBitrateConfig data = (ExoBitrateConfig) v.getTag();
      // Clicking the already-selected bitrate does nothing and the listener is not called.
      if (data.trackIndex != selectionIndex) {
        selectionIndex = data.trackIndex;
        int childCount = resolutionLayout.getChildCount();
        // Clears every highlight and then marks only the clicked button, so exactly one stays
        // highlighted.
        for (int i = childCount - 1; i >= 0; i--) {
          resolutionLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
        v.setBackgroundColor(0xffffc10c);
        if (onButtonClickListener != null) {
          onButtonClickListener.onBitrateClick(data);
        }
      }

    }
  }


  private void setResolutionLayoutV() {
    // With at most one button there is nothing to switch to, so a toast is shown and the panel
    // stays as it is.
    if (resolutionLayout.getChildCount() <= 1) {
      ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.no_other_resolution));
      return;
    }
    if (resolutionLayout.getVisibility() == View.VISIBLE) {
      // Slides the panel by its own width to the right (x from 0 to 1.0 of itself) while hiding
      // it.
      TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
          0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
      translateAnimation.setDuration(200);
      resolutionLayout.startAnimation(translateAnimation);
      resolutionLayout.setVisibility(View.GONE);
    } else {
      TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
          0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
      translateAnimation.setDuration(200);
      resolutionLayout.startAnimation(translateAnimation);
      resolutionLayout.setVisibility(View.VISIBLE);
      // Restarts the 3 s auto-hide so repeated opens do not close early.
      removeCallbacks(hideResolution);
      postDelayed(hideResolution, 3000);
    }
  }

  private void dismissResolutionLayout() {
    if (resolutionLayout.getVisibility() == View.VISIBLE) {
      TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
          0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
      translateAnimation.setDuration(200);
      resolutionLayout.startAnimation(translateAnimation);
      resolutionLayout.setVisibility(View.GONE);
    }

  }

  private Runnable hideResolution = new Runnable() {
    @Override
    public void run() {
      dismissResolutionLayout();
    }
  };


  /**
   * Returns a string resource id that Button.setText(int) resolves. Example: 800 maps to medium,
   * 1000 to medium, 1001 to high, 499 to low.
   */
  private int getBitrateName(int bitrate) {
    if (bitrate < 500) {
      return R.string.bitrate_low;
    } else if (bitrate >= 500 && bitrate <= 1000) {
      return R.string.bitrate_medium;
    } else if (bitrate > 1000) {
      return R.string.bitrate_high;
    }
    Logger.error("getBitrateName bitrate:%s", bitrate);
    return R.string.bitrate_low;
  }


  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    float width = right - left;
    // Deltas are recomputed only when the width changes. If mAudioManager is still null at that
    // point, they are computed when initGesture creates it.
    if (screenWidth == width) {
      return;
    }
    screenWidth = width;
    // Stored negated; the volume and brightness gestures depend on this sign.
    screenHeight = top - bottom;
    setGestureParams();
  }

  private void setGestureParams() {
    if (mAudioManager != null) {
      // A drag of 1.7 view heights covers the full volume range; 1000 px and max volume 15 give
      // -1700 / 15 ≈ -113.3 px per step.
      audioScrollDelta = screenHeight * 1.7f / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // 200 brightness steps over the same 1.7 view heights, about -8.5 px per step in a 1000 px
      // view.
      brightnessScrollDelta = screenHeight * 1.7f / 200;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Up and cancel reset gesture state before the detector sees the event, because the detector
    // gives the listener no separate end-of-scroll callback.
    if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
      gestureListener.onTouchUp();
    }

    if (gestureDetector != null) {
      boolean result = gestureDetector.onTouchEvent(ev);
      if (result) {
        return result;
      }
    }

    // Without a detector, a down is still claimed when controls and a player exist, so the rest of
    // the touch comes to this view.
    if (useController && player != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
      return super.onTouchEvent(ev);
    }
    return false;
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    // Any trackball movement forces the controller into view when one is usable.
    if (!useController || player == null) {
      return false;
    }
    maybeShowController(true);
    return true;
  }

  /**
   * Dispatch a {@link KeyEvent} to the playback controls, if they are in use.
   *
   * @param event The key event to be dispatched.
   * @return True if the event was handled, false otherwise.
   */
  public boolean dispatchMediaKeyEvent(KeyEvent event) {
    // Short-circuit keeps the controller from being used when controls are off or absent.
    return useController && controller.dispatchMediaKeyEvent(event);
  }

  /**
   * Shows the playback controls, but only if forced or shown indefinitely.
   */
  private void maybeShowController(boolean isForced) {
    if (!useController || player == null) {
      return;
    }

    int playbackState = player.getPlaybackState();
    // Paused, idle or ended playback pins the controller with timeout 0; playing uses
    // controllerShowTimeoutMs.
    boolean showIndefinitely =
        playbackState == Player.STATE_IDLE
            || playbackState == Player.STATE_ENDED
            || !player.getPlayWhenReady();
    // A controller already shown with no timeout is shown again so the new timeout, for example
    // 5000 ms after resuming, replaces it.
    boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
    controller.setShowTimeoutMs(showIndefinitely ? 0 : controllerShowTimeoutMs);
    // The timeout is still updated while locked, but showing waits for unlock.
    if (isForced || showIndefinitely || wasShowingIndefinitely) {
      if (!lock) {
        controller.show();
      }
    }
  }

  /**
   * If any renderer has a selected video track, artwork is hidden and the shutter is left to
   * onRenderedFirstFrame. Otherwise the shutter stays closed and artwork comes from the first
   * picture in track metadata, then the default artwork, else it is hidden.
   */
  private void updateForCurrentTrackSelections() {
    if (player == null) {
      return;
    }
    TrackSelectionArray selections = player.getCurrentTrackSelections();
    // Index i is used both as a renderer index and a selection index; the player's selection array
    // has one slot per renderer.
    for (int i = 0; i < selections.length; i++) {
      if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO && selections.get(i) != null) {
        // Video enabled so artwork must be hidden. If the shutter is closed, it will be opened in
        // onRenderedFirstFrame().
        hideArtwork();
        return;
      }
    }
    // Video disabled so the shutter must be closed.
    if (shutterView != null) {
      shutterView.setVisibility(VISIBLE);
    }
    // Display artwork if enabled and available, else hide it.
    if (useArtwork) {
      for (int i = 0; i < selections.length; i++) {
        TrackSelection selection = selections.get(i);
        if (selection != null) {
          for (int j = 0; j < selection.length(); j++) {
            Metadata metadata = selection.getFormat(j).metadata;
            if (metadata != null && setArtworkFromMetadata(metadata)) {
              return;
            }
          }
        }
      }
      if (setArtworkFromBitmap(defaultArtwork)) {
        return;
      }
    }
    // Artwork disabled or unavailable.
    hideArtwork();
  }

  /**
   * Only the first PictureFrame is tried; if its bytes do not decode, false is returned without
   * checking later entries.
   */
  private boolean setArtworkFromMetadata(Metadata metadata) {
    for (int i = 0; i < metadata.length(); i++) {
      Metadata.Entry metadataEntry = metadata.get(i);
      if (metadataEntry instanceof PictureFrame) {
        PictureFrame pictureFrame = (PictureFrame) metadataEntry;
        byte[] bitmapData = pictureFrame.pictureData;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
        return setArtworkFromBitmap(bitmap);
      }
    }
    return false;
  }

  private boolean setArtworkFromBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      // Zero-sized bitmaps are rejected so the aspect ratio below never divides by zero.
      if (bitmapWidth > 0 && bitmapHeight > 0) {
        if (contentFrame != null) {
          // Fits the frame to the artwork's shape; for example 600 x 600 gives 1.0.
          contentFrame.setAspectRatio((float) bitmapWidth / bitmapHeight);
        }
        artworkView.setImageBitmap(bitmap);
        artworkView.setVisibility(VISIBLE);
        return true;
      }
    }
    return false;
  }

  private void hideArtwork() {
    if (artworkView != null) {
      artworkView.setImageResource(android.R.color.transparent); // Clears any bitmap reference.
      artworkView.setVisibility(INVISIBLE);
    }
  }

  private static void setResizeModeRaw(ExoAspectRatioFrameLayout aspectRatioFrame, int resizeMode) {
    aspectRatioFrame.setResizeMode(resizeMode);
  }

  /**
   * Player callbacks are routed to the views: cues to subtitles, first frame to the shutter, track
   * changes to artwork, state changes to the controller, and size changes to the aspect ratio.
   */
  private final class ComponentListener
      implements VideoListener,
      TextOutput,
      Player.EventListener
  {

    // TextOutput implementation

    @Override
    public void onCues(List<Cue> cues) {
      if (subtitleView != null) {
        subtitleView.onCues(cues);
      }
    }

    // Player.EventListener implementation

    @Override
    public void onLoadingChanged(boolean isLoading) {
      // Do nothing.
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // Re-evaluates visibility on every play/pause or state change so pausing or ending pins the
      // controller.
      maybeShowController(false);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
      // Do nothing.
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
      // Do nothing.
    }

    @Override
    public void onTracksChanged(
        TrackGroupArray tracks, TrackSelectionArray tracksSelections) {
      updateForCurrentTrackSelections();
    }


    @Override
    public void onRenderedFirstFrame() {
      if (shutterView != null) {
        shutterView.setVisibility(INVISIBLE);
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onVideoSizeChanged(
        int width,
        int height,
        int unappliedRotationDegrees,
        float pixelWidthHeightRatio) {
      if (contentFrame != null) {
        // Uses the displayed width; 1920 x 1080 with pixel ratio 1 gives about 1.78, and a zero
        // height falls back to 1 so there is no division by zero.
        float aspectRatio =
            height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        contentFrame.setAspectRatio(aspectRatio);
      }
    }
  }


  /**
   * Receives the controller's full-screen and resolution clicks (the latter also toggles the panel
   * here), plus a bitrate choice when a different resolution button is clicked.
   */
  public interface OnButtonClickListener {
    void onFullScreenClick();

    void onResolutionClick();

    void onBitrateClick(ExoBitrateConfig data);
  }

  public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
    this.onButtonClickListener = onButtonClickListener;
  }

  public FrameLayout getOverlayFrameLayout() {
    return overlayFrameLayout;
  }


  public void setOnTapListener(OnTapListener onTapListener) {
    this.onTapListener = onTapListener;
  }

  /**
   * When set, onDoubleTap receives every double tap in place of the play/pause toggle; onSingleTap
   * is called after the controller toggle, but not while locked.
   */
  public interface OnTapListener {
    void onSingleTap();

    void onDoubleTap();
  }
}
