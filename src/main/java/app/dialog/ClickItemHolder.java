/*
 * Holds per-item context (position, view type, a data object and an item list) set by the caller,
 * and acts as a click listener that forwards each click to an optional delegate. The delegate
 * receives only the clicked View, so it must reach this object by other means to read the stored
 * context.
 */
package app.dialog;

import android.view.View;

import java.util.ArrayList;

public class ClickItemHolder implements View.OnClickListener {

    private int position;
    private int viewType;
    private Object data;
    /**
     * Package-private and also set through setClickListener. When it is null, clicks are silently
     * ignored.
     */
    View.OnClickListener clickListener;
    private ArrayList items;

    public int getPosition() {
        return position;
    }

    public Object getData() {
        return data;
    }

    public ArrayList getItems() {
        return items;
    }

    public int getViewType() {
        return viewType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
