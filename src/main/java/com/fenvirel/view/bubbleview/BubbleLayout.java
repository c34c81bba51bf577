/*
 * Draws a filled rounded rectangle with a triangular arrow on its left edge behind the children.
 * The left padding is widened by the arrow width so children sit inside the rectangle, and
 * setBubbleColor changes the fill.
 */
package com.fenvirel.view.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame drawn as a rounded chat bubble with a small arrow on its left edge.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float radius;
    private final float arrowWidth;
    private final float arrowHeight;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this flag is cleared, so without it no bubble is drawn.
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 8 * density;
        arrowWidth = 6 * density;
        arrowHeight = 10 * density;
        paint.setColor(0xFFFFFFFF);
        setPadding(getPaddingLeft() + (int) arrowWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        rect.set(arrowWidth, 0, w, h);
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The arrow top is half the leftover height, capped at the corner radius; with density 2
        // (radius 16, arrow 20), h 100 gives min(16, 40) = 16, and h 30 gives 5, centring the
        // arrow.
        float top = Math.min(radius, Math.max(0, h - arrowHeight) / 2);
        path.moveTo(arrowWidth, top);
        path.lineTo(0, top + arrowHeight / 2);
        path.lineTo(arrowWidth, top + arrowHeight);
        path.close();
        // Children are drawn after onDraw, so they sit on top of the bubble.
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
