/*
 * Draws a 270-degree arc and turns it by 8 degrees per frame, scheduling the next frame from
 * onDraw only while the view is VISIBLE. It asks for 36 dp in each direction unless the parent
 * sets the size.
 */
package com.fenvirel.view.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinning arc shown while something loads; it turns only while visible.
 */
public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFF5A5F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // The diameter is shrunk by one stroke width, half on each side, so the round stroke stays
        // inside the view.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, angle, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            // The modulo keeps the angle in 0..359, one full turn every 45 frames.
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
