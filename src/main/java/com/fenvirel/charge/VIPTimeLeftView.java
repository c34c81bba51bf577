/*
 * Draws a square gauge with three parts: a thin full ring, a thick sweep-gradient arc whose length
 * is progress over total, and formatted progress text in the centre. The constructor prepares the
 * paints, the gradient colours and the text format. onMeasure fixes the square size and the arc
 * bounds, and onDraw draws from them. setProgress stores the two values and asks for a redraw.
 */
package com.fenvirel.charge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class VIPTimeLeftView extends View {
	/**
	 * 圆环画笔
	 */
    private Paint ringPaint;
    /**
     * 圆环弧线画笔
     */
    private Paint arcPaint;
	/**
	 * 圆环弧线外接矩形
	 */
    private RectF arcRect;
	/**
	 * 文字画笔
	 */
    private Paint textPaint;
    /**
     * Format string read from resources; onDraw fills it with progress only, not with total.
     */
    private String textFormat;
    private int progress,total;
    private int minSize;
    private int maxSize;
    private Context context;
    private SweepGradient shader;
    private float[] positions;
    private int[] colors;
    
    /**
     * Stroke width of the arc; the background ring uses this minus 27, which is 13.
     */
    private final int ringWidth = 40;
    /**
     * Inset of the arc bounds from each edge, and also how far the ring radius falls short of half
     * the size, so ring and arc share one centre line.
     */
    private final int ringPadding = 40;

    
    public VIPTimeLeftView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public VIPTimeLeftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
        arcPaint = new Paint();
        ringPaint = new Paint();
        textPaint = new Paint();     
        arcRect = new RectF();
        
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringWidth);

        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth - 27);
        ringPaint.setColor(context.getResources().getColor(com.fenvirel.synchfun.R.color.K));
        
        colors = new int[5];
        colors[0] = context.getResources().getColor(com.fenvirel.synchfun.R.color.L);
        colors[1] = context.getResources().getColor(com.fenvirel.synchfun.R.color.M);
        colors[2] = context.getResources().getColor(com.fenvirel.synchfun.R.color.N);
        colors[3] = context.getResources().getColor(com.fenvirel.synchfun.R.color.O);
        // First and last colours match so the gradient has no seam where position 1.0 meets 0.0.
        colors[4] = context.getResources().getColor(com.fenvirel.synchfun.R.color.L);
        
        positions = new float[]{0.00f, 0.25f, 0.5f, 0.75f,1.0f};
        
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(context.getResources().getColor(com.fenvirel.synchfun.R.color.P));
        textPaint.setTextSize(40);
        
        textFormat = context.getResources().getString(com.fenvirel.synchfun.R.string.ls);
	}
	

	
	public void setProgress(int p,int t){
		total = t;
		progress = p;
		// postInvalidate lets a caller on any thread request the redraw.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The gradient is built on the first draw, after onMeasure has set the size, and then
		// reused.
		if(shader == null ){
			shader = new SweepGradient(minSize/2,maxSize/2,colors, positions);
			arcPaint.setShader(shader);
		}
		
		canvas.drawCircle(minSize / 2, minSize / 2, minSize / 2 - ringPadding, ringPaint);
		// A total of 0 draws no arc, which avoids dividing by zero. The arc always ends at 450
		// degrees (the bottom) and grows back from there as progress rises. For example, 30 of 120
		// gives sweep 90 and start 360, the quarter from 3 o'clock to 6 o'clock.
		if(total!=0){
			canvas.drawArc(arcRect,450 - (float)progress*360 / (float)total, (float)progress*360/(float)total, false, arcPaint);
		}
		canvas.drawText(String.format(textFormat, progress), minSize / 2 - textPaint.measureText(String.format(textFormat, progress))/ 2f, minSize / 2+20, textPaint);
		

	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        minSize = MeasureSpec.getSize(widthMeasureSpec);//获取宽
        maxSize = MeasureSpec.getSize(heightMeasureSpec);//获取高
        // Both sides take the larger of the two specified sizes, so the view is square; for
        // example, 300x500 becomes 500x500.
        if (minSize > maxSize) {
            maxSize = minSize;
        } else {
            minSize = maxSize;
        }
        arcRect.left = ringPadding;
        arcRect.right = minSize - ringPadding;
        arcRect.top = ringPadding;
        arcRect.bottom = maxSize - ringPadding;
        setMeasuredDimension(minSize, maxSize);
    }
}
