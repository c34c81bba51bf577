/*
 * Round 200 dp cover image centered in a RelativeLayout that spins one full turn every 25 seconds
 * without end while playing. play, pause and stop drive an AnimatorSet that holds only the
 * rotation animator, and an int state lets repeated calls with the same request return early. Fade
 * helpers change only the cover's alpha, so they work alongside the spin.
 */
package com.fenvirel.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class MusicDiscView extends RelativeLayout {
    private WebImageView cover;
    private AnimatorSet animatorSet;
    private ObjectAnimator rotateAnimator;
    private List<Animator> animators;
    /**
     * State codes; state starts at 0, which is stopState, so the first play starts the set rather
     * than resuming it.
     */
    private final int stopState = 0;
    private final int playingState = 1;
    private final int pausedState = 2;
    private int state;

    public MusicDiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Also marks the view paused when the animator is paused. It is registered only on API 19 and
     * later, where addPauseListener exists.
     */
    private void setupPauseListener() {
        rotateAnimator.addPauseListener(new Animator.AnimatorPauseListener() {
            @Override
            public void onAnimationPause(Animator animation) {
                state = pausedState;
            }

            @Override
            public void onAnimationResume(Animator animation) {
            }
        });
    }

    private void init(Context context) {
        cover = new WebImageView(context);
        cover.setRoundCorners(true, -1);
        RelativeLayout.LayoutParams coverParam = new RelativeLayout.LayoutParams(BitmapUtil.dpToPx(200), BitmapUtil.dpToPx(200));
        coverParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(cover, coverParam);
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animators = new ArrayList<>();
        // "Rotation" is resolved to the view's rotation setter, and spinning from 0 to 360 with
        // RESTART makes each loop join the next without a visible jump.
        rotateAnimator = ObjectAnimator.ofFloat(cover, "Rotation", 0, 360f);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setDuration(25000);
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (ScreenInfo.sdkInt >= 19) {
            setupPauseListener();
        }

        animators.add(rotateAnimator);
        // pause, resume and end act on the set, which reaches the single rotation animator it
        // holds.
        animatorSet.playTogether(animators);
    }


    private void pauseAnimation() {
        animatorSet.pause();
    }

    private void resumeAnimation() {
        animatorSet.resume();
    }

    public void fadeOut() {
        cover.animate().setDuration(300)
                .alpha(0).start();
    }

    /**
     * end() jumps the rotation to its final 360 degrees, which looks the same as 0, and the state
     * is updated only when the posted runnable runs.
     */
    public void stop() {
        if (animatorSet == null || state == stopState) return;
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                animatorSet.end();
                state = stopState;
            }
        });
    }

    public void pause() {
        if (animatorSet == null || state == pausedState) return;
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                pauseAnimation();
                state = pausedState;
            }
        });
    }

    /**
     * The 600 ms delay means state changes only after the posted runnable runs, so repeated calls
     * inside that window are not filtered and each posts its own start.
     */
    public void play() {
        if (animatorSet == null || state == playingState) return;

        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == pausedState) {
                    resumeAnimation();
                } else {
                    animatorSet.start();
                }
                state = playingState;
            }
        },600);
    }

    /**
     * With fadeOut true the image is hidden at once, so a later fadeIn can reveal it over 1000 ms.
     */
    public void setCover(String coverUrl, boolean fadeOut) {
        cover.setImageUrl(coverUrl);
        if (fadeOut) {
            cover.setAlpha(0f);
        }
    }

    public void fadeIn() {
        cover.animate().setDuration(1000)
                .alpha(1).start();
    }

}
