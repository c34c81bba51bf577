/*
 * On the last page, changes when the pager intercepts moves, leaving children the gesture unless
 * it starts as a rightward drag.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class VideoSelectViewPager extends ViewPager {
	private float downX;
	private boolean swipeTriggered;
	public VideoSelectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// On the last page, stop intercepting moves that are not a clear swipe back.
		if(getAdapter()!=null&&getCurrentItem()==(getAdapter().getCount()-1))
		{
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX=ev.getX();
				swipeTriggered=false;
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				
				// Example: down at x 100, a first move at 102 gives 2, under 3, so it latches
				// swipeTriggered and stops intercepting until the next down; a first move at 110
				// goes to the normal ViewPager check.
				if(swipeTriggered||ev.getX()-downX<3f){
					swipeTriggered=true;
					return false;
				}
				
			}
		}
		return super.onInterceptTouchEvent(ev);

	}

}
