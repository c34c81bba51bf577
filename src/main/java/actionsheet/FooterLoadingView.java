/*
 * A list footer that inflates one layout and uses setState to show either a status text with one
 * of two strings or a separate end view. hide and show collapse or restore only the inner content
 * block by changing its height, and the margin accessors move that same block.
 */
package actionsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

public class FooterLoadingView extends LinearLayout
{
	private Context context;
	private View contentView;
	private View endView;
	private TextView statusText; // 状态文本
	
	public FooterLoadingView(Context context)
	{
		super(context);

		initViews(context);
	}
	
	private void initViews(Context context){
		this.context = context;
		// Inflated without a parent and then added, so the root's own layout attributes are
		// dropped; the params are set right after instead.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.Z6, null);
		addView(layout);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.contentView = layout.findViewById(R.id.FE);
		this.endView = layout.findViewById(R.id.HE);
		this.statusText = (TextView)layout.findViewById(R.id.GE);
	}
	
	public void hide() {
		// The cast needs contentView to sit directly inside a LinearLayout in the inflated layout,
		// or it throws ClassCastException. Height 0 keeps the view attached but takes no space.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		layoutParams.height = 0;
		contentView.setLayoutParams(layoutParams);
	}
	
	public void show() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(layoutParams);
	}
	
	public int getBottomMargin() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		return layoutParams.bottomMargin;
	}
	
	public void setBottomMargin(int height) {
		// Negative values are ignored, so the margin keeps its last value; zero is accepted and
		// removes the margin.
		if (height < 0) return ;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		layoutParams.bottomMargin = height;
		contentView.setLayoutParams(layoutParams);
	}
	
	public void setState(int state){
		// Everything starts hidden so that just one of the status text or the end view is visible
		// afterwards. 1 and 2 pick their own branches, and any other value, including 0 or a
		// negative one, falls into the last string.
		statusText.setVisibility(View.INVISIBLE);
		endView.setVisibility(View.INVISIBLE);
		statusText.setVisibility(View.INVISIBLE);
		
		if (state == 1) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(R.string.Nt);
		} else if (state == 2) {
			endView.setVisibility(View.VISIBLE);
		} else {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(R.string.Mt);
		}
	}
}
