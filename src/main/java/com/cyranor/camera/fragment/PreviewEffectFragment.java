/*
 * Builds its view in code: a compare button above a horizontal row of text items, one per filter
 * from FilterHelper. A tap highlights that item and sends listeners an EffectType carrying the
 * filter's name and an id derived from its position. currentFilter is the one piece of state
 * shared by the tap handler, scrollToCurrentFilter and view creation.
 */
package com.cyranor.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyranor.camera.model.BeautyParam;
import com.cyranor.filter.glfilter.resource.FilterHelper;
import com.cyranor.filter.glfilter.resource.bean.EffectMimeType;
import com.cyranor.filter.glfilter.resource.bean.EffectType;
import com.cyranor.filter.glfilter.resource.bean.ResourceData;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter panel over a camera or call preview: a row of the unpacked colour filters (tap applies
 * one) and a button that shows the picture without effects while held.
 */
public class PreviewEffectFragment extends Fragment {

    public interface OnCompareEffectListener {
        void onCompareEffect(boolean compare);
    }

    public interface OnFilterChangeListener {
        void onFilterChange(EffectType effectType);
    }

    public interface OnDynamicShapeChangeListener {
        void onShapeChange(int shapeId);
    }

    /** Filter ids lie above the effect id ranges of EffectType (see EffectFilterHelper). */
    private static final int FILTER_ID_BASE = 0x100;

    /**
     * Plain lists with no duplicate check: a listener added twice is called twice. They are
     * notified synchronously from the view's event handlers.
     */
    private final List<OnCompareEffectListener> compareListeners = new ArrayList<>();
    private final List<OnFilterChangeListener> filterListeners = new ArrayList<>();
    private final List<OnDynamicShapeChangeListener> shapeListeners = new ArrayList<>();
    private boolean webRtc;
    private BeautyParam beautyParam;
    /**
     * -1 means no item is highlighted.
     */
    private int currentFilter = -1;
    private HorizontalScrollView filterScroll;

    public void setWebRtc(boolean webRtc) {
        this.webRtc = webRtc;
    }

    public void setBeautyParam(BeautyParam beautyParam) {
        this.beautyParam = beautyParam;
    }

    public void addOnCompareEffectListener(OnCompareEffectListener listener) {
        compareListeners.add(listener);
    }

    public void addOnFilterChangeListener(OnFilterChangeListener listener) {
        filterListeners.add(listener);
    }

    public void addOnDynamicShapeChangeListener(OnDynamicShapeChangeListener listener) {
        shapeListeners.add(listener);
    }

    /** Marks the filter at this position as the current one and scrolls it into view. */
    public void scrollToCurrentFilter(int position) {
        currentFilter = position;
        if (filterScroll != null) {
            // The scroll view's only child is the row built in onCreateView, so child index equals
            // filter position.
            ViewGroup filterRow = (ViewGroup) filterScroll.getChildAt(0);
            for (int c = 0; c < filterRow.getChildCount(); c++) {
                ((TextView) filterRow.getChildAt(c)).setTextColor(c == position ? 0xffffc10c : 0xffffffff);
            }
            // getChildAt gives null for a position outside the row, so a bad position highlights
            // nothing and does not scroll.
            View row = filterRow.getChildAt(position);
            if (row != null) {
                filterScroll.smoothScrollTo(row.getLeft(), 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0x99000000);

        Button compare = new Button(getContext());
        compare.setText("A/B");
        // DOWN starts the comparison. UP or CANCEL ends it, so a press taken over by a scroll
        // still restores the effects. Returning false lets the button keep its normal press
        // handling.
        compare.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                notifyCompare(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                notifyCompare(false);
            }
            return false;
        });
        root.addView(compare);

        filterScroll = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A copy taken at view creation. Later changes to FilterHelper's list do not reach this
        // row until the view is rebuilt.
        List<ResourceData> filters = FilterHelper.getFilterList();
        for (int i = 0; i < filters.size(); i++) {
            final int position = i;
            final ResourceData filter = filters.get(i);
            TextView item = new TextView(getContext());
            item.setText(filter.name);
            item.setTextColor(position == currentFilter ? 0xffffc10c : 0xffffffff);
            item.setPadding(24, 24, 24, 24);
            item.setOnClickListener(v -> {
                // Recolours every item so that only the tapped one is amber (0xffffc10c) and the
                // rest white.
                currentFilter = position;
                for (int c = 0; c < row.getChildCount(); c++) {
                    ((TextView) row.getChildAt(c)).setTextColor(c == position ? 0xffffc10c : 0xffffffff);
                }
                // The id is the position plus 0x100. For example, the third filter (position 2)
                // gets 0x102 = 258.
                EffectType type = new EffectType(EffectMimeType.FILTER, filter.name, FILTER_ID_BASE + position, null);
                for (OnFilterChangeListener listener : filterListeners) {
                    listener.onFilterChange(type);
                }
            });
            row.addView(item);
        }
        filterScroll.addView(row);
        root.addView(filterScroll);
        return root;
    }

    private void notifyCompare(boolean compare) {
        // Called in registration order on the thread delivering the touch event.
        for (OnCompareEffectListener listener : compareListeners) {
            listener.onCompareEffect(compare);
        }
    }
}
