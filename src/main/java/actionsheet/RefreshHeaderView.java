/*
 * A collapsible header whose visible height the caller sets, showing an arrow, a progress bar and
 * a hint text that three states drive. The inner container starts at height 0 and is
 * bottom-aligned, so as the caller grows it the content appears from its bottom edge. setState
 * swaps the arrow and the progress bar and plays the rotations only on transitions.
 */
package actionsheet;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

public class RefreshHeaderView extends LinearLayout
{
	private LinearLayout container;
	private ImageView arrowImage; // 箭头
	private ProgressBar progressBar; // 刷新进度条
	private TextView hintText; // 刷新状态文本
	
	private int currentState = 0;
	private Animation animUp; // 反向提示动画
	private Animation animDown; // 反向提示动画
	
	private final int maxHeight = 180;

	public RefreshHeaderView(Context context)
	{
		super(context);

		initViews(context);
	}
	
	private void initViews(Context context){
		// Height 0 means the header starts fully collapsed.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.a7, null);
		addView(container, params);
		setGravity(Gravity.BOTTOM);
		arrowImage = (ImageView) findViewById(R.id.IE);
		hintText = (TextView) findViewById(R.id.KE);
		progressBar = (ProgressBar) findViewById(R.id.LE);
		
		// Both rotations turn about the arrow's center in 180 ms; fillAfter keeps the final angle,
		// so the arrow stays flipped until the reverse animation runs or clearAnimation is called.
		animUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animUp.setDuration(180L);
		animUp.setFillAfter(true);
		
		animDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animDown.setDuration(180L);
		animDown.setFillAfter(true);
	}

	/**
	 * 刷新头部的可见高度
	 */
	public int getVisiableHeight(){
		return container.getLayoutParams().height;
	}
	
	public void setState(int state){
		// Repeated calls with the current state return here, so a running animation is not
		// restarted.
		if (state == currentState){return ;}

        // State 2 shows only the progress bar; every other value shows the arrow.
        if (state == 2) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        switch(state){
            case 0:
                // Going back to 0 from 1 rotates the arrow back down, while coming from 2 only
                // resets the arrow that was hidden.
                if (currentState == 1) {
                    arrowImage.startAnimation(animDown);
                }
                if (currentState == 2) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.Pt);
                break;
            case 1:
                if (currentState != 1) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(animUp);
                    hintText.setText(R.string.Qt);
                }
                break;
            case 2:
                hintText.setText(R.string.Ot);
                break;
        }
		
		// Stored last so the branches above can compare against the previous state. Values other
		// than 0, 1 and 2 are stored too, though they change no text.
		currentState = state;
	}

	public void setVisiableHeight(int height)
	{
		// Negative heights clamp to 0; for example, -30 collapses the header.
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}
}
