/*
 * TextView that outlines its text by drawing it twice in onDraw: first thickened with a stroke in
 * strokeColor, then in fillColor on top. Both colours come from StrokeTextView XML attributes,
 * read once in the constructor.
 */
package com.fenvirel.view.gift.queueview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.lang.reflect.Field;

public class StrokeTextView extends TextView {
    TextPaint textPaint;
    int strokeColor;
    int fillColor;
    private boolean strokeEnabled = true;
    
    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = getPaint();
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        fillColor = styledAttributes.getColor(R.styleable.StrokeTextView_textFillColor, 0xffffff);
        strokeColor = styledAttributes.getColor(R.styleable.StrokeTextView_textStrokeColor, 0xffffff);
        styledAttributes.recycle();
    }

    /**
     * Sets TextView's private mCurTextColor by reflection as well as the paint colour, since
     * TextView's drawing takes its colour from that field. If reflection fails, the stack trace is
     * printed and only the paint changes.
     */
    private void setTextColorUseReflection(int color) {
        try {
            Field field = TextView.class.getDeclaredField("mCurTextColor");
            field.setAccessible(true);
            field.set(this, color);
            field.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        textPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeEnabled) {
            setTextColorUseReflection(strokeColor);
            // A 5px stroke widens each glyph so that its edges form the outline.
            textPaint.setStrokeWidth(5);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            super.onDraw(canvas);
            // Resets the width to 0 so the final super.onDraw draws plain fill over the outline;
            // with stroking disabled, only that one draw runs.
            setTextColorUseReflection(fillColor);
            textPaint.setStrokeWidth(0);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        super.onDraw(canvas);
    }
}
