/*
 * Draws and handles a circular HSV color picker: a disk whose angle sets hue and whose distance
 * from the center sets saturation, beside a half ring on the right whose angle sets value from
 * black at the top to full brightness at the bottom. onSizeChanged derives every radius from the
 * view width and builds the wheel bitmap and both half-ring paths. onDraw paints them and the
 * markers from the shared hsv array, while onTouchEvent writes that array and redraws. The left
 * half ring is filled with the current color as a preview, and hsv is also kept in saved instance
 * state.
 */
package com.fenvirel.view.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {
    private Paint selectorPaint;
    private Paint indicatorPaint;
    private Paint valuePaint;
    private Paint wheelPaint;
    private Paint trianglePaint;
    private Paint centerPaint;

    private Path ringPath;
    private Path fieldPath;
    private Path valueMarkerPath;

    private Bitmap wheelBitmap;

    private RectF outerRect;
    private RectF innerRect;

    private RectF selectorRect;

    private final int minBorder = 2;
    private final int pointerStroke = 5;
    private final int pointerSize = 10;
    private final int pointerGap = 4;

    private int ringThickness;    // Thickness of hue ring
    private int markerStroke;
    private int valueMarkerSize;
    private int markerRadius;

    private int outerRadius;    // Size of hue ring
    private int innerRadius;
    private int fieldRadius;    // Size of SV field

    /**
     * Current color as hue in degrees, then saturation and value in 0..1; it starts as white.
     * Touch handling and setColor write into it, state restore replaces it, and every drawing step
     * reads it.
     */
    private float hsv[] = {0.0f, 0.0f, 1.0f};

    private Matrix
            rotationMatrix;    // For rotating the triangle of the field

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    // Create the Bitmap for the color wheel.
    //创建色轮位图
    private Bitmap createWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final int COLOR_COUNT = 12;
        final int ANGLE_STEP = 360 / COLOR_COUNT;

        // Thirteen stops, 30 degrees apart starting at hue 180; the last repeats the first so the
        // sweep closes without a seam at angle zero.
        int hueWheelColors[] = new int[COLOR_COUNT + 1];

        // All hues of the color wheel
        hueWheelColors[0] = 180 % 360;
        hueWheelColors[0] = Color.HSVToColor(new float[]{hueWheelColors[0], 1.0f, 1.0f});

        for (int index = 1; index < COLOR_COUNT + 1; index++) {
            // Stop k sits at sweep angle 30k and gets hue 30k + 180, so hue is the screen angle
            // plus 180; onTouchEvent inverts this with atan2 + 180.
            float hue = (((ANGLE_STEP * index) + 180) % 360);
            hueWheelColors[index] = Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});
        }
        hueWheelColors[hueWheelColors.length - 1] = hueWheelColors[0];

        // 两种梯度的Shader混合
        SweepGradient sweepShader;
        RadialGradient radialShader;
        ComposeShader composeShader;

        int cx = width / 2;
        int cy = height / 2;

        sweepShader = new SweepGradient(cx, cy, hueWheelColors, null);
        // Opaque white at the center fading to transparent at fieldRadius, drawn over the hues, so
        // saturation rises from 0 at the center to 1 at the rim. It reads fieldRadius, which
        // onSizeChanged sets before calling this method.
        radialShader = new RadialGradient(cx, cy, fieldRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        composeShader = new ComposeShader(sweepShader, radialShader,
                PorterDuff.Mode.SRC_OVER);
        wheelPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cx, cy, fieldRadius, wheelPaint);

        return bitmap;
    }

    //绘制HSV标记，右侧小三角形
    // Draw value marker
    private void drawValueMarker(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;

        // Value 0 maps to -90 degrees (top), 0.5 to the right and 1 to +90 degrees (bottom), the
        // mapping onTouchEvent inverts; the base corners sit 1.875 degrees to either side.
        final double angle = (hsv[2] - 0.5f) * Math.PI;
        final double pointerAngle1 = angle + Math.PI / 96;
        final double pointerAngle2 = angle - Math.PI / 96;

        // Tip on the outer edge of the ring, base valueMarkerSize farther out, in the margin
        // onSizeChanged reserves for it.
        final double p1X = Math.cos(angle) * (outerRadius);
        final double p1Y = Math.sin(angle) * (outerRadius);
        final double p2X = Math.cos(pointerAngle1) * (outerRadius + valueMarkerSize);
        final double p2Y = Math.sin(pointerAngle1) * (outerRadius + valueMarkerSize);
        final double p3X = Math.cos(pointerAngle2) * (outerRadius + valueMarkerSize);
        final double p3Y = Math.sin(pointerAngle2) * (outerRadius + valueMarkerSize);

        valueMarkerPath.reset();

        valueMarkerPath.moveTo((float) p1X + x, (float) p1Y + y);
        valueMarkerPath.lineTo((float) p2X + x, (float) p2Y + y);
        valueMarkerPath.lineTo((float) p3X + x, (float) p3Y + y);
        valueMarkerPath.lineTo((float) p1X + x, (float) p1Y + y);

        // The same path is filled with the current color, then outlined in black.
        valuePaint.setColor(Color.HSVToColor(hsv));
        valuePaint.setStyle(Paint.Style.FILL);

        canvas.drawPath(valueMarkerPath, valuePaint);

        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeJoin(Paint.Join.ROUND);
        valuePaint.setColor(Color.BLACK);
        canvas.drawPath(valueMarkerPath, valuePaint);
    }

    private void initPaints() {
        selectorPaint = new Paint();
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(2);
        selectorPaint.setARGB(128, 0, 0, 0);

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2);

        valuePaint = new Paint();

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        trianglePaint = new Paint();
        trianglePaint.setAntiAlias(true);
        trianglePaint.setDither(true);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);

        ringPath = new Path();
        fieldPath = new Path();
        valueMarkerPath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        selectorRect = new RectF();
    }

    // Get the selected color
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    //绘制颜色
    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;

        // The bitmap is fieldRadius * 2 square, so this offset centers it; wheelBitmap and both
        // paths exist only once onSizeChanged has run.
        canvas.drawBitmap(wheelBitmap, x - fieldRadius, y - fieldRadius, null);

        centerPaint.setColor(Color.HSVToColor(hsv));
        // ringPath is the left half ring, filled with the selected color as a preview.
        canvas.drawPath(ringPath, centerPaint);

        int colorBlack;

        int colorPoint;
        int colorWhite;

        // Update the SV rectangle
        Shader rectShader;
        // Full value, so the bright end of the value gradient is the current hue and saturation.
        float HSVField[] = {hsv[0], hsv[1], 1.0f};
        colorBlack = Color.BLACK;
        colorPoint = Color.HSVToColor(HSVField);
        colorWhite = Color.WHITE;

        rectShader = new SweepGradient(x, y,
                new int[]{colorBlack, colorPoint, colorWhite}, null);
        // Stops fall at 0, 180 and 360 degrees; rotating by 270 moves the start to the top, so the
        // right half ring runs from black at the top to that color at the bottom, and the white
        // end lies on the left, outside fieldPath.
        rectShader.setLocalMatrix(rotationMatrix);

        trianglePaint.setShader(rectShader);
        canvas.drawPath(fieldPath, trianglePaint);

        // Draw the pointer in the SV triangle
        float hueAngle = (float) Math.toRadians(hsv[0]);
        // Inverse of the touch mapping: with hue = angle + 180, negated cos and sin point back to
        // the touched angle, at saturation times fieldRadius. Example: hue 180 and saturation 1
        // put the point fieldRadius right of center.
        final int color_pointX = (int) (-Math.cos(hueAngle) * hsv[1] * fieldRadius) + x;
        final int color_pointY = (int) (-Math.sin(hueAngle) * hsv[1] * fieldRadius) + y;
        float pointSize = 0.075f;
        // Used as the full width of the oval, e.g. 15 px when fieldRadius is 200.
        final float selector_radius = fieldRadius * pointSize;


        final RectF rect = selectorRect;
        rect.set((int) (color_pointX - selector_radius / 2), (int) (color_pointY - selector_radius / 2),
                (int) (color_pointX - selector_radius / 2) + selector_radius,
                (int) (color_pointY - selector_radius / 2) + selector_radius);

        canvas.drawOval(rect, selectorPaint);

        // Draw the hue pointer
        indicatorPaint.setColor(Color.HSVToColor(new float[]{0.0f, 0.0f, 1.0f - hsv[2]}));
        final double hueAngle1 = (hsv[2] - 0.5f) * Math.PI;

        float cosH1 = (float) Math.cos(hueAngle1);
        float sinH1 = (float) Math.sin(hueAngle1);
        canvas.drawLine(innerRadius * cosH1 + x, innerRadius * sinH1 + y,
                outerRadius * cosH1 + x, outerRadius * sinH1 + y, indicatorPaint);

        // Draw the value marker (right side triangle)
        if (valueMarkerSize > 0) {
            drawValueMarker(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wm = MeasureSpec.getSize(widthMeasureSpec);
        int hm = MeasureSpec.getSize(heightMeasureSpec);
        int mw;
        int mh;
        // Reads the spec sizes without their modes and reports a square of the smaller side,
        // keeping the width-based radii of onSizeChanged inside the height.
        mw = mh = Math.min(wm, hm);

        setMeasuredDimension(mw, mh);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The "super" entry holds the base View state written by onSaveInstanceState.
            hsv = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    //取色器尺寸视图
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        final int width = w;
        final int height = h;

        final int centerX = width / 2;
        final int centerY = height / 2;

        // Calculate the size for the wheel and the selector triangle
        ringThickness = width * 5 / 100;
        markerStroke = width * 2 / 100;
        valueMarkerSize = width * 4 / 100;
        markerRadius = width * 10 / 100;

        // Continuing w = 500: outerRadius 250 - 10 - 20 = 220, innerRadius 170, fieldRadius 145,
        // so the wheel bitmap is 290 px square.
        outerRadius = centerX - markerStroke - valueMarkerSize;
        innerRadius = outerRadius - markerRadius;
        fieldRadius = innerRadius - ringThickness;

        // Recreate the shapes
        outerRect.set(centerX - outerRadius,
                centerY - outerRadius,
                centerX + outerRadius,
                centerY + outerRadius);

        innerRect.set(centerX - innerRadius, centerY - innerRadius,
                centerX + innerRadius, centerY + innerRadius);

        // Must follow the fieldRadius update, since the radial gradient inside reads it.
        wheelBitmap = createWheelBitmap(fieldRadius * 2, fieldRadius * 2);

        // The rectangle is on the top. We need to rotate it.
        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270, centerX, centerY);

        // Path for the HSV field
        ringPath.reset();
        fieldPath.reset();
        // Angles run clockwise from 3 o'clock: the outer arc goes top, left, bottom and the inner
        // arc returns, closing the left half ring.
        ringPath.arcTo(outerRect, 270, -180);
        ringPath.arcTo(innerRect, 90, 180);

        // Mirror of ringPath: top, right, bottom outside and back inside, closing the right half
        // ring used for value.
        fieldPath.arcTo(outerRect, 270, 180);
        fieldPath.arcTo(innerRect, 90, -180);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            int cx = x - getWidth() / 2;
            int cy = y - getHeight() / 2;
            double d = Math.sqrt(cx * cx + cy * cy);

            if (d <= fieldRadius) {
                // Inside the SV field
                hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
                hsv[1] = Math.max(0.0f, Math.min(1.0f, (float) (d / fieldRadius)));
                invalidate();
            } else if (x >= getWidth() / 2 && d >= innerRadius) {
                // Inside the value ring
                double value = Math.atan2(cy, cx) / Math.PI + 0.5;
                hsv[2] = (float) Math.max(0.0, Math.min(1.0, value));
                invalidate();
            }

            // Returning true for DOWN keeps the MOVE events coming.
            return true;

        }

        return super.onTouchEvent(event);
    }

    // Set the color of the picker
    public void setColor(int color) {
        // Writes into the existing hsv array without calling invalidate, so the change shows on
        // the next redraw.
        Color.colorToHSV(color, hsv);
    }
}
