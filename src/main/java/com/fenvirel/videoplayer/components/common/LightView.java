/*
 * Custom view that draws a round brightness gauge: three concentric rings, a centred icon, and a
 * white arc whose sweep shows where progress lies between min and max. setMin and setMax must be
 * called before setProgress, because the clamp reads them, and setProgress then requests a redraw.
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

public class LightView extends View {

	public LightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LightView(Context context) {
		super(context);
		init(context);
	}

	float outerRadius = 0, middleRadius = 0, innerRadius = 0;
	float outerStrokeWidth = 0, middleStrokeWidth = 0;
	Paint paint;
	float progress = 0;
	RectF oval;
	float min , max;
	Bitmap bitmap;
	
	void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);
		bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_lightness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// All radii and stroke widths scale from half the width. For a 240 px wide view, x is 120,
		// the outer stroke is 10, the middle stroke is 20, and the outer, middle and inner radii
		// are 115, 105 and 95, so the rings sit edge to edge inside the view.
		float x = getMeasuredWidth()/ 2;
		float y = getMeasuredHeight()/ 2;

		outerStrokeWidth = x / 12;
		middleStrokeWidth = x / 6 ;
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
		// The icon is drawn in a centred square whose side is a quarter of the view width, for
		// example 60 px in a 240 px view.
		canvas.drawBitmap(bitmap, null, new RectF(x-x/4, y-x/4, x+x/4, y+x/4), paint);



		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(middleStrokeWidth);
		paint.setColor(0xffffffff);
		// The arc bounds are built only on the first draw and then reused, so they follow the
		// middle ring at the size the view had at that time.
		if (oval == null) {
			oval = new RectF(x - middleRadius, y - middleRadius, x + middleRadius,
					y + middleRadius);
		}
		// The sweep starts at the top and runs clockwise; with min 50, max 250 and progress 150 it
		// covers 180 degrees.
		canvas.drawArc(oval, 270, 360 * (progress - min) / (max - min), false, paint);

		super.onDraw(canvas);
	}
	
	public void setMax(float max) {
		this.max = max;
	}
	
	public void setMin(float min) {
		this.min = min;
	}
	
	/**
	 * The value is clamped into [min, max] before it is stored, and postInvalidate allows this to
	 * be called off the UI thread.
	 */
	public void setProgress(float p) {
		progress = p;
		if (progress >= max) {
			progress = max;
		}
		if (progress <= min) {
			progress = min;
		}

		postInvalidate();
	}
}
