/*
 * A FrameLayout that, once given a positive width-to-height ratio, rewrites its measure specs so
 * the area inside the padding matches that ratio. It keeps the offered width and derives the
 * height from it. setAspectRatio stores the ratio and asks for a new layout only when the value
 * changes, and onMeasure reads it on every pass.
 */
package com.cyranor.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public  class AspectFrameLayout extends FrameLayout {
    /**
     * -1 means no ratio has been set; onMeasure acts only on values above zero, so both -1 and 0
     * leave measuring to FrameLayout unchanged.
     */
    private double mTargetAspect = -1.0;
    public AspectFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AspectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 设置宽高比
     * @param aspect  宽高比
     */
    public void setAspectRatio(final double aspect) {
        // Zero passes this check and, like the initial -1, turns the adjustment off.
        if (aspect < 0) {
            throw new IllegalArgumentException("ratio < 0");
        }
        if (mTargetAspect != aspect) {
            mTargetAspect = aspect;
            requestLayout();
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mTargetAspect > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);

            // 考虑Padding 的影响
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            final int verticalPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            // For example, a target of 16/9 (about 1.778) with a 1080x1080 content area gives a
            // view ratio of 1.0 and a difference of 0.778, so the height becomes 1080 / 1.778 =
            // 607.
            final double viewAspectRatio = (double) initialWidth / initialHeight;
            final double aspectDifference = mTargetAspect / viewAspectRatio - 1;

            // Within 1% the offered height is kept, so small rounding differences do not change
            // it.
            if (Math.abs(aspectDifference) >= 0.01) {
                initialHeight = (int) (initialWidth / mTargetAspect);
            }

            // Padding is added back so the specs cover the whole view; both specs become EXACTLY
            // whatever mode the parent used.
            initialWidth = initialWidth + horizontalPadding;
            initialHeight = initialHeight + verticalPadding;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
