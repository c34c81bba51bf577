/*
 * Draws a flat horizontal progress bar. A black background fills the whole view, and a coloured
 * bar runs from the left edge in proportion to currentValue over maxValue. Only setCurrentValue
 * triggers a redraw.
 */
package com.fenvirel.ffmpeg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 进度条
 */
public class SimpleLineProgressView extends View {
    // 进度条当前的值
    private long currentValue;
    // 进度条最大值
    private long maxValue;
    // 进度条的颜色：默认黄色
    private int color = Color.YELLOW;

    private Paint paint;

    public SimpleLineProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public long getMaxValue() {
        return maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(Color.BLACK);

        canvas.drawRect(new Rect(0, 0, width, height), paint);

        // maxValue starts at 0, and then only the background is drawn, which avoids dividing by
        // zero.
        if (maxValue > 0) {
            // Multiplies in long before dividing: current 30, max 120 and width 400 give 100 px.
            int value = (int) (currentValue * width / maxValue);
            paint.setColor(color);
            canvas.drawRect(new Rect(0, 0, value, height), paint);
        }
    }


    public void setColor(int color) {
        this.color = color;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    public void setMaxValue(long progressMaxValue) {
        // No redraw here; the new maximum shows on the next draw.
        this.maxValue = progressMaxValue;
    }
}
