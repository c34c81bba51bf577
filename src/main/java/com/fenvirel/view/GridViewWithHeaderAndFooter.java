/*
 * Wraps the caller's adapter in a RowAdapter that orders cells as follows: each header as a full
 * row, the inner items, filler cells up to a row boundary when footers exist, then each footer as
 * a full row. Only the first cell of a header or footer row holds the view, inside a
 * FullWidthLayout measured at the grid's content width; the other cells are invisible spacers. An
 * observer on the inner adapter forwards its changes to the RowAdapter, and the click listeners
 * shift grid positions back to inner positions.
 */
package com.fenvirel.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that can hold full-width header and footer rows. Each header or footer takes one row:
 * its first cell shows the view across the grid's width, the other cells of the row stay empty.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Header views in row order; together they take headers.size() * columns() leading cells.
     */
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * Caller's adapter; it is given grid positions minus the header cells.
     */
    private ListAdapter innerAdapter;
    private RowAdapter rowAdapter;
    /**
     * Kept so it can be unregistered when another adapter is set; the old adapter then stops
     * refreshing this grid.
     */
    private DataSetObserver innerObserver;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // Before setAdapter there is no RowAdapter to notify, but the view is still counted once
        // an adapter is set.
        refresh();
    }

    public void addFooterView(View view) {
        footers.add(view);
        refresh();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (innerAdapter != null && innerObserver != null) {
            innerAdapter.unregisterDataSetObserver(innerObserver);
            innerObserver = null;
        }
        innerAdapter = adapter;
        // A new wrapper each time; it reads the header and footer lists live, so views added
        // earlier still show.
        rowAdapter = new RowAdapter();
        if (adapter != null) {
            innerObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    rowAdapter.notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    rowAdapter.notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(innerObserver);
        }
        super.setAdapter(rowAdapter);
    }

    /** As in the library, item listeners get the position in the inner adapter; header cells are skipped. */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // With 3 columns and 1 header, grid position 5 becomes inner position 2; header
                // cells give a negative value and are dropped.
                int inner = position - headers.size() * columns();
                if (inner >= 0) {
                    listener.onItemClick(parent, view, inner, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                int inner = position - headers.size() * columns();
                // Header cells return false so the long press is not treated as consumed.
                return inner >= 0 && listener.onItemLongClick(parent, view, inner, id);
            }
        });
    }

    private void refresh() {
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        int n = getNumColumns();
        // getNumColumns can be non-positive before layout; 1 keeps the cell arithmetic from
        // dividing by zero.
        return n > 0 ? n : 1;
    }

    private class RowAdapter extends BaseAdapter {

        private int innerCount() {
            return innerAdapter == null ? 0 : innerAdapter.getCount();
        }

        /** Inner items padded so footers start on a new row. */
        private int paddedInnerCount() {
            int n = innerCount();
            int cols = columns();
            // Rounds up to a full row: 7 items in 3 columns become 9, leaving two filler cells so
            // the first footer starts its own row. Without footers no filler is added.
            return footers.isEmpty() ? n : (n + cols - 1) / cols * cols;
        }

        @Override
        public int getCount() {
            int cols = columns();
            // With 1 header, 7 items, 1 footer and 3 columns: 3 + 9 + 3 = 15 cells.
            return headers.size() * cols + paddedInnerCount() + footers.size() * cols;
        }

        @Override
        public Object getItem(int position) {
            int inner = position - headers.size() * columns();
            return inner >= 0 && inner < innerCount() ? innerAdapter.getItem(inner) : null;
        }

        @Override
        public long getItemId(int position) {
            int inner = position - headers.size() * columns();
            return inner >= 0 && inner < innerCount() ? innerAdapter.getItemId(inner) : -1;
        }

        @Override
        public int getViewTypeCount() {
            // One type more than the inner adapter has; header, footer and filler cells report
            // ITEM_VIEW_TYPE_IGNORE, so the grid does not recycle them.
            return (innerAdapter == null ? 1 : innerAdapter.getViewTypeCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int inner = position - headers.size() * columns();
            if (inner >= 0 && inner < innerCount()) {
                return innerAdapter.getItemViewType(inner);
            }
            return ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public boolean isEnabled(int position) {
            int inner = position - headers.size() * columns();
            // Only inner items can be enabled, so header, footer and filler cells do not take
            // clicks.
            return inner >= 0 && inner < innerCount() && innerAdapter.isEnabled(inner);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cols = columns();
            int headerCells = headers.size() * cols;
            if (position < headerCells) {
                // In the 3-column example, position 0 shows header 0, and positions 1 and 2 are
                // empty spacers.
                return fixedCell(position % cols == 0 ? headers.get(position / cols) : null, parent);
            }
            int inner = position - headerCells;
            if (inner < innerCount()) {
                // convertView is handed on only here; the fixed cells below are built fresh each
                // time.
                return innerAdapter.getView(inner, convertView, parent);
            }
            if (inner < paddedInnerCount()) {
                return fixedCell(null, parent);
            }
            // Continuing the example: positions 10 and 11 are filler, position 12 holds footer 0,
            // and 13 and 14 are spacers.
            int footerCell = inner - paddedInnerCount();
            return fixedCell(footerCell % cols == 0 ? footers.get(footerCell / cols) : null, parent);
        }

        private View fixedCell(View content, ViewGroup parent) {
            FullWidthLayout cell = new FullWidthLayout(parent.getContext());
            if (content != null) {
                // A view can have only one parent, so the header or footer is detached from the
                // cell it sat in before.
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                cell.addView(content);
            } else {
                // INVISIBLE, not GONE, so the spacer still keeps its place in the row.
                cell.setVisibility(INVISIBLE);
            }
            return cell;
        }
    }

    /** Cell measured at the grid's full content width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            // Before the grid is measured the width is 0, and the spec given by the grid is kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
