/*
 * Builds a two-part placeholder in code: a text label placed a third of the screen height from the
 * top, with an image centred beneath it. The setters only swap the label text or the picture; the
 * layout set up at construction stays as it is.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class ListEmptyView extends RelativeLayout {

	private TextView emptyText;
	private ImageView emptyImage;

	public ListEmptyView(Context context) {
		this(context, null);
	}

	public ListEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	
	private void initViews(Context context) {
		emptyText = new TextView(context);
		emptyText.setTextColor(getResources().getColor(R.color.d));
		// The image's BELOW rule refers to this id, so without it the image would not be placed
		// under the label.
		emptyText.setId(R.id.KD);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// ScreenInfo.screenHeight is read once at construction, so the offset does not follow
		// later changes to that value; e.g. a height of 1920 gives a 640px top margin.
		layoutParams.topMargin = ScreenInfo.screenHeight / 3;
		this.addView(emptyText, layoutParams);

		emptyImage = new ImageView(context);
		emptyImage.setImageResource(R.mipmap.e0);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.addRule(RelativeLayout.BELOW,emptyText.getId());
		imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageLayoutParams.topMargin = BitmapUtil.dpToPx(10);
		this.addView(emptyImage, imageLayoutParams);
	}

	public void setEmptyText(CharSequence text) {
		emptyText .setText(text);
	}

	public void setEmptyText(int textId) {
		
		emptyText.setText(textId);
	}
	
	public void setEmptyImage(int imageId) {
		emptyImage.setImageResource(imageId);
	}
}
