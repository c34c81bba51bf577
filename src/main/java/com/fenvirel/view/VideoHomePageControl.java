/*
 * Shows a horizontal row of small dot views as a page indicator, with the dot at currentIndex
 * given a selected drawable. setMaxCount must build the row with a positive count before
 * setCurrentPosition has dots to update; setCurrentPosition still records the index, so a later
 * build highlights it. dotYellow picks the selected drawable used at the next build or refresh.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

public class VideoHomePageControl extends LinearLayout {
	private int dotCount;
	private int currentIndex;
	private boolean initialized = false;
	private boolean dotYellow=true;

	public VideoHomePageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void addDots(Context context) {
		// Rebuild from scratch so the number of dots matches dotCount.
		removeAllViews();
		setOrientation(HORIZONTAL);
		// Each dot is 4dp square and every dot after the first gets a 4dp left margin, so three
		// dots span 20dp.
		int size = BitmapUtil.dpToPx(4);
		for (int i = 0; i < dotCount; i++) {
			View dot = new View(context);

			if(dotYellow){
				dot.setBackgroundResource(i == currentIndex ? R.drawable.dot_yellow_selected : R.drawable.dot_unselected);

			}else{
				dot.setBackgroundResource(i == currentIndex ? R.drawable.dot_selected : R.drawable.dot_unselected);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					size, size);
			if (i > 0)
				params.leftMargin = size;
			addView(dot, params);
		}

	}

	private void refreshDots(int position) {

		for (int i = 0; i < getChildCount(); i++) {
			View dot = getChildAt(i);

			if(dotYellow){
				dot.setBackgroundResource(i == currentIndex ? R.drawable.dot_yellow_selected : R.drawable.dot_unselected);

			}else{
				dot.setBackgroundResource(i == currentIndex ? R.drawable.dot_selected : R.drawable.dot_unselected);
			}		}

	}

	public void setCurrentPosition(int position) {
		this.currentIndex = position;
		if (dotCount > 0) {
			refreshDots(position);
		}
	}
	public void setDotYellow(boolean dotYellow){
		this.dotYellow=dotYellow;
		this.invalidate();
	}

	public void setMaxCount(int max) {
		// Rebuilds only when the count changes or no build has yet succeeded; a count of zero or
		// less builds nothing and leaves initialized false.
		if (dotCount != max || !initialized) {
			this.dotCount = max;
			if (dotCount > 0) {
				addDots(getContext());
				initialized = true;
			}
		}
	}
}
