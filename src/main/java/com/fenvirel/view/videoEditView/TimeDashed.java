/*
 * Draws one grey dashed line through the view's vertical centre, across its full width, with sizes
 * in density-independent units.
 */
package com.fenvirel.view.videoEditView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dashed horizontal line across the timeline track.
 */
public class TimeDashed extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeDashed(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFBBBBBB);
        paint.setStrokeWidth(density);
        // Dashes are 4 dp with 3 dp gaps on a 1 dp stroke; at density 2.0 that is 8 px dashes, 6
        // px gaps and a 2 px line.
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
