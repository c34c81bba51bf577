/*
 * Freehand drawing surface: finished strokes are baked into an offscreen bitmap, while the stroke
 * in progress is drawn live by a StrokeRenderer. Touch DOWN, MOVE and UP feed the renderer in that
 * order, and UP renders the stroke into drawCanvas, whose bitmap onDraw paints before the renderer
 * draws on top. clear wipes the bitmap in place, while resetBitmap replaces it and attaches the
 * canvas to the renderer again.
 */
package com.fenvirel.view.drawpen;

import drawing.PenPalette;
import drawing.TouchPoint;
import drawing.StrokeRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util2.ScreenInfo;

public class DrawPenView extends View {
    private Bitmap strokeBitmap;
    private StrokeRenderer strokeRenderer;
    private Paint paint;
    private Canvas drawCanvas;
    private int bitmapWidth, bitmapHeight;
    /**
     * Color given to each new stroke at ACTION_DOWN; the paint's own color stays the palette
     * default.
     */
    private int selectedColor;

    public DrawPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    private TouchPoint toTouchPoint(MotionEvent motionEvent) {
        // Only the tool type of pointer 0 is read.
        return new TouchPoint(motionEvent.getX(),
                motionEvent.getY(),
                motionEvent.getPressure(),
                motionEvent.getToolType(0));
    }

    private void initialize(Context context) {

        // The bitmap takes its size from ScreenInfo, not from the view's measured size.
        bitmapWidth = ScreenInfo.screenWidth;
        bitmapHeight = ScreenInfo.screenHeight;

        strokeBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        strokeRenderer = new StrokeRenderer(context);
        paint = new Paint();
        drawCanvas = new Canvas(strokeBitmap);

        paint.setColor(PenPalette.defaultColor);
        selectedColor = PenPalette.defaultColor;
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAlpha(0xff);
        paint.setAntiAlias(true);
        paint.setStrokeMiter(1.0f);
        strokeRenderer.setPaint(paint);


        drawCanvas.drawColor(Color.TRANSPARENT);
    }

    public void clear() {
        strokeRenderer.clear();
        // CLEAR mode zeroes every pixel whatever the paint color; the xfermode is removed
        // afterwards because this same paint was passed to the renderer and is used in onDraw.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawCanvas.drawPaint(paint);
        paint.setXfermode(null);
        invalidate();
    }

    public void resetBitmap() {
        // The old bitmap is recycled before the canvas moves to the new one, and attachCanvas
        // hands the renderer that canvas again.
        strokeBitmap.recycle();
        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        drawCanvas.setBitmap(newBitmap);
        strokeBitmap = newBitmap;
        strokeRenderer.attachCanvas(drawCanvas);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Committed strokes first, then the renderer draws the current stroke over them.
        canvas.drawBitmap(strokeBitmap, 0, 0, paint);
        strokeRenderer.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean finishStrok = false;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // selectedColor holds the palette default until setSelectedColor is called.
                strokeRenderer.startStroke(toTouchPoint(motionEvent), selectedColor);
                break;
            case MotionEvent.ACTION_MOVE:
                strokeRenderer.moveStroke(toTouchPoint(motionEvent));
                break;
            case MotionEvent.ACTION_UP:
                strokeRenderer.endStroke(toTouchPoint(motionEvent));
                // Bakes the finished stroke into strokeBitmap; resetStroke runs only after this
                // and after invalidate has scheduled the redraw.
                strokeRenderer.draw(drawCanvas);
                finishStrok = true;
                break;
            default:
                break;
        }
        invalidate();

        if (finishStrok) strokeRenderer.resetStroke();

        // Every event is consumed, so the view receives the whole gesture.
        return true;
    }


    public void setSelectedColor(int selectedColor) {
        // Takes effect at the next ACTION_DOWN; a stroke already under way keeps its color.
        this.selectedColor = selectedColor;
    }
}
