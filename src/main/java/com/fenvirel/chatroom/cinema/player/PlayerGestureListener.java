/*
 * Turns touch gestures on a CinemaPlayerView into playback actions by reading and writing the
 * view's package-private fields. A mostly vertical drag changes media volume on the right half of
 * the view and screen brightness on the left. A horizontal drag computes a seek target from the
 * position captured at touch down and shows it in the hint label. The seek is sent to the listener
 * only when the view calls resetScrollState on finger up or cancel, which also clears all scroll
 * totals. A single tap toggles the controller, and a double tap asks the listener to pause or
 * play.
 */
package com.fenvirel.chatroom.cinema.player;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

import com.fenvirel.videoplayer.components.common.LightnessController;

import app.util2.BitmapUtil;
import app.util2.TimeFormat;

class PlayerGestureListener extends CinemaPlayerView.BaseGestureListener {
    final CinemaPlayerView view;

    PlayerGestureListener(CinemaPlayerView view) {
        // BaseGestureListener is an inner class of CinemaPlayerView, so the superclass constructor
        // needs this view as its enclosing instance.
        view.super();
        this.view = view;
    }

    @Override
    void resetScrollState() {
        if (view.locked) {
            return;
        }
        // After a seek is sent, the hint label stays visible for another 500 ms.
        if (view.seekTarget != 0) {
            view.listener.onSeekTo(view.seekTarget);
            view.seekTarget = 0;
            BitmapUtil.postToMainDelayed(new HideHintRunnable(this), 500);
        }
        view.totalScrollX = 0;
        view.totalScrollY = 0;
        view.gestureScrollY = 0;
        view.gestureScrollX = 0;
        view.downPosition = 0;
        view.scrollMode = 0;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (view.player != null) {
            // As PlaybackControlView's buttons: onPrepared is the pause click and
            // onControllerHidden the play click, so the room decides.
            if (view.player.getPlayWhenReady()) {
                view.listener.onPrepared();
            } else {
                view.listener.onControllerHidden();
            }
        }
        return true;
    }

    /**
     * Returning true keeps the view receiving the rest of the gesture; the captured position is
     * the base for any seek in it.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (view.player != null) {
            view.downPosition = view.player.getCurrentPosition();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (view.locked) {
            return false;
        }
        if (view.getPlayer() == null) return false;
        view.totalScrollX += distanceX;
        view.totalScrollY += distanceY;
        view.gestureScrollX += distanceX;
        view.gestureScrollY += distanceY;
        // The direction is chosen from per-gesture totals on every event. Mode 1 does not block
        // the seek branch, but once mode 2 is set the gesture stays in seeking.
        if (Math.abs(view.gestureScrollY) > Math.abs(view.gestureScrollX) && view.scrollMode != 2 && !view.verticalDisabled) {
            //音量 亮度
            if (e2.getX() > view.viewWidth / 2.0f) {
                //单方向滑动 达到阀值
                if (Math.abs(view.totalScrollY) >= view.volumeStep) {
                    view.scrollMode = 1;
                    int maxVolume = view.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int nowVolume = view.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Only whole steps are applied, and the leftover fraction stays in
                    // totalScrollY for the next call. Volume is clamped to 0..max, and the percentage
                    // shown uses the max, e.g. 7 of 15 is 46.
                    int intScrollY = (int) (-view.totalScrollY / view.volumeStep);
                    view.totalScrollY += intScrollY * view.volumeStep;
                    int finalVolume = Math.min(Math.max(nowVolume + intScrollY, 0), maxVolume);
                    view.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalVolume, 0);
                    finalVolume = finalVolume * 100 / maxVolume;
                    view.lightnessController.dismiss();
                    view.volumeController.show(finalVolume);
                }
            } else if (view.activity != null) {
                // Brightness waits for four steps of drag before the first change, then applies
                // whole steps and keeps the remainder, as volume does.
                if (Math.abs(view.totalScrollY) >= view.brightnessStep * 4) {
                    view.scrollMode = 1;

                    int nowLight = LightnessController.getLightness(view.activity);
                    int intScrollY = (int) (-view.totalScrollY / view.brightnessStep);
                    nowLight = nowLight + intScrollY;
                    view.totalScrollY += intScrollY * view.brightnessStep;
                    view.volumeController.dismiss();
                    view.lightnessController.setLightness(view.activity, nowLight);
                }
            }
        } else {
            //跳转快进
            if ((view.player != null) && !view.seekDisabled) {
                view.scrollMode = 2;
                long duration = view.player.getDuration();
                // The seek range across the full view width is a fifth of the duration, capped at
                // 100 s. A rightward drag gives a negative distanceX, so negating it moves
                // forward. For example, with a 300 s duration, half a width right from 120 s gives
                // 150 s, clamped to 0..duration.
                long maxTime = Math.min(duration / 5, 100 * 1000);
                long maxDistance = Math.min(duration, Math.max(0, view.downPosition + (long) (-(view.totalScrollX / view.viewWidth) * maxTime)));
                view.seekTarget = maxDistance;
                view.hintText.setText(TimeFormat.formatMillisClock(maxDistance));
                view.hintText.setVisibility(View.VISIBLE);
            }
        }

        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap always closes the bitrate panel, then shows the controller if hidden or hides it
        // if visible.
        view.hideBitratePanel();
        if (view.controllerEnabled) {

            if (view.controller.isVisible()) {
                view.controller.hide();
            } else {
                view.controller.show();
            }
        }
        return true;
    }
}
