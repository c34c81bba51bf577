package com.fenvirel.view.FloatButton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.view.RightImageView;

/**
 * Column of floating buttons under one "more" button. Tapping the more button expands or
 * collapses the column; each button shows its title as a label on its left. The more button
 * carries the summed unread badge.
 */
public class FloatingActionsMenu extends LinearLayout {

    private final RightImageView addButton;
    private final LinearLayout buttonColumn;
    private boolean expanded = false;
    private boolean fullScreen = false;
    private OnFloatingActionsMenuUpdateListener updateListener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.RIGHT);
        FloatingActionButton moreFab = new FloatingActionButton(context);
        moreFab.setSize(FloatingActionButton.SIZE_MINI);
        addButton = new RightImageView(context, true);
        addButton.setImageView(moreFab);
        moreFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        buttonColumn = new LinearLayout(context);
        buttonColumn.setOrientation(VERTICAL);
        buttonColumn.setGravity(Gravity.RIGHT);
        buttonColumn.setVisibility(GONE);
        addView(buttonColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dimmed backdrop of a full-screen menu closes it.
                if (fullScreen && expanded) {
                    collapse();
                }
            }
        });
        setClickable(false);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.updateListener = listener;
    }

    /** A full-screen menu dims what is behind it while expanded, and a tap there collapses it. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setAddButtonResId(int resId) {
        addButton.setImageResource(resId);
    }

    public void setMoreUnreadCount(int count) {
        addButton.setUnreadCount(count);
    }

    public int getFABCount() {
        return buttonColumn.getChildCount();
    }

    public void addButton(RightImageView button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        TextView label = new TextView(getContext());
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x99000000);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        row.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        buttonColumn.addView(row);
        setLabel(row, button);
    }

    public void removeButton(RightImageView button) {
        for (int i = 0; i < buttonColumn.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) buttonColumn.getChildAt(i);
            if (row.indexOfChild(button) >= 0) {
                row.removeView(button);
                buttonColumn.removeViewAt(i);
                return;
            }
        }
    }

    /** Re-reads each button's title into its label. */
    public void refreshLables() {
        for (int i = 0; i < buttonColumn.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) buttonColumn.getChildAt(i);
            if (row.getChildCount() > 1 && row.getChildAt(1) instanceof RightImageView) {
                setLabel(row, (RightImageView) row.getChildAt(1));
            }
        }
    }

    private void setLabel(LinearLayout row, RightImageView button) {
        TextView label = (TextView) row.getChildAt(0);
        View fab = button.getChildAt(0);
        String title = fab instanceof FloatingActionButton ? ((FloatingActionButton) fab).getTitle() : null;
        label.setText(title);
        label.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        buttonColumn.setVisibility(VISIBLE);
        if (fullScreen) {
            setBackgroundColor(0x66000000);
            setClickable(true);
        }
        if (updateListener != null) {
            updateListener.onMenuExpanded();
        }
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        collapseImmediately();
        if (updateListener != null) {
            updateListener.onMenuCollapsed();
        }
    }

    /** Closes without telling the listener. */
    public void collapseImmediately() {
        expanded = false;
        buttonColumn.setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
    }

    private void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /** Told when the menu opens or closes. */
    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }
}
