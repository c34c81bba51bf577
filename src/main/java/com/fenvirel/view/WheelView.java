/*
 * Shows a list of strings in a NumberPicker: the list is copied, picker values 0 to size-1 stand
 * for positions, and the strings become the displayed values, so the picker value is the selected
 * position.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items; one item is selected at a time.
 */
public class WheelView extends NumberPicker {

    private final List<String> items = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items) {
        setItemsAndSelect(items, 0);
    }

    public void setItemsAndSelect(List<String> newItems, int position) {
        items.clear();
        items.addAll(newItems);
        // Old strings are dropped before min and max change, so the picker never pairs an old
        // array with the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, items.size() - 1));
        if (!items.isEmpty()) {
            setDisplayedValues(items.toArray(new String[0]));
        }
        // Clamps the position into the list, e.g. 5 with 3 items selects 2; an empty list gives
        // min(5, -1) = -1, raised to 0.
        setValue(Math.max(0, Math.min(position, items.size() - 1)));
    }

    public int getCurrentPosition() {
        return getValue();
    }

    public String getSelectedItem() {
        return items.isEmpty() ? null : items.get(getValue());
    }
}
