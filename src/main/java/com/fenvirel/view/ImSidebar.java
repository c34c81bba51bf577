/*
 * Vertical index bar of 27 labels, "#" followed by A to Z. onDraw spreads the labels evenly over
 * the padded height and stores the band height. Touch handling divides by that height to find the
 * touched label, shows it in a TextView found in the parent, and moves the attached ListView to
 * the matching section through its adapter's SectionIndexer.
 */
package com.fenvirel.view;

import app.util2.Logger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

public class ImSidebar extends View {

	private String[] indexLabels;
	private Paint paint;
	private float sectionHeight;
	private TextView headerTextView;
	private ListView listView;

	public ImSidebar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initialize();
	}

	private void initialize() {
		indexLabels = new String[] { "#", "A", "B", "C", "D", "E", "F", "G",
				"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z" };

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(BitmapUtil.dpToPx(10));
	}

	/**
	 * Maps a y offset to a label index clamped to 0..26. With a band height of 20 px, y = 75 gives
	 * index 3, which is "C".
	 */
	private int getSectionIndex(float y) {
		int index = (int) (y / sectionHeight);
		index = index < 0 ? 0 : index;
		index = index > indexLabels.length - 1 ? indexLabels.length - 1 : index;

		return index;
	}

	private void setHeaderTextAndscroll(MotionEvent event) {

		if (listView != null) {
			// Requires a ListView whose adapter implements SectionIndexer and whose getSections
			// returns a String[]; both casts fail otherwise.
			String label = indexLabels[getSectionIndex(event.getY())];
			Logger.log("kestrel, 当前选中的为： " + label);
			headerTextView.setText(label);

			// scroll to the first item of the touched section
			ListAdapter adapter = listView.getAdapter();

			SectionIndexer indexer = (SectionIndexer) adapter;

			String[] sections = (String[]) indexer.getSections();
			try {
				// Searches from the last section downward, so the highest-index section equal to
				// the label wins. With no match, the list does not move. Errors inside the loop
				// are only printed.
				for (int i = sections.length - 1; i > -1; --i) {

					if (sections[i].equals(label)) {

						listView.setSelection(indexer.getPositionForSection(i));
						Logger.log("kestrel, 选中的位置： " + indexer.getPositionForSection(i));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final float x = getWidth() / 2;
		final int top = getPaddingTop();
		final int bottom = getHeight() - getPaddingBottom();

		// The division is between ints and drops the remainder, so 545 px of usable height gives
		// 20 px per label.
		sectionHeight = (bottom - top) / indexLabels.length;

		for (int i = indexLabels.length - 1; i > -1; --i) {
			canvas.drawText(indexLabels[i], x, (sectionHeight * (i + 1)), paint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The header TextView is looked up in the parent on the first touch and reused
			// afterwards.
			if (headerTextView == null) {
				headerTextView = (TextView) (((View) getParent()).findViewById(R.id.kd));
			}
			setHeaderTextAndscroll(event);
			headerTextView.setVisibility(View.VISIBLE);
			setBackgroundResource(R.drawable.R1);
			// Returning true on the down keeps the move and up events coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
			headerTextView.setVisibility(View.INVISIBLE);
			// Color.alpha(0) is 0, so the background becomes fully transparent.
			setBackgroundColor(Color.alpha(0));
			return true;
		case MotionEvent.ACTION_MOVE:
			setHeaderTextAndscroll(event);
			return true;
		case MotionEvent.ACTION_CANCEL:
			headerTextView.setVisibility(View.INVISIBLE);
			setBackgroundColor(Color.alpha(0));
			return true;

		}

		return super.onTouchEvent(event);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

}
