/*
 * Builds a horizontally scrolling row of text-only tabs from a list of labels, marking the
 * selected one by text colour alone (R.color.R when selected, R.color.i otherwise). setTabs
 * rebuilds every tab inside one LinearLayout child and tags each tab with its index. Each tab's
 * click handler reads and updates the shared selectedIndex, recolours the old and new tab, and
 * reports the index to the listener set through setListener.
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

public class HorizontalTabView2 extends HorizontalScrollView {

    /**
     * -1 means no tab is selected; otherwise it indexes a child of tabContainer.
     */
    private int selectedIndex = -1;
    private LinearLayout tabContainer;
    private OnTab2SelectListener listener;
    private int count = 0;
    private boolean selectable;
    private Context context;

    public HorizontalTabView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalTabView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setFillViewport(true);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);

    }


    /**
     * Rebuilds the row from scratch, and each list item is cast to CharSequence. When scrollable
     * is false, clicks still move selectedIndex and notify the listener, but the colours stay as
     * first drawn.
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
            // The first tab sits flush with the left edge and the last gets 20 dp on its right. A
            // single tab takes only the first branch, so it gets 0 dp left and 6 dp right.
            if (i == 0) {
                params.leftMargin = 0;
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
            tab.setTag(i);
            // Raw pixel padding, while the margins are converted from dp.
            tab.setPadding(10, 10, 10, 10);
            if (i == selectedTab) {
                tab.setTextColor(context.getResources().getColor(R.color.R));
            } else {
                tab.setTextColor(context.getResources().getColor(R.color.i));
            }

            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recolours the previously selected tab before highlighting the clicked one,
                    // so only one tab carries the selected colour.
                    if (selectedIndex != -1 && selectable) {
                        ((TextView) tabContainer.getChildAt(selectedIndex)).setTextColor(context.getResources().getColor(R.color.i));

                    }
                    selectedIndex = (int) tab.getTag();
                    if (selectable) {
                        tab.setTextColor(context.getResources().getColor(R.color.R));
                    }
                    if (listener != null) {
                        listener.onTabSelected((int) tab.getTag(), tab);
                    }
                }
            });

            tabContainer.addView(tab);
        }

    }


    public interface OnTab2SelectListener {
        void onTabSelected(int index, TextView tab);
    }

    public void setListener(OnTab2SelectListener listener) {
        this.listener = listener;
    }

}
