/*
 * Lets a RecyclerView wrap its content. When either measure spec is not EXACTLY, onMeasure fetches
 * items from the recycler one at a time and measures them itself. It adds up their sizes along the
 * orientation until the bounded size is reached, then adds padding and clamps. The shared
 * childSize buffer carries each measured size into the running totals; updateChildSize seeds it
 * and setOrientation clears it. Before and after each measurement, markInsetsDirty uses reflection
 * to flag the item's decoration insets for recomputation, and turns itself off for good after a
 * failed lookup.
 */
package com.fenvirel.manager;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * Measures its items itself when a dimension is not exact, so the list can wrap its content.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    /**
     * Shared by every instance: once a reflective lookup or write fails, markInsetsDirty does
     * nothing for the rest of the process.
     */
    private static boolean reflectionEnabled = true;

    /**
     * Looked up on the first markInsetsDirty call and cached for every later one.
     */
    private static Field insetsDirtyField;

    /**
     * Holds the width and height of the last measured item. If a view cannot be fetched, the
     * previous values stay, so that position is counted with the last known size.
     */
    private final int[] childSize = new int[2];
    /**
     * Size along the scroll axis that seeds childSize before any item has been measured.
     */
    private int defaultSize = 100;
    private int overScrollMode = View.OVER_SCROLL_ALWAYS;

    /**
     * Scratch rectangle handed to calculateItemDecorationsForChild on every item measurement.
     */
    private final Rect decorInsets = new Rect();

    private boolean frozen;
    private final RecyclerView recyclerView = null;

    public LinearLayoutManager(Context context) {
        super(context);
    }

    private void fillPlaceholder(int position) {
    }

    private static void disableReflection() {
        reflectionEnabled = false;
    }

    /**
     * Sets the private mInsetsDirty flag on the params so RecyclerView computes the decoration
     * insets afresh instead of using cached ones. Only NoSuchFieldException and
     * IllegalAccessException are caught, and they switch reflection off for all instances.
     */
    private static void markInsetsDirty(RecyclerView.LayoutParams layoutParams) {
        if (reflectionEnabled) {
            try {
                if (insetsDirtyField == null) {
                    insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }

                insetsDirtyField.set(layoutParams, true);
            } catch (NoSuchFieldException | IllegalAccessException err) {
                disableReflection();
            }
        }
    }

    /**
     * UNSPECIFIED with size 0 lets an item take its preferred size along the scroll axis.
     */
    public static int unspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Acts only when both entries are zero, which happens on the first measure or after
     * setOrientation. Example: vertical with maxWidth 1080 gives {1080, 100}.
     */
    private void updateChildSize(int maxWidth, int maxHeight, boolean isVertical) {
        if (childSize[0] == 0 && childSize[1] == 0) {
            if (isVertical) {
                childSize[0] = maxWidth;
                childSize[1] = defaultSize;
            } else {
                childSize[0] = defaultSize;
                childSize[1] = maxHeight;
            }
        }
    }

    /**
     * Writes the item's decorated size plus margins into size. If the recycler throws, it returns
     * early and size keeps its old contents. Padding, margins and decorations are subtracted from
     * the space offered to the child.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int maxWidth, int maxHeight, int[] size) {
        View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (Exception e) {
            return;
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        int hMargin = lp.leftMargin + lp.rightMargin;
        int vMargin = lp.topMargin + lp.bottomMargin;

        // Marking the params dirty first makes the decoration calculation below recompute the
        // insets for this view.
        LinearLayoutManager.markInsetsDirty(lp);
        calculateItemDecorationsForChild(child, decorInsets);
        int hDecoration = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        int vDecoration = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

        // Along the scrolling axis the caller passes unspecifiedMeasureSpec, so the child is not
        // limited by the list's size in that direction.
        child.measure(getChildMeasureSpec(maxWidth, hPadding + hMargin + hDecoration, lp.width, canScrollHorizontally()), getChildMeasureSpec(maxHeight, vPadding + vMargin + vDecoration, lp.height, canScrollVertically()));

        size[0] = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
        size[1] = getDecoratedMeasuredHeight(child) + lp.bottomMargin + lp.topMargin;
        // Leaves the insets flagged so the next real layout pass recomputes them as well.
        LinearLayoutManager.markInsetsDirty(lp);
        // Returns the view to the recycler so layout can reuse it after measurement.
        recycler.recycleView(child);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int wMode = View.MeasureSpec.getMode(widthSpec);
        int hMode = View.MeasureSpec.getMode(heightSpec);
        int wSize = View.MeasureSpec.getSize(widthSpec);
        int hSize = View.MeasureSpec.getSize(heightSpec);

        // True for both AT_MOST and EXACTLY, meaning the dimension has an upper bound.
        boolean wLess = wMode != View.MeasureSpec.UNSPECIFIED;
        boolean hLess = hMode != View.MeasureSpec.UNSPECIFIED;
        boolean wExact = wMode == View.MeasureSpec.EXACTLY;
        boolean hExact = hMode == View.MeasureSpec.EXACTLY;

        int widthSizeUnspecified = LinearLayoutManager.unspecifiedMeasureSpec();
        // With both dimensions exact, nothing depends on content, so the base measurement is used.
        if (wExact && hExact) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        boolean isVertical = getOrientation() == VERTICAL;
        updateChildSize(wSize, hSize, isVertical);

        // Clears the recycler's scrap before views are fetched for measurement.
        recycler.clear();

        // Only positions below the state's item count are fetched from the recycler. Later
        // positions, up to the adapter's count, add the current childSize again.
        int originState = state.getItemCount();
        int newState = getItemCount();
        int childCount = newState;
        int width = 0;
        int height = 0;
        boolean fulfill;

        for (int i = 0; i < childCount; i++) {
            if (isVertical) {
                // While frozen, nothing is measured and every position counts with the current
                // childSize.
                if (!frozen) {
                    if (i < originState) {
                        measureChild(recycler, i, wSize, widthSizeUnspecified, childSize);
                    } else {
                        fillPlaceholder(i);
                    }
                }

                height += childSize[1];
                // The cross-axis size is taken from the first item only.
                if (i == 0) {
                    width = childSize[0];
                }

                // Stops measuring once the bounded height is filled. Example: AT_MOST 500 with
                // items of 200 stops at i = 2 with height 600, later clamped to 500.
                if (hLess && height >= hSize) {
                    break;
                }
            } else {
                if (!frozen) {
                    if (i < originState) {
                        measureChild(recycler, i, widthSizeUnspecified, hSize, childSize);
                    } else {
                        fillPlaceholder(i);
                    }
                }

                width += childSize[0];
                if (i == 0) {
                    height = childSize[1];
                }

                if (wLess && width >= wSize) {
                    break;
                }
            }

        }

        // An exact size wins. Otherwise padding is added and the result is clamped to an AT_MOST
        // bound; an UNSPECIFIED one is left unclamped.
        if (wExact) {
            width = wSize;
        } else {
            width += getPaddingLeft() + getPaddingRight();
            if (wLess) {
                width = Math.min(width, wSize);
            }
        }

        if (hExact) {
            height = hSize;
        } else {
            height += getPaddingTop() + getPaddingBottom();
            if (hLess) {
                height = Math.min(height, hSize);
            }
        }

        setMeasuredDimension(width, height);

        if (recyclerView != null && overScrollMode == ViewCompat.OVER_SCROLL_IF_CONTENT_SCROLLS) {
            // True when the content filled the bounded size along the scroll axis; only then is
            // over-scroll left enabled.
            fulfill = isVertical ? hLess && height >= hSize : wLess && width >= wSize;
            ViewCompat.setOverScrollMode(recyclerView, !fulfill ? ViewCompat.OVER_SCROLL_NEVER : ViewCompat.OVER_SCROLL_ALWAYS);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // Clears childSize only on a real change, so the next onMeasure seeds it for the new axis.
        if (childSize != null && getOrientation() != orientation) {
            childSize[0] = 0;
            childSize[1] = 0;
        }

        super.setOrientation(orientation);
    }
}
