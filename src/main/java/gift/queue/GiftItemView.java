/*
 * One gift row: setModel fills the name, label, avatar and background from a GiftModel, and play
 * builds and starts an entry, count-pulse, exit and reset chain whose pulse repeats raise the
 * shown combo count. The running flag is set when the entry starts and cleared when the chain
 * ends, and GiftQueue reads it to choose rows. setRepeatCount can extend the pulse while a run is
 * in progress.
 */
package gift.queue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.gift.queueview.StrokeTextView;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class GiftItemView extends FrameLayout {
  ImageView animView;
  WebImageView avatar;
  RelativeLayout container;
  StrokeTextView countText;
  WebImageView bgImage;
  TextView nameText;
  TextView descText;
  /**
   * Number shown after "x ". It starts at 1, goes up by one on each pulse repeat, and is reset to
   * 1 when the sequence ends.
   */
  int comboCount = 1;
  /**
   * Total pulses wanted for the current gift; it grows when matching gifts arrive during a run.
   */
  int repeatCount = 0;

  private boolean running = false;
  private LayoutInflater inflater;
  private GiftModel model;
  private ObjectAnimator countAnimator;
  private String nick;

  public GiftItemView(Context context) {
    this(context, null);
  }

  public GiftItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.inflater = LayoutInflater.from(context);
    initViews();
  }

  private void initViews() {
    View view = inflater.inflate(R.layout.gift_item, this, false);
    container = (RelativeLayout) view.findViewById(R.id.gift_container);
    avatar = (WebImageView) view.findViewById(R.id.gift_avatar);
    avatar.setMaxBitmapSize(BitmapUtil.dpToPx(50));
    animView = (ImageView) view.findViewById(R.id.gift_anim);
    countText = (StrokeTextView) view.findViewById(R.id.gift_count);
    bgImage = (WebImageView) view.findViewById(R.id.gift_bg_image);
    bgImage.setRoundCorners(true, 0);
    nameText = (TextView) view.findViewById(R.id.gift_name);
    descText = (TextView) view.findViewById(R.id.gift_desc);
    addView(view);
  }

  public boolean matchesModel(GiftModel model) {
    // Uses GiftModel.equals, which matches on key and type, and throws NullPointerException if no
    // model has been set yet.
    return this.model.equals(model);
  }

  // Hides the avatar, the frame animation and the count before the entry animation.
  public void hideViews() {
    avatar.setVisibility(INVISIBLE);
    animView.setVisibility(INVISIBLE);
    countText.setVisibility(INVISIBLE);
  }

  public boolean isRunning() {
    return running;
  }

  public AnimatorSet play(int repeat) {
    hideViews();
    // The container slides in from one view width to the left. getWidth() is zero before layout,
    // which turns the slide into no movement.
    ObjectAnimator enterX = AnimUtils.translateX(container, -getWidth(), 0, 400,
      new OvershootInterpolator());
    enterX.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        setVisibility(VISIBLE);
        setAlpha(1.f);
        running = true;
        countText.setText("x 1");
      }
    });
    ObjectAnimator avaX = AnimUtils.translateX(avatar, -getWidth(), 0, 400,
      new DecelerateInterpolator());
    avaX.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        // The frame animation and the count appear only after the avatar has landed.
        AnimUtils.startFrameAnimation(animView);
        countText.setVisibility(VISIBLE);
      }
      @Override public void onAnimationStart(Animator animation) {
        avatar.setVisibility(VISIBLE);
      }
    });
    countAnimator = AnimUtils.pulseText(countText, repeat);
    countAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationRepeat(Animator animation) {
        // Pre-increment, so the first repeat shows x 2 for the second pulse.
        countText.setText("x " + ++comboCount);
      }
    });
    // Exit waits 400 ms, then rises 100 px while fading out over 300 ms.
    ObjectAnimator hide = AnimUtils.translateFade(this, 0f, -100f, 300, 400);
    hide.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        setVisibility(INVISIBLE);
      }
    });
    // translateFade always fades alpha to 0, so reset leaves translationY at 0 and alpha at 0; the
    // next entry's start callback restores alpha to 1.
    ObjectAnimator reset = AnimUtils.translateFade(this, 100f, 0f, 20, 0);
    AnimatorSet set = AnimUtils.playSequence(enterX, avaX, countAnimator, hide, reset);
    set.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        comboCount = 1;
        running = false;
      }
    });
    return set;
  }

  public GiftModel getModel() {
    return model;
  }

  public String getNick() {
    return nick;
  }

  public int getRepeatCount() {
    return repeatCount;
  }

  public void setModel(GiftModel model) {
    this.model = model;
    // A zero count keeps the previous repeat count.
    if (model.getCount() != 0) {
      this.repeatCount = model.getCount();
      setRepeatCount(model.getCount());
    }
    if (TextUtils.isEmpty(model.getKey())) {
    } else {
      nameText.setText(model.getKey());
    }
    if (TextUtils.isEmpty(model.getLabel())) {
    } else {
      descText.setText(model.getLabel());
    }

    // The nick is read back from the view, so an empty key keeps the name from the row's previous
    // gift.
    nick = nameText.getText().toString();
    if (CommonUtils.isNotEmptyText(model.getType())) {
      // The type string is used as the avatar image URL.
      avatar.setImageUrl(model.getType());
    }
    if (!CommonUtils.isEmptyText(model.getImageUrl())) {
      bgImage.setImageUrl(model.getImageUrl());
    }
  }

  public void setRepeatCount(int repeat) {
    repeatCount = repeat;
    if (countAnimator != null) {
      // Only the current animator is updated; the pulse repeat count is the total minus one, as in
      // pulseText.
      countAnimator.setRepeatCount(repeat-1);
    }
  }
}
