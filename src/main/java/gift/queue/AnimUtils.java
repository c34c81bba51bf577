/*
 * Static factories build the ObjectAnimators used by gift rows, and playSequence chains them into
 * one AnimatorSet. Each factory sets the duration, delay or interpolator and returns the animator
 * unstarted; only playSequence starts anything.
 */
package gift.queue;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class AnimUtils {
  public static ObjectAnimator translateFade(View view, float y1, float y2, int duration, int delay) {
    PropertyValuesHolder trans = PropertyValuesHolder.ofFloat("translationY", y1, y2);
    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.f, 0.f);
    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, trans, alpha);
    anim.setStartDelay(delay);
    anim.setDuration(duration);
    return anim;
  }

  public static ObjectAnimator translateX(View view, float x1, float x2, int duration, TimeInterpolator interpolator) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", x1, x2);
    animator.setInterpolator(interpolator);
    animator.setDuration(duration);
    return animator;
  }

  public static ObjectAnimator pulseText(TextView view, int repeat) {
    PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("scaleX", 1.7f, 0.8f, 1f);
    PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("scaleY", 1.7f, 0.8f, 1f);
    PropertyValuesHolder alphHolder = PropertyValuesHolder.ofFloat("alpha", 1.f, 0f, 1f);

    // A single pulse lasts 400 ms, while repeated pulses use 200 ms each, so repeat 3 runs three
    // 200 ms cycles.
    int duration = repeat == 1 ? 400 : 200;
    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, xHolder, yHolder, alphHolder)
      .setDuration(duration);
    // The repeat count is the number of extra runs, so repeat 1 gives zero repeats and one play.
    anim.setRepeatCount(repeat-1);
    return anim;
  }

  public static AnimatorSet playSequence(ObjectAnimator enter, ObjectAnimator pulse, ObjectAnimator particles, ObjectAnimator exit, ObjectAnimator reset) {
    AnimatorSet mainSet = new AnimatorSet();
    // The order is enter, then pulse, then particles, then exit, then reset. The set is started
    // here, so callers attach listeners to a set that is already running.
    mainSet.play(enter)
      .before(pulse);
    mainSet.play(particles)
      .after(pulse);
    mainSet.play(exit)
      .after(particles);

    /*
    * this is to reset the position before next anim
    * */
    mainSet.play(reset)
      .after(exit);

    mainSet.start();
    return mainSet;
  }

  public static AnimationDrawable startFrameAnimation(ImageView view){
    // A drawable that is not an AnimationDrawable throws ClassCastException here, while a null
    // drawable returns null and leaves the view's visibility unchanged.
    AnimationDrawable anim = (AnimationDrawable) view.getDrawable();
    if (anim != null) {
      view.setVisibility(View.VISIBLE);
      anim.start();
    }
    return anim;
  }
}
