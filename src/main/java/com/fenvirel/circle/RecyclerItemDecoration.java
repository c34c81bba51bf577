/*
 * Gives each RecyclerView item half the spacing on its left and right and the full spacing above
 * it. With spacing 16, each side gets 8 and the top gets 16.
 */
package com.fenvirel.circle;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public RecyclerItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        parent.getChildLayoutPosition(view);
        outRect.left = spacing / 2;
        outRect.right= spacing / 2;
        outRect.top = spacing;
    }
}
