/*
 * Turns a standard SeekBar upright: measuring and sizing swap width and height, drawing rotates
 * the canvas, and vertical touch position is mapped to progress. A drag flows from onTouchEvent
 * through setProgress into updateProgress, which moves the thumb captured by setThumb and notifies
 * the listener captured by setOnSeekBarChangeListener.
 */
package com.fenvirel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener changeListener;
	private Drawable thumb;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void disallowParentIntercept() {
		if (this.getParent() != null) {
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Clamps pro into 0..getMax() before moving the thumb, but the listener receives
	 * getProgress(), the value already set on the bar, not pro.
	 */
	private void updateProgress(float pro, boolean fromUser) {
		if (pro < 0) {
			pro = 0;
		}
		if (pro > this.getMax()) {
			pro = this.getMax();
		}
		if (thumb != null) {

			positionThumb(getHeight(), thumb, pro);

			invalidate();
		}

		if (changeListener != null) {
			changeListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	private void positionThumb(final int height, Drawable thumb, float pro) {

		int bottom = height - this.getPaddingBottom() - this.getPaddingTop();

		int h = thumb.getIntrinsicHeight();
		// Treats pro as a percentage of the free track: with bottom 280, thumb height 40 and pro
		// 50 this gives 50*240/100+0.5, so left is 120.
		int left = (int) (pro * (bottom - h) / 100 + 0.5f);
		Rect bounds = thumb.getBounds();
		thumb.setBounds(left, bounds.top, left + h, bounds.bottom);
	}

	void notifyStartTracking() {
		if (changeListener != null) {
			changeListener.onStartTrackingTouch(this);
		}
	}

	void notifyStopTracking() {
		if (changeListener != null) {
			changeListener.onStopTrackingTouch(this);
		}
	}

	// The bar is drawn rotated by -90 degrees so that it appears vertical.
	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result back so the view reports its size
		// in upright orientation.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.setPressed(true);
			notifyStartTracking();
			break;
		case MotionEvent.ACTION_MOVE:
			// Top of the view is the maximum, bottom is zero.
			int fromTop = (int) (this.getMax() * event.getY() / this.getHeight());

			int progress = this.getMax() - fromTop;
			this.setProgress(progress);
			updateProgress(progress, true);
			disallowParentIntercept();
			break;
		case MotionEvent.ACTION_UP:
			notifyStopTracking();
			this.setPressed(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			notifyStopTracking();
			this.setPressed(false);
			break;
		}

		return true;
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// Kept here and not handed to the superclass, so callbacks come only from this class's
		// touch handling.
		changeListener = l;
	}

	@Override
	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		super.setThumb(thumb);
	}
}
