/*
 * Builds a horizontally scrolling row of text tabs from a list of labels and tracks which one is
 * selected. setTabs rebuilds every tab inside one LinearLayout child and tags each tab with its
 * index. Each tab's click handler then reads and writes the shared selectedIndex, restyles the old
 * and new tab, and reports the index to the listener set through setListener. Selected tabs use
 * R.color.R text on R.drawable.v2, and the others use R.color.j on R.drawable.u2.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;

public class HorizontalTabView extends HorizontalScrollView {

    /**
     * Index of the highlighted tab, or -1 for none. The click handler uses it as a child index
     * into tabContainer.
     */
    private int selectedIndex = -1;
    private LinearLayout tabContainer;
    private OnTabSelectListener listener;
    private int count = 0;
    private boolean selectable;
    private Context context;

    public HorizontalTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Stretches the container to the scroll view's width when the tabs together are narrower
        // than it.
        setFillViewport(true);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);

    }


    /**
     * Replaces all tabs, and each list item is cast to CharSequence for its text. The scrollable
     * flag decides whether clicks move the highlight. When it is false, clicks still update
     * selectedIndex and reach the listener, but no tab is restyled.
     */
    public void setTabs(List list, int selectedTab, boolean scrollable) {
        this.selectable = scrollable;
        this.selectedIndex = selectedTab;
        this.count = list.size();
        tabContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER_VERTICAL;
            // The outer tabs get 20 dp on their outside edge and 6 dp toward their neighbours.
            // With a single tab only the first branch runs, giving 20 dp left and 6 dp right.
            if (i == 0) {
                params.leftMargin = BitmapUtil.dpToPxWithContext(context, 20);
                params.rightMargin = BitmapUtil.dpToPxWithContext(context, 6);
            } else if (i == count - 1) {
                params.leftMargin = BitmapUtil.dpToPxWithContext(context, 6);
                params.rightMargin = BitmapUtil.dpToPxWithContext(context, 20);
            } else {
                params.leftMargin = BitmapUtil.dpToPxWithContext(context, 6);
                params.rightMargin = BitmapUtil.dpToPxWithContext(context, 6);
            }
            tab.setLayoutParams(params);
            tab.setGravity(Gravity.CENTER);
            tab.setText((CharSequence) list.get(i));
            // The tag carries the tab's index, which the click handler reads back as the new
            // selectedIndex and passes to the listener.
            tab.setTag(i);
            // Padding is in raw pixels, while the margins above are converted from dp.
            tab.setPadding(30, 20, 30, 20);
            if (i == selectedTab) {
                tab.setTextColor(context.getResources().getColor(R.color.R));
                tab.setBackground(context.getResources().getDrawable(R.drawable.v2));
            } else {
                tab.setTextColor(context.getResources().getColor(R.color.j));
                tab.setBackground(context.getResources().getDrawable(R.drawable.u2));
            }

            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous tab is restored to the unselected style before the clicked one
                    // is highlighted, so at most one tab looks selected.
                    if (selectedIndex != -1 && selectable) {
                        ((TextView) tabContainer.getChildAt(selectedIndex)).setTextColor(context.getResources().getColor(R.color.j));
                        tabContainer.getChildAt(selectedIndex).setBackground(context.getResources().getDrawable(R.drawable.u2));
                    }
                    selectedIndex = (int) tab.getTag();
                    if (selectable) {
                        tab.setTextColor(context.getResources().getColor(R.color.R));
                        tab.setBackground(context.getResources().getDrawable(R.drawable.v2));
                    }
                    if (listener != null) {
                        listener.onTabSelected((int) tab.getTag(), tab);
                    }
                }
            });

            tabContainer.addView(tab);
        }

    }


    public interface OnTabSelectListener {
        void onTabSelected(int index, TextView tab);
    }

    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

}
