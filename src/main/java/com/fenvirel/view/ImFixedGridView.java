/*
 * GridView that measures to the full height of all its rows rather than the height its parent
 * offers.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ImFixedGridView extends GridView {
	public ImFixedGridView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits the MeasureSpec size bits and leaves room for the AT_MOST mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
