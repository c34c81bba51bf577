/*
 * Places every visible child, centred, in one sub-rectangle whose position and size are
 * percentages of this view; by default the sub-rectangle is the whole view. setPercentBounds or
 * setPosition change the rectangle and request a new layout. onMeasure limits children to the
 * rectangle's size, and onLayout centres them in it. The canMove flag is only stored and read back
 * here.
 */
package com.fenvirel.im.videocall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import rtc.Position;

/**
 * Lays out its children inside a rectangle given in percent of its own size. The call screen
 * moves the small video window by changing that rectangle; canMove tells which window it is.
 */
public class PercentFrameLayout extends ViewGroup {
    private int xPercent = 0;
    private int yPercent = 0;
    private int widthPercent = 100;
    private int heightPercent = 100;
    private boolean canMove = false;

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPercentBounds(int xPercent, int yPercent, int widthPercent, int heightPercent) {
        this.xPercent = xPercent;
        this.yPercent = yPercent;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        // Needed because both onMeasure and onLayout read the percentages.
        requestLayout();
    }

    public void setPosition(Position position) {
        setPercentBounds(position.x, position.y, position.width, position.height);
    }

    public boolean canMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // False because this layout does not scroll, so a pressed child shows its state at once.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's size for EXACTLY and AT_MOST specs; with an UNSPECIFIED spec it would
        // be Integer.MAX_VALUE.
        final int width = getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
        final int height = getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Children may be smaller than the rectangle but not larger, e.g. a 1080-pixel width at 25
        // percent allows at most 270.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width * widthPercent / 100, MeasureSpec.AT_MOST);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height * heightPercent / 100, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            // GONE children are neither measured nor placed.
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        final int subWidth = width * widthPercent / 100;
        final int subHeight = height * heightPercent / 100;
        // Integer percentages truncate; e.g. with left 0, a width of 1000 with x 70 and width 25
        // gives a rectangle starting at 700 and 250 wide.
        final int subLeft = left + width * xPercent / 100;
        final int subTop = top + height * yPercent / 100;
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                // Centring splits the free space evenly; continuing the example, a 200-wide child
                // starts at 725.
                final int childLeft = subLeft + (subWidth - childWidth) / 2;
                final int childTop = subTop + (subHeight - childHeight) / 2;
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
    }
}
