/*
 * Custom view that draws a round volume gauge on a 0 to 100 scale, using the same ring layout as
 * the brightness gauge. It picks one of three icons by level and draws a white arc for the level.
 * setProgress clamps the value and requests a redraw.
 */
package com.fenvirel.videoplayer.components.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvirel.synchfun.R;

public class VolumeView extends View {

	public VolumeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VolumeView(Context context) {
		super(context);
		init(context);
	}

	float outerRadius = 0, middleRadius = 0, innerRadius = 0;
	float outerStrokeWidth = 0, middleStrokeWidth = 0;
	Paint paint;
	RectF oval;
	float progress = 0;
	Bitmap bitmap1,bitmap2,bitmap3;
	
	void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);
		// All three icons are decoded once here, so onDraw only has to pick one.
		bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_volume_mute);
        bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_volume_medium);
        bitmap3 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_volume_max);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes come from half the width, as in the brightness gauge; a 240 px wide view gives an
		// outer radius of 115, a middle radius of 105 and an inner radius of 95.
		float x = getMeasuredWidth() / 2;
		float y = getMeasuredHeight() / 2;
		outerStrokeWidth = x / 12;
		middleStrokeWidth = x / 6;
		outerRadius = x - outerStrokeWidth / 2;
		middleRadius = x - outerStrokeWidth / 2 - middleStrokeWidth / 2;
		innerRadius = x - outerStrokeWidth / 2 - middleStrokeWidth;

		paint.setStrokeWidth(outerStrokeWidth);
		paint.setColor(Color.parseColor("#262628"));
		paint.setAlpha(240);
		canvas.drawCircle(x, y, outerRadius, paint);
		paint.setColor(Color.parseColor("#545456"));
		paint.setStrokeWidth(middleStrokeWidth);
		paint.setAlpha(240);
		canvas.drawCircle(x, y, middleRadius, paint);
		paint.setColor(Color.parseColor("#262628"));
		paint.setStyle(Style.FILL);
		paint.setAlpha(200);
		canvas.drawCircle(x, y, innerRadius, paint);
		paint.setAlpha(255);


		// Only exactly 0 and exactly 100 get the mute and max icons, and the clamp in setProgress
		// maps out-of-range input onto them. For example, 150 becomes 100 and shows max, and -5
		// becomes 0 and shows mute. Any other level, such as 0.5, shows the medium icon.
		if (progress == 0) {
            canvas.drawBitmap(bitmap1, null, new RectF(x-x/4, y-x/4, x+x/4, y+x/4), paint);
        } else if(progress == 100) {
            canvas.drawBitmap(bitmap3, null, new RectF(x-x/4, y-x/4, x+x/4, y+x/4), paint);
		} else {
            canvas.drawBitmap(bitmap2, null, new RectF(x-x/4, y-x/4, x+x/4, y+x/4), paint);
		}




		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(middleStrokeWidth);
		paint.setColor(0xffffffff);
		// The arc bounds are fixed on the first draw and reused on every later draw.
		if (oval == null) {
			oval = new RectF(x - middleRadius, y - middleRadius, x + middleRadius,
					y + middleRadius);
		}

		// The sweep runs clockwise from the top; a progress of 25 covers 90 degrees.
		canvas.drawArc(oval, 270, 360 * progress / 100, false, paint);

		super.onDraw(canvas);
	}
	
	public void setProgress(float p) {
		progress = p;
		if (progress >= 100) {
			progress = 100;
		}
		if (progress <= 0) {
			progress = 0;
		}

		postInvalidate();
	}
}
