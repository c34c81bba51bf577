/*
 * Like animation: addHeart puts a heart of one of three random colors at the bottom right, and
 * animateHeart fades and scales it in, then moves it along a HeartEvaluator path from the start
 * point to a random point on the top edge, removing the view when done. The container size is
 * cached in onMeasure. The view must be measured before addHeart, because Random.nextInt throws
 * IllegalArgumentException on a bound of 0.
 */
package com.fenvirel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvirel.R;
import com.fenvirel.utils.UiUtils;

import java.util.Random;

/**
 * 直播点赞
 */
public class LoveLayout extends RelativeLayout {

    /**
     * Cached from onMeasure; both stay 0 until the first measure pass.
     */
    int containerWidth, containerHeight;
    /**
     * 爱心的宽高
     */
    int heartWidth, heartHeight;

    Drawable[] heartDrawables = new Drawable[3];
    Drawable heartDrawableFirst, heartDrawableSecond, heartDrawableThird;
    RelativeLayout.LayoutParams layoutParams;

    public LoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    Random random;

    private void init(){
        // Heart size is the pixel size of the red drawable's decoded bitmap, which is decoded once
        // for each dimension. All three colors share this size.
        heartWidth = BitmapFactory.decodeResource(getResources(), R.drawable.praise_red).getWidth();
        heartHeight = BitmapFactory.decodeResource(getResources(), R.drawable.praise_red).getHeight();
        random = new Random();
        heartDrawableFirst = getResources().getDrawable(R.drawable.praise_red);
        heartDrawableSecond = getResources().getDrawable(R.drawable.praise_gold);
        heartDrawableThird = getResources().getDrawable(R.drawable.praise_sky);
        heartDrawables[0] = heartDrawableFirst;
        heartDrawables[1] = heartDrawableSecond;
        heartDrawables[2] = heartDrawableThird;
        // One LayoutParams object, anchored to the bottom right with a 22dp right margin, is
        // shared by every heart.
        layoutParams = new RelativeLayout.LayoutParams(heartWidth, heartHeight);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        int margin = UiUtils.dp(22);
        layoutParams.rightMargin = margin;
    }

    /**
     * 获取一个随机的控制点
     *
     * @return
     */
    private PointF getPointF() {
        PointF pointF = new PointF();
        // x is random in [0, containerWidth), and y is fixed at 50px from the top.
        pointF.x = random.nextInt(containerWidth);
        pointF.y = 50f;
        return pointF;
    }

    /**
     * 添加一颗爱心
     */
    public void addHeart() {
        ImageView heart = new ImageView(getContext());
        heart.setLayoutParams(layoutParams);
        addView(heart);

        // nextInt(3) yields 0 to 2, one index for each drawable.
        heart.setImageDrawable(heartDrawables[random.nextInt(3)]);
        animateHeart(heart);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        containerWidth = getMeasuredWidth();
        containerHeight = getMeasuredHeight();
    }

    private void animateHeart(final View heart) {
        // HeartEvaluator gets the start point and a random control point. The animation runs from
        // the start point, which is the heart's resting spot (containerWidth - 22dp - heartWidth,
        // containerHeight - heartHeight), to an end point with a random x in the right half and y
        // 0. For example, a width of 1080 gives an end x of 540 to 1079.
        ValueAnimator animator = ValueAnimator.ofObject(
                new HeartEvaluator(
                        new PointF(containerWidth - (UiUtils.dp(22))-heartWidth,containerHeight-heartHeight),
                        getPointF()),new PointF(containerWidth - (UiUtils.dp(22))-heartWidth,containerHeight-heartHeight),
                new PointF(random.nextInt(getWidth()/2)+getWidth()/2, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                heart.setX(pointF.x);
                heart.setY(pointF.y);
                // The heart fades out linearly as the path animation completes.
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        //Alpha动画、缩放式动画
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(heart, "alpha", 0.2f, 1f);
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(heart, "scaleX", 0.2f, 1f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(heart, "scaleY", 0.2f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        // setDuration applies 1200ms to every child. The fade and scale-in play together, then the
        // path animation starts once the alpha animation ends, for about 2.4 seconds in total.
        animatorSet.setDuration(1200);
        animatorSet.playTogether(objectAnimatorAlpha, objectAnimatorScaleX, objectAnimatorScaleY);
        animatorSet.play(animator).after(objectAnimatorAlpha);
        animatorSet.setTarget(heart);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                System.out.println("结束");
                // Removing the heart at the end keeps finished hearts from piling up in the
                // layout.
                removeView(heart);
            }
        });
        animatorSet.start();
    }

}
