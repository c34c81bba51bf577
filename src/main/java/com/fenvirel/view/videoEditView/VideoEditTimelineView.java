/*
 * Draws a trim timeline with two draggable triangle handles, A and B, each with a time label and a
 * seek bar segment, and converts between pixel positions and milliseconds over the range 0 to
 * maxTime. The edit mode decides which handles, labels and dashed line are visible and which
 * handles can be grabbed. onLayout measures the track bounds once, then replays any times stored
 * before layout. Touch events move the handles, lay out the labels and bars again, and report
 * times to the TimeChangeListener. The pixel/time conversions divide by maxTime, so it must be
 * positive before any handle is refreshed.
 */
package com.fenvirel.view.videoEditView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;

public class VideoEditTimelineView extends RelativeLayout {

	/**
	 * EDIT_NONE hides both handles and labels, EDIT_A shows only handle A and its label, and
	 * EDIT_AB shows both handles, both labels and the dashed line.
	 */
	public enum EditMode {
		EDIT_NONE, EDIT_A, EDIT_AB
	};

	private TimeDashed timeDashed;

	/**
	 * Null until applyEditMode first runs; setMaxTime skips the mode refresh while it is null.
	 */
	private EditMode mode;

	private TriangleView triA;
	private TriangleView triB;
	private TextView lblA;
	private TextView lblB;

	private AnimationSet showAnimSet;
	private Animation alphaShow;
	private Animation alphaHide;

	/**
	 * Set on ACTION_DOWN when the touch lands on a handle and cleared on UP or CANCEL; if both are
	 * set, ACTION_MOVE serves A.
	 */
	private boolean draggingA;
	private boolean draggingB;
	/**
	 * -1 means no time stored; onLayout replays a stored time A, choosing EDIT_AB when B is also
	 * stored and EDIT_A otherwise.
	 */
	private int timeA = -1;
	private int timeB = -1;
	/**
	 * Captured once in onLayout from the inflated children and reused for placing every handle and
	 * label.
	 */
	private int lblW;
	private int triW;
	private int triTop;

	/**
	 * Pixel bounds of the track, inset from each side by the width of the first child's first
	 * child; a minPos of 0 means layout has not measured them yet.
	 */
	private int minPos;
	private int maxPos;

	private boolean moved;

	/**
	 * Extra pixels around a handle's bounds that still count as a hit.
	 */
	private final int margin = 10;
	private final int threshold = 300;
	/**
	 * Last pixel returned by timeToXA or timeToXB; a new position replaces it only when it differs
	 * by more than 3 px.
	 */
	private int snappedA;
	private int snappedB;

	private TimeChangeListener listener;

	private ImageView barA;
	private ImageView barB;

	private int maxTime;

	/**
	 * Slides and fades the whole timeline in from the left but leaves handles and labels
	 * invisible, so a later applyEditMode is what reveals them.
	 */
	public void show() {
		if (getVisibility() != View.VISIBLE) {
			prepareShowAnimations();
			startAnimation(showAnimSet);
			setVisibility(View.VISIBLE);
			triA.setVisibility(View.INVISIBLE);
			triB.setVisibility(View.INVISIBLE);
			lblA.setVisibility(View.INVISIBLE);
			lblB.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts the fade only when v is not already visible, so repeated calls do not restart it.
	 */
	private void showView(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			prepareShowAnimations();
			v.startAnimation(alphaShow);
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps a pixel to a time. Example: minPos 100, maxPos 900, maxTime
	 * 60000, pos 500 gives 400*60000/800 = 30000 ms.
	 */
	private int xToTime(int x) {
		return (x - minPos) * maxTime / (maxPos - minPos);
	}

	/**
	 * Inverse of xToTime, with snapping. Example: minPos 100, maxPos 900, maxTime 60000 and time
	 * 15000 give 15000*800/60000+100 = 300; if snappedA was 302 the result stays 302.
	 */
	private int timeToXA(int time) {
		int a = time * (maxPos - minPos) / maxTime + minPos;
		if (Math.abs(a - snappedA) > 3)
			snappedA = a;
		return snappedA;
	}

	/**
	 * Same mapping as timeToXA, but with its own snap memory so the two handles snap
	 * independently.
	 */
	private int timeToXB(int time) {
		int b = time * (maxPos - minPos) / maxTime + minPos;
		if (Math.abs(b - snappedB) > 3)
			snappedB = b;
		return snappedB;
	}

	/**
	 * Strict comparisons against the view's current layout bounds, widened by margin on every
	 * side.
	 */
	private boolean hitTest(float x, float y, View v) {
		return x > v.getLeft() - margin && x < v.getRight() + margin && y > v.getTop() - margin && y < v.getBottom() + margin;
	}

	/**
	 * Built lazily once; alphaShow is shared by show() and showView, and the set pairs it with a
	 * slide in from one own width to the left, sharing the overshoot interpolator because of the
	 * true flag.
	 */
	private void prepareShowAnimations() {
		if (showAnimSet == null) {
			int duration = 300;
			alphaShow = new AlphaAnimation(0.0f, 1.0f);
			alphaShow.setDuration(duration);
			Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			trans.setDuration(duration);

			showAnimSet = new AnimationSet(true);
			showAnimSet.setInterpolator(new OvershootInterpolator(0.8f));
			showAnimSet.addAnimation(alphaShow);
			showAnimSet.addAnimation(trans);

		}
	}

	private void prepareHideAnimations() {
		if (alphaHide == null) {
			int duration = 300;
			alphaHide = new AlphaAnimation(1.0f, 0.0f);
			alphaHide.setDuration(duration);
			alphaHide.setInterpolator(new LinearInterpolator());
		}
	}

	private void dragA(int pos) {
		moveA(pos, true);
	}

	/**
	 * Positions outside the track are ignored, so the handle stops at the track ends; otherwise
	 * the time is stored, label A updated, the listener optionally told with handle id 1, and
	 * triangle A centred on pos.
	 */
	private void moveA(int pos, boolean callListener) {

		if (pos < minPos || pos > maxPos) {
			return;
		}

		timeA = xToTime(pos);

		setLabelText(true, timeA);
		if (callListener && listener != null) {
			listener.onTimeChanged(1, timeA);
		}
		// layout() places the child directly; a later RelativeLayout pass puts it back from its
		// layout params, which is why onLayout reapplies the stored times afterwards.
		triA.layout(pos - triW / 2, triTop, pos + triW / 2, triTop + triA.getHeight());
	}

	private void dragB(int pos) {
		moveB(pos, true);
	}

	/**
	 * Mirror of moveA for handle B, reporting handle id 2.
	 */
	private void moveB(int pos, boolean callListener) {

		if (pos < minPos || pos > maxPos) {
			return;
		}

		timeB = xToTime(pos);

		setLabelText(false, timeB);
		if (callListener && listener != null) {
			listener.onTimeChanged(2, timeB);
		}
		triB.layout(pos - triW / 2, triTop, pos + triW / 2, triTop + triB.getHeight());
	}

	/**
	 * Bar A runs from the track start to the centre of triangle A, or to the track midpoint when
	 * no handle is shown.
	 */
	private void layoutHandleA() {

		if (mode == EditMode.EDIT_NONE) {

			barA.layout(minPos, barA.getTop(), (minPos + maxPos) / 2, barA.getBottom());

		} else {

			barA.layout(minPos, barA.getTop(), triA.getLeft() + triW / 2, barA.getBottom());
		}

	}

	/**
	 * Bar B starts at the centre of the rightmost active handle, triangle B in EDIT_AB or triangle
	 * A in EDIT_A, so the bars meet at the handle; otherwise it starts at the midpoint.
	 */
	private void layoutHandleB() {

		if (mode == EditMode.EDIT_AB) {

			barB.layout(triB.getRight() - triW / 2, barB.getTop(), maxPos, barB.getBottom());

		} else if (mode == EditMode.EDIT_A) {

			barB.layout(triA.getRight() - triW / 2, barB.getTop(), maxPos, barB.getBottom());

		} else {

			barB.layout((minPos + maxPos) / 2, barB.getTop(), maxPos, barB.getBottom());
		}
	}

	/**
	 * Centres a label on pos while keeping it on screen and keeping labels A and B from
	 * overlapping.
	 */
	private void layoutLabel(View v, int pos) {

		if (v == lblA) {

			if (pos - lblW / 2 <= 0) {

				lblA.layout(0, lblA.getTop(), lblW, lblA.getBottom());

			} else if (triB.getVisibility() == View.VISIBLE && pos + lblW / 2 >= lblB.getLeft()) {

				// When A would reach a visible B, it is pushed flush against B's left edge while a
				// gap remains. Example: lblW 100, B's left 400, A's right 350, pos 380 gives
				// 380+50 >= 400, so A goes to 300..400. If both share a left edge, A is centred on
				// pos instead.
				if (lblB.getLeft() - lblA.getRight() > 0) {

					lblA.layout(Math.max(lblB.getLeft() - lblW, 0), lblA.getTop(), lblB.getLeft(), lblA.getBottom());

				} else if (lblA.getLeft() == lblB.getLeft()) {

					lblA.layout(pos - lblW / 2, lblA.getTop(), pos + lblW / 2, lblA.getBottom());
				}

			} else {

				lblA.layout(pos - lblW / 2, lblA.getTop(), pos + lblW / 2, lblA.getBottom());
			}

		} else {

			// Label B is pinned to end at maxPos, whereas label A is pinned to start at x 0.
			if (pos + lblW / 2 >= maxPos) {

				lblB.layout(maxPos - lblW, lblB.getTop(), maxPos, lblB.getBottom());

			} else if (pos - lblW / 2 > lblA.getRight()) {

				// Centred only when it clears label A's right edge; otherwise it is pushed flush
				// against A while a gap exists, and left in place if not.
				lblB.layout(pos - lblW / 2, lblB.getTop(), pos + lblW / 2, lblB.getBottom());

			} else {

				if (lblB.getLeft() - lblA.getRight() > 0) {

					lblB.layout(lblA.getRight(), lblB.getTop(), lblA.getRight() + lblW, lblB.getBottom());
				}
			}
		}
	}

	private void setLabelText(boolean isLeft, int timeMS) {

		if (isLeft) {

			lblA.setText(CommonUtils.formatDurationMillis(timeMS));

		} else {

			lblB.setText(CommonUtils.formatDurationMillis(timeMS));
		}
	}

	private void refreshA(int time) {

		refreshAWithUpdate(time, true);
	}

	/**
	 * The bars are laid out after the move because they read the triangle's new bounds, and bar B
	 * is redone too since in EDIT_A it starts at triangle A.
	 */
	private void refreshAWithUpdate(int time, boolean callListener) {
		int pos = timeToXA(time);
		moveA(pos, callListener);
		layoutLabel(lblA, pos);
		layoutHandleA();
		layoutHandleB();

	}

	private void refreshB(int time) {

		refreshBWithUpdate(time, true);
	}

	private void refreshBWithUpdate(int time, boolean callListener) {
		int pos = timeToXB(time);
		moveB(pos, callListener);
		layoutLabel(lblB, pos);
		layoutHandleA();
		layoutHandleB();

	}

	/**
	 * Fades v out only when it is currently visible.
	 */
	public void hideView(View v) {
		if (v.getVisibility() == View.VISIBLE) {
			prepareHideAnimations();
			v.startAnimation(alphaHide);
			v.setVisibility(View.INVISIBLE);
		}
	}

	public EditMode getEditMode() {
		return mode;
	}

	public int getMax() {
		return maxTime;
	}

	public int getTimeA() {
		return timeA;
	}

	public int getTimeB() {
		return timeB;
	}

	public VideoEditTimelineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the layout into this view and looks up the dashed line, triangles, labels and bars
	 * by id; the casts require those views to have these types.
	 */
	public VideoEditTimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		View.inflate(context, R.layout.view_time_line, this);

		timeDashed = (TimeDashed) findViewById(R.id.mCropLine);
		triA = (TriangleView) findViewById(R.id.tri_left);
		triB = (TriangleView) findViewById(R.id.tri_right);

		lblA = (TextView) findViewById(R.id.lbl_left);
		lblB = (TextView) findViewById(R.id.lbl_right);

		barA = (ImageView) findViewById(R.id.seek_bar_left);
		barB = (ImageView) findViewById(R.id.seek_bar_right);
	}

	/**
	 * Measures the track only while minPos is still 0, then redraws stored times without notifying
	 * the listener, so times set before layout show up after it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (minPos == 0) {
			minPos = ((ViewGroup) getChildAt(0)).getChildAt(0).getWidth();
			// Example: width 1000 with an inset child 100 wide gives minPos 100 and maxPos 900.
			maxPos = (r - l) - ((ViewGroup) getChildAt(0)).getChildAt(0).getWidth();
			triW = triA.getWidth();
			triTop = triA.getTop();

			lblW = lblA.getWidth();
		}
		if (timeA != -1) {
			if (timeB != -1) {

				setEditMode(EditMode.EDIT_AB);
				refreshAWithUpdate(timeA, false);
				refreshBWithUpdate(timeB, false);
			} else {
				setEditMode(EditMode.EDIT_A);
				refreshAWithUpdate(timeA, false);
			}
		}
	}

	/**
	 * Returning true on ACTION_DOWN makes the view receive the rest of the gesture; other actions
	 * return the superclass result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// Handle A can be grabbed in any mode except EDIT_NONE, handle B only in EDIT_AB.
			if (mode != EditMode.EDIT_NONE) {
				if (hitTest(x, y, triA)) {
					draggingA = true;
				}
			}

			if (mode == EditMode.EDIT_AB) {
				if (hitTest(x, y, triB)) {
					draggingB = true;
				}
			}

			return true;

		case MotionEvent.ACTION_MOVE:

			moved = true;

			if (draggingA) {

				if (mode == EditMode.EDIT_AB) {

					// A cannot pass B: it moves only while its left half stays left of triangle
					// B's left edge.
					if (x - triW / 2 < triB.getLeft()) {

						dragA((int) x);
						layoutLabel(lblA, (int) x);
						layoutHandleA();
						layoutHandleB();
					}

				} else {

					dragA((int) x);
					layoutLabel(lblA, (int) x);
					layoutHandleA();
					layoutHandleB();
				}

			} else if (draggingB) {

				// B moves only while its right half stays right of triangle A's right edge.
				if (x + triW / 2 > triA.getRight()) {

					dragB((int) x);
					layoutLabel(lblB, (int) x);
					layoutHandleA();
					layoutHandleB();
				}
			}

			break;

		// Release and cancel both end the drag and report the final time once for each handle that
		// was dragged.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			if (draggingA) {

				// onDragEnd fires when the handle is released.
				if (listener != null) {
					listener.onDragEnd(1, timeA);
				}
				draggingA = false;
			}

			if (draggingB) {

				if (listener != null) {
					listener.onDragEnd(2, timeB);
				}
				draggingB = false;
			}

			moved = false;

			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Moves handle B to the end of the range and notifies the listener.
	 */
	public void resetTimeB() {
		timeB = maxTime;
		refreshB(timeB);
	}

	/**
	 * Forgets the stored time only; the handle stays drawn, but the next onLayout no longer
	 * chooses EDIT_AB.
	 */
	public void clearTimeB() {
		timeB = -1;
	}

	/**
	 * @param mode
	 * @param force if set <code>true</code>, the time line always refresh the edit mode.
	 */
	public void applyEditMode(EditMode mode, boolean force) {

		// A repeated mode is ignored unless forced; setMaxTime forces it so that views hidden in
		// the meantime are shown again.
		if (this.mode == mode && !force) {
			return;
		}

		this.mode = mode;

		if (mode == EditMode.EDIT_A) {

			hideView(triB);
			showView(triA);
			showView(lblA);
			hideView(timeDashed);
			hideView(lblB);

		} else if (mode == EditMode.EDIT_AB) {

			showView(triA);
			showView(triB);
			showView(timeDashed);
			showView(lblA);
			showView(lblB);

		} else {

			hideView(triA);
			hideView(triB);
			hideView(timeDashed);
			hideView(lblA);
			hideView(lblB);
		}
	}

	public void setEditMode(EditMode mode) {
		applyEditMode(mode, false);
	}

	public void setListener(TimeChangeListener listener) {
		this.listener = listener;
	}

	public void setMax(int time) {
		setMaxTime(time, false);
	}

	/**
	 * Negative input keeps the current time and larger input is clamped to maxTime. Before the
	 * first layout the time is only stored for onLayout; afterwards the handle moves and the
	 * listener is notified.
	 */
	public void setTimeA(int timeMS) {

		if (timeMS < 0) {

			timeMS = timeA;

		} else if (timeMS > maxTime) {

			timeMS = maxTime;
		}

		if (minPos == 0) {

			timeA = timeMS;

		} else {

			refreshA(timeMS);
		}
	}

	/**
	 * Same as setTimeA, except that zero also keeps the current time.
	 */
	public void setTimeB(int timeMS) {

		if (timeMS <= 0) {

			timeMS = timeB;

		} else if (timeMS > maxTime) {

			timeMS = maxTime;
		}

		if (minPos == 0) {

			timeB = timeMS;

		} else {

			refreshB(timeMS);
		}
	}

	/**
	 * 设置maxtime  ,并重新绘制mode
	 * @param time
	 * @param forceCallListener if set <code>true</code>, update the time label on time line view.
	 */
	public void setMaxTime(int time, boolean forceCallListener) {
		this.maxTime = time;
		// Reapplies a visible mode without moving the handles; stored times are not rescaled to
		// the new maximum.
		if (mode != null && mode != EditMode.EDIT_NONE) {
			applyEditMode(mode, true);
		}
		if (forceCallListener) {
			setLabelText(true, 0);
			setLabelText(false, maxTime);
		}
	}
}
