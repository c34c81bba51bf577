/*
 * buildTabs rebuilds the tabs as TextViews from titles, which come either from the pager's adapter
 * or from the caller. currentPosition and positionOffset hold where the underline sits: pager
 * scroll callbacks update them as pages slide, and setCurrentPosition sets them on taps. onDraw
 * places the underline under the current tab, blended toward the next tab by the offset. Page
 * events are passed on to an optional listener after the row has handled them.
 */
package com.fenvirel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of text tabs with an underline under the selected one. Follows a ViewPager, or stands alone
 * with titles given by setTabTitles.
 */
public class ViewPagerTab extends LinearLayout {

    private ViewPager viewPager;
    /**
     * Outside listener that gets each page event from the pager after the tab row has handled it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener tabReselectedListener;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPosition = 0;
    /**
     * How far the pager has moved from currentPosition toward the next page, 0 when settled.
     */
    private float positionOffset = 0f;
    private boolean shouldExpand = true;
    private final int indicatorHeight;
    private final int tabPadding;

    public ViewPagerTab(Context context) {
        this(context, null);
    }

    public ViewPagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        // The 2 dp indicator height and 12 dp side padding, in pixels.
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (12 * density);
        indicatorPaint.setColor(0xFFFF5A5F);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // Scroll events move the underline only; the text colors change in onPageSelected.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPosition = position;
                positionOffset = offset;
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Titles are read once here; later changes to the adapter show only when the tabs are
        // rebuilt.
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty tab label.
            titles[i] = title == null ? "" : title.toString();
        }
        currentPosition = pager.getCurrentItem();
        buildTabs(titles);
    }

    public void setTabTitles(String[] titles) {
        buildTabs(titles);
    }

    public void setCurrentPosition(int position) {
        if (viewPager != null) {
            // With a pager, setCurrentItem also fires the page callbacks; the fields are still set
            // below, so a standalone row works too.
            viewPager.setCurrentItem(position);
        }
        currentPosition = position;
        positionOffset = 0f;
        updateTabStyles(position);
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(tabParams());
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.tabReselectedListener = listener;
    }

    private LayoutParams tabParams() {
        // Expanded tabs share the width equally through zero width and weight 1; otherwise each
        // tab wraps its text.
        return shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void buildTabs(String[] titles) {
        // Each call drops the old tabs, so it replaces the whole row.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPosition(position);
                    // Called on every tap, whether or not the tab was already selected.
                    if (tabReselectedListener != null) {
                        tabReselectedListener.onTabReselected(position);
                    }
                }
            });
            addView(tab, tabParams());
        }
        // Styling uses currentPosition; if it is past the new tab count, no tab is marked.
        updateTabStyles(currentPosition);
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == selected);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selected ? Color.BLACK : Color.GRAY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without tabs or when the position is past the last tab.
        if (getChildCount() == 0 || currentPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Blending stops at the last tab, which has no next tab to move toward.
        if (positionOffset > 0f && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            // For example, if tab 0 spans 0..100 and tab 1 spans 100..250, an offset of 0.4 gives
            // an underline from 40 to 160.
            left = positionOffset * next.getLeft() + (1f - positionOffset) * left;
            right = positionOffset * next.getRight() + (1f - positionOffset) * right;
        }
        // The underline fills the bottom indicatorHeight pixels of the row.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    /** Tells which tab the user tapped. */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }
}
