/*
 * Image with a small badge pinned to its top-right corner. setUnreadCount shows the count as text
 * and hides the badge when it is not positive. The badge's tag keeps the count as an Integer for
 * getUnreadCount. setImageView swaps in a caller's image and adds a new image and badge pair.
 */
package com.fenvirel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

public class RightImageView extends RelativeLayout {

	private ImageView imageView;
	private TextView badgeView;
	private boolean offsetBadge = false;

	public RightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// A new image gets a fixed id; a supplied image keeps its id unless it is not positive, so
		// that the badge's ALIGN rules always have an id to refer to.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setId(R.id.KD);
		} else if (imageView.getId() <= 0) {
			imageView.setId(R.id.KD);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addView(imageView, layoutParams);

		badgeView = new TextView(context);
		badgeView.setTag(0);
		badgeView.setBackgroundResource(R.drawable.t2);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setTextSize(8);
		badgeView.setTextColor(getResources().getColor(R.color.d));
		badgeView.setVisibility(GONE);

		int size = BitmapUtil.dpToPx(12);
		RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(size, size);
		badgeLayoutParams.addRule(ALIGN_RIGHT, imageView.getId());
		badgeLayoutParams.addRule(ALIGN_TOP, imageView.getId());
		// Only true when the boolean constructor was used and setImageView then ran. The margin is
		// the size divided by 2.5 and truncated, e.g. a 36px badge gets 14px.
		if (offsetBadge) {
			int margin = (int) (size / 2.5);
			badgeLayoutParams.topMargin = margin;
			badgeLayoutParams.rightMargin = margin;
		}
		this.addView(badgeView, badgeLayoutParams);
	}

	/** offset 微调 */
	public RightImageView(Context context, boolean offset) {
		super(context);
		this.offsetBadge = offset;
		// With offset true no children exist until setImageView is called, and every other method
		// here needs them.
		if (!offset)
			initViews(context);
	}

	public void reset() {
		imageView.setImageBitmap(null);
		badgeView.setText(null);
		badgeView.setTag(0);
		if (badgeView.getVisibility() == VISIBLE) {
			badgeView.setVisibility(GONE);
		}
	}

	public int getUnreadCount() {
		// Returns the last value given to setUnreadCount, including zero or negative values, or 0
		// after construction or reset.
		return (Integer) badgeView.getTag();
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
		initViews(getContext());
	}

	public void setUnreadCount(int unreadCount) {
		if (unreadCount > 0) {
			badgeView.setText(String.valueOf(unreadCount));
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
		badgeView.setTag(unreadCount);
	}
}
