/*
 * Passes every touch to a ScaleGestureDetector and a GestureDetector. The first zoom switches the
 * view to the MATRIX scale type. It keeps a base matrix that fits the drawable centered, plus a
 * zoom matrix for pinch, double tap and pan; the image matrix is the base followed by the zoom.
 * Returning to 1x clears the zoom and restores the earlier scale type. Single taps become
 * performClick.
 */
package com.fenvirel.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * WebImageView that zooms with two fingers (1x to 4x), pans while zoomed, and toggles 1x/2x on a
 * double tap. At 1x the view's own scale type applies again.
 */
public class TouchImageView extends WebImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Fit-center mapping from drawable to view, computed once when a zoom starts.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan applied after baseMatrix; the scale field tracks its zoom factor.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ScaleType restoreScaleType;
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1x a double tap resets the zoom; at 1x it zooms to 2x around the tapped
                // point.
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x a scroll is not consumed and nothing pans.
                if (scale <= 1f) {
                    return false;
                }
                // Scroll distances point opposite to the finger's motion, hence the negation.
                zoomMatrix.postTranslate(-dx, -dy);
                applyZoom();
                return true;
            }
        });
    }

    private boolean startZoom() {
        Drawable d = getDrawable();
        // With no drawable, no intrinsic width or no layout yet, the zoom is skipped.
        if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return false;
        }
        // Only the first zoom step sets up the matrices; later steps find MATRIX already set and
        // keep the accumulated zoom.
        if (getScaleType() != ScaleType.MATRIX) {
            restoreScaleType = getScaleType();
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            zoomMatrix.reset();
            setScaleType(ScaleType.MATRIX);
        }
        return true;
    }

    private void zoomBy(float factor, float px, float py) {
        if (!startZoom()) {
            return;
        }
        // Clamped to the range 1 to 4: at 3x a factor of 2 gives 4x, so zoomMatrix scales by 4/3
        // and the total comes to 4.
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(next / scale, next / scale, px, py);
        scale = next;
        if (scale <= 1f) {
            // Pinching back to 1x leaves matrix mode instead of keeping a 1x matrix.
            resetZoom();
        } else {
            applyZoom();
        }
    }

    private void applyZoom() {
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        setImageMatrix(m);
    }

    private void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        if (restoreScaleType != null) {
            setScaleType(restoreScaleType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // The event is always consumed, so both detectors receive the whole gesture.
        return true;
    }
}
