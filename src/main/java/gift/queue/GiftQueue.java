/*
 * Hands gifts to a set of GiftItemView rows. A gift that matches a running row extends that row's
 * pulse count; otherwise it is pooled, and an idle row, if any, plays it. A finished row pulls the
 * next pooled gift.
 */
package gift.queue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

public class GiftQueue {
  List views = new ArrayList();
  GiftPool pending = new GiftPool();

  private GiftItemView findIdle() {
    for (GiftItemView view : (List<GiftItemView>) views) {
      if (!view.isRunning()) return view;
    }
    return null;
  }

  private GiftItemView findMatching(GiftModel model) {
    for (GiftItemView view : (List<GiftItemView>) views) {
      if (view.isRunning() && view.matchesModel(model)) return view;
    }
    return null;
  }

  public void enqueue(GiftModel model) {
    GiftItemView match = findMatching(model);
    if (match != null) {
      // Adds to the row's total, e.g. a row set for 3 pulses that receives 2 more becomes 5.
      match.setRepeatCount(model.getCount() + match.getRepeatCount());
    } else {
      pending.add(model);
      advance();
    }
  }

  public void addView(GiftItemView view) {
    views.add(view);
  }

  public void playNext(final GiftItemView view) {
    GiftModel model = pending.poll();
    // Returns and leaves the row idle when nothing is pooled.
    if (model == null) return;
    view.setModel(model);
    AnimatorSet chain = view.play(model.getCount());
    chain.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        synchronized (pending) {
          // Chains the same row onto the next gift; poll may still return null here.
          if (!pending.isEmpty()) {
            playNext(view);
          }
        }
      }
    });
  }

  public void advance() {
    GiftItemView idle = findIdle();
    if (idle != null) {
      playNext(idle);
    }
  }
}
