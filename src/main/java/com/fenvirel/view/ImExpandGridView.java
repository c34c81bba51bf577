/*
 * GridView that measures itself to the full height of all its rows.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ImExpandGridView extends GridView {


    public ImExpandGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting MAX_VALUE right by two keeps the size within the bits a MeasureSpec reserves
        // for size, so the AT_MOST mode bits stay intact.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
