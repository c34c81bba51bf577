/*
 * Draws a pull-to-refresh header: a hint line centred in the view with an arrow bitmap to its left
 * that turns over as the pull passes full distance, or, once start() sets refreshing, a refreshing
 * line alone. onPull stores the pull fraction, start and reset flip refreshing, and stop zeroes
 * the progress and redraws. Nothing is drawn until a positive view width arrives from the posted
 * runnable, and that same width triggers the arrow bitmap load, so draw does not reach a null
 * bitmap.
 */
package app.refresh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.PullToRefreshView.PullToRefreshView;

import app.util2.BitmapUtil;

/**
 * 自定义下拉组件
 */
public class PullRefreshDrawable extends LoadingDrawable implements AnimationController {

	private float pullProgress = 0;
	private Paint paint;
	private Bitmap arrowBitmap ;
	private int viewWidth;
	private int textSize;
	private int bitmapWidth;
	private int bitmapHeight;
	private float textWidth;
	private boolean refreshing;
	private Matrix matrix = new Matrix();

	public PullRefreshDrawable(Context context, final PullToRefreshView pullToRefreshView) {
		super(context, pullToRefreshView);
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.i));
		textSize = BitmapUtil.dpToPxWithContext(context, 15);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		// Posted so the width is read after the view is laid out; before that getWidth can be 0,
		// which setViewWidth ignores.
		pullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				setViewWidth(pullToRefreshView.getWidth());
			}
		});
	}

	private void loadArrowBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 keeps no alpha channel and stores two bytes per pixel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		arrowBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.k0,options);
		bitmapHeight = arrowBitmap.getHeight();
		bitmapWidth = arrowBitmap.getWidth();
	}

	private void drawContent(Canvas canvas) {
		matrix.reset();
		float progress = pullProgress;
		// damp the progress once the pull goes past its full distance
		if(progress>1){
			// For example raw 1.2 becomes 1.02 and raw 1.5 becomes 1.05; any value above 1 stays
			// above 1, so the branches below still tell pull from overshoot.
			progress = (progress+9)/10;
		}
		if(refreshing){
			// While refreshing only the text is drawn, once damped progress passes 0.3; the arrow
			// draw sits in the other branch and is skipped.
			if(progress>0.3f) {
			textWidth = paint.measureText(getContext().getResources().getString(R.string.mb));
			canvas.drawText(getContext().getResources().getString(R.string.mb), (viewWidth - textWidth) / 2, textSize + bitmapHeight / 2, paint);
		}
		}else{
			if(progress<=1&&progress>0.1f) {
			textWidth = paint.measureText(getContext().getResources().getString(R.string.y6));
				// Puts the arrow's left edge 1.5 bitmap widths left of where the text starts, 20
				// px from the top.
				matrix.setTranslate((viewWidth - bitmapWidth * 3 - textWidth) / 2, 20);
			canvas.drawText(getContext().getResources().getString(R.string.y6), (viewWidth - textWidth) / 2, textSize + bitmapHeight / 2, paint);
		}else if(progress>1&& progress<1.05f){
			textWidth = paint.measureText(getContext().getResources().getString(R.string.y6));
				matrix.setTranslate((viewWidth - bitmapWidth * 3 - textWidth) / 2, 20);
			// The angle grows linearly with the overshoot: damped 1.02 gives 0.02 / 0.05 * 180 =
			// 72 degrees, turned about the bitmap's centre because preRotate applies before the
			// translation.
			matrix.preRotate((progress-1)/(1.05f-1)* 180,  bitmapWidth/2,bitmapHeight/2);
			canvas.drawText(getContext().getResources().getString(R.string.y6), (viewWidth - textWidth) / 2, textSize + bitmapHeight / 2, paint);
		}else if(progress>=1.05f) {
			textWidth = paint.measureText(getContext().getResources().getString(R.string.vf));
				matrix.setTranslate((viewWidth - bitmapWidth * 3 - textWidth) / 2, 20);
			matrix.preRotate( 180,  bitmapWidth/2,bitmapHeight/2);
			canvas.drawText(getContext().getResources().getString(R.string.vf), (viewWidth - textWidth) / 2, textSize + bitmapHeight / 2, paint);
		}
		if(progress>0.1f){
			canvas.drawBitmap(arrowBitmap, matrix, null);
		}

		}





	}

	@Override
	public void onStateChanged(int state) {
		invalidateSelf();
	}

	@Override
	public void onPull(float percent, boolean fresh) {
		// The fresh flag gates onPullUpdate, an empty hook that subclasses can override.
		setProgress(percent);
		if (fresh) {
			onPullUpdate(percent);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// A width of 0 means the posted measurement has not arrived and the arrow has not been
		// loaded.
		if (viewWidth <= 0) {
			return;
		}
		final int count = canvas.save();
		drawContent(canvas);
		canvas.restoreToCount(count);
	}

	public void setViewWidth(int viewWidth) {
		if(viewWidth<=0){
			return;
		}
		// Reloads the arrow only when the width actually changes.
		if(viewWidth!=this.viewWidth){
			this.viewWidth = viewWidth;
			loadArrowBitmap();
		}
	}

	public void resetPullState() {
		setProgress(0);
		onPullUpdate(0);
	}

	public void setProgress(float progress) {
		pullProgress = progress;
	}

	public void onPullUpdate(float progress) {

	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	@Override
	public void reset() {
		refreshing = false;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Passes top as bottom, giving zero height; drawContent places everything from viewWidth
		// and fixed offsets rather than from the bounds.
		super.setBounds(left, top, right, top);
	}

	@Override
	public void start() {
		refreshing = true;
	}

	@Override
	public void stop() {
		// Does not clear refreshing; until reset() runs, later pulls show only the refreshing
		// text.
		resetPullState();
		invalidateSelf();
	}
}
