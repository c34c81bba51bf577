/*
 * Draws a circular progress ring: a full background circle, plus a gradient arc that runs
 * clockwise from the top with a sweep of progress over total. onMeasure squares the view and sets
 * the arc bounds, the constructor prepares both paints and a five-stop colour sweep, and
 * setProgress stores the values and requests a redraw.
 */
package com.fenvirel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.fenvirel.synchfun.R;

public class RecordVoiceTimeView extends View {

	private RectF arcRect;
	private Paint bgPaint, arcPaint;
	private int total, progress;
	private final int strokeWidth = 12;
	private Context context;
	private SweepGradient shader;
	private int width;
	private int height;
	private int[] colors;
	private float[] positions;

	public RecordVoiceTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecordVoiceTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		arcPaint = new Paint();
		bgPaint = new Paint();
		arcRect = new RectF();
		arcPaint.setAntiAlias(true);
		arcPaint.setDither(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);

		bgPaint.setAntiAlias(true);
		bgPaint.setDither(true);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(strokeWidth);
		bgPaint.setColor(context.getResources().getColor(R.color.Q));

		colors = new int[] { context.getResources().getColor(R.color.L),
				context.getResources().getColor(R.color.M),
				context.getResources().getColor(R.color.N),
				context.getResources().getColor(R.color.O),
				context.getResources().getColor(R.color.L) };
		positions = new float[] { 0, 0.25f, 0.5f, 0.75f, 1.0f };

	}

	public void setProgress(int overTime, int totalTime) {

		total = totalTime;
		progress = overTime;
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Built on the first draw because the gradient centre needs the size that onMeasure
		// stores.
		if (shader == null) {
			SweepGradient sweep = new SweepGradient(width / 2, height / 2, colors, positions);
			shader = sweep;
			arcPaint.setShader(shader);
		}
		canvas.drawCircle(width / 2, width / 2, width / 2 - strokeWidth, bgPaint);
		if (total != 0) {
			// Starts at -90 degrees, which is twelve o'clock; e.g. progress 15 of a total of 60
			// sweeps 90 degrees. A total of zero draws no arc and so avoids dividing by zero.
			canvas.drawArc(arcRect, -90, progress * 360.0f / total, false, arcPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		// Both sides take the larger measured size, e.g. 200x150 becomes 200x200. The arc
		// rectangle is then inset by the stroke width on every side.
		if (width > height) {
			height = width;
		} else {
			width = height;
		}
		arcRect.left = strokeWidth;
		arcRect.right = width - strokeWidth;
		arcRect.top = strokeWidth;
		arcRect.bottom = height - strokeWidth;
		setMeasuredDimension(width, height);
	}
}
