package com.fenvirel.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.videoplayer.components.mediacontroller.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * SurfaceView that plays one address with the ijk player (live rtmp/rtsp/flv and local files).
 * The player is opened once both the path and the surface are there; a start() asked for
 * before it is prepared happens when it is.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    /** setVideoLayout: 0 original size, 1 scale to fit, 2 stretch. */
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;

    private String path;
    private IjkMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private MediaController mediaController;
    private View bufferingIndicator;
    private boolean prepared;
    private boolean startWhenPrepared;
    private long seekWhenPrepared;
    private int bufferPercentage;
    private int videoLayout = VIDEO_LAYOUT_SCALE;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                } else {
                    openVideo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        this.path = path;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
        }
    }

    public void setMediaBufferingIndicator(View indicator) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(GONE);
        }
        bufferingIndicator = indicator;
    }

    private void openVideo() {
        if (path == null) {
            return;
        }
        release();
        try {
            prepared = false;
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    prepared = true;
                    showBuffering(false);
                    setVideoLayout(videoLayout);
                    if (seekWhenPrepared != 0) {
                        mediaPlayer.seekTo(seekWhenPrepared);
                        seekWhenPrepared = 0;
                    }
                    if (startWhenPrepared) {
                        mediaPlayer.start();
                    }
                    if (mediaController != null) {
                        mediaController.show();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    startWhenPrepared = false;
                    if (mediaController != null) {
                        mediaController.show(0);
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    bufferPercentage = percent;
                }
            });
            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    showBuffering(false);
                    return true;
                }
            });
            mediaPlayer.setDataSource(path);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            showBuffering(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            showBuffering(false);
        }
    }

    private void showBuffering(final boolean show) {
        if (bufferingIndicator != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    bufferingIndicator.setVisibility(show ? VISIBLE : GONE);
                }
            });
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
        startWhenPrepared = true;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        startWhenPrepared = false;
    }

    /** Starts again after pause(); reopens the path if the player was released. */
    public void resume() {
        if (mediaPlayer == null) {
            openVideo();
        } else if (prepared) {
            mediaPlayer.start();
        }
        startWhenPrepared = true;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long pos) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(pos);
        } else {
            seekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /** Sizes the view to the video inside its parent (see the VIDEO_LAYOUT_ constants). */
    public void setVideoLayout(int layout) {
        videoLayout = layout;
        if (mediaPlayer == null || !prepared || !(getParent() instanceof View)) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        View parent = (View) getParent();
        int width = parent.getWidth();
        int height = parent.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (layout == VIDEO_LAYOUT_ORIGIN) {
            lp.width = Math.min(videoWidth, width);
            lp.height = Math.min(videoHeight, height);
        } else if (layout == VIDEO_LAYOUT_STRETCH) {
            lp.width = width;
            lp.height = height;
        } else {
            float videoRatio = videoWidth / (float) videoHeight;
            if (width / (float) height > videoRatio) {
                lp.height = height;
                lp.width = (int) (height * videoRatio);
            } else {
                lp.width = width;
                lp.height = (int) (width / videoRatio);
            }
        }
        setLayoutParams(lp);
    }
}
