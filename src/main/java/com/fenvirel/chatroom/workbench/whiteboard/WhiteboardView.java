/*
 * Renders and edits a whiteboard that can be panned and zoomed. Touch events are mapped through
 * the model's CanvasTransform into canvas coordinates, built up into an in-progress path or shape,
 * committed to the CanvasSynchModel on finger-up, and reported to the WhiteboardAction listener.
 * Elements and transforms from elsewhere arrive through the addRemote* methods, are converted with
 * gainDeNormalizationShape against the view's current width and height, and are added to the same
 * model. onDraw paints the white background, an optional grid under the same transform, every
 * committed element, then the in-progress stroke or shape. Undo and redo keep shallow copies of
 * the whole element list on two stacks, and a cooldown after pinching stops the lifting fingers
 * from starting a stroke or pan.
 */
package com.fenvirel.chatroom.workbench.whiteboard;

import app.util2.Logger;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.workbench.whiteboard.model.CanvasSynchModel;
import com.fenvirel.chatroom.workbench.whiteboard.model.CanvasTransform;
import com.fenvirel.chatroom.workbench.whiteboard.model.DrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.PathDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.ShapeDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.TextDrawElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.util2.ColorAlphaParser;
import app.util2.BitmapUtil;

public class WhiteboardView extends View {

    /**
     * Points at the model's own transform object, set in init and rebound by loadFromFile, so pans
     * and pinches here change the model's state; setCurrentTransform rebinds only this field.
     */
    private CanvasTransform currentTransform;
    private CanvasSynchModel canvasModel;

    /**
     * The work is posted through BitmapUtil.postToMain, so getWidth and getHeight are read when
     * the runnable runs, not when the call is made; onDragPaint is not called, so a remote
     * transform is not reported back to the listener.
     */
    public void addRemoteDrag(CanvasTransform canvasTransform) {
        BitmapUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                // Copies the remote values into the view's transform object in place.
                CanvasTransform remote = canvasTransform.gainDeNormalizationShape(getWidth(), getHeight());
                // The values are copied into the existing object so that the model, which shares
                // this instance, sees the new scale and offset too.
                currentTransform.setCanvasScale(remote.getCanvasScale());
                currentTransform.setCanvasOffset(remote.getCanvasOffset().x, remote.getCanvasOffset().y);
                Logger.log("sloth addRemoteDrag from remote.... : " + JSON.toJSONString(currentTransform));
                invalidate();
            }
        });
    }

    /**
     * No undo snapshot is pushed here: the remote path enters the history only when a later local
     * saveState copies the model's list.
     */
    public void addRemotePathPaint(PathDrawElement pathElement) {
        BitmapUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                PathDrawElement element = pathElement.gainDeNormalizationShape(getWidth(), getHeight());
                canvasModel.addElement(element);
                invalidate();
            }
        });
    }

    /**
     * Same flow as addRemotePathPaint: convert against the current view size, add to the model,
     * redraw, with no listener callback and no history entry.
     */
    public void addRemoteShapePaint(ShapeDrawElement shapeElement) {
        BitmapUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                ShapeDrawElement element = shapeElement.gainDeNormalizationShape(getWidth(), getHeight());
                canvasModel.addElement(element);
                invalidate();
            }
        });
    }

    /**
     * Same flow as the other remote adds; the text is drawn at once because it goes straight into
     * the model, not through currentText.
     */
    public void addRemoteText(TextDrawElement textElement) {
        BitmapUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                TextDrawElement element = textElement.gainDeNormalizationShape(getWidth(), getHeight());
                canvasModel.addElement(element);
                invalidate();
            }
        });
    }

    /**
     * NONE turns the grid off even when showGrid is true; CROSS also draws the red centre marker
     * in onDraw.
     */
    public enum GridStyle {
        DOTS, LINES, CROSS, NONE
    }

    private Paint paint;
    private Paint textPaint;
    private Paint shapePaint;
    private WhiteboardAction whiteboardAction;
    private PathDrawElement currentPath;
    private ShapeDrawElement currentShape;
    private TextDrawElement currentText;
    /**
     * Selects what ACTION_DOWN starts: a stroke, a shape, a pending text, or a pan for DRAG.
     */
    private DrawToolType currentTool = DrawToolType.PENCIL;
    /**
     * The colour strings go through Color.parseColor when drawn, so they must be in a form that
     * method accepts; the alpha is taken separately from ColorAlphaParser.
     */
    private String currentColor = "#000000";
    private String currentShapeColor = "#000000";
    private String currentTextColor = "#000000";
    private float currentLineWidth = 3f;
    /**
     * Copied onto new path elements, but drawPathElement takes its alpha from the colour string,
     * not from this value.
     */
    private float currentOpacity = 1.0f;
    private ScaleGestureDetector scaleDetector;
    /**
     * Set on ACTION_DOWN only when the DRAG tool is active, and cleared on finger-up, on cancel,
     * or when a pinch ends.
     */
    private boolean isDragging = false;
    /**
     * Kept in view pixels, so each ACTION_MOVE adds its pixel delta straight to the screen-space
     * offset.
     */
    private PointF lastTouchPoint = new PointF();
    private PointF touchStartPoint;
    /**
     * Each entry is a shallow copy of the whole element list, and after a commit the top entry
     * equals the model's contents; the bottom entry is the baseline pushed before the first
     * commit.
     */
    private Stack<List<DrawElement>> undoStack = new Stack<>();
    /**
     * Filled only by undo and emptied by every saveState, so any new commit drops the redo
     * history.
     */
    private Stack<List<DrawElement>> redoStack = new Stack<>();
    private boolean showGrid = true;
    /**
     * Measured in canvas units, so the spacing on screen follows the zoom: at scale 2 the default
     * of 50 puts grid points 100 pixels apart.
     */
    private float gridSpacing = 50f;
    /**
     * Opaque light grey; the two grid paints then override its alpha with gridDotAlpha or
     * gridLineAlpha.
     */
    private int gridColor = 0xFFCCCCCC;
    /**
     * Base dot radius; drawDotGrid divides it by the scale and clamps it, so the dot size on
     * screen stays nearly the same.
     */
    private float gridDotSize = 3f;
    private boolean showGridLines = false;
    private int gridLineAlpha = 60;
    private int gridDotAlpha = 100;
    private Paint gridPaint;
    private Paint gridLinePaint;
    private GridStyle gridStyle = GridStyle.DOTS;
    /**
     * True between onScaleBegin and onScaleEnd; while true, move events are ignored and finger-up
     * does not end a drawing.
     */
    private boolean isScaling = false;
    private long lastScaleTime = 0;
    /**
     * Milliseconds after the last onScale or onScaleEnd during which ACTION_DOWN and ACTION_MOVE
     * are ignored, so fingers lifting from a pinch one at a time do not draw or pan.
     */
    private static final long SCALE_COOLDOWN_DURATION = 300;

    /**
     * Straight-line distance, for example (0,0) to (3,4) gives 5; onTouchEvent uses it in canvas
     * units to skip samples 0.8 or closer to the previous one.
     */
    public float calculateDistance(PointF point1, PointF point2) {
        float deltaX = point2.x - point1.x;
        float deltaY = point2.y - point1.y;
        return (float) Math.hypot(deltaX, deltaY);
    }

    /**
     * Both constructors run init, and neither reads any XML attributes.
     */
    public WhiteboardView(Context context) {
        super(context);
        init();
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Pinch zoom that keeps the canvas point under the gesture focus in place, clamped to scales
     * between 0.3 and 3.0.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The ratio since the previous scale event, not since the gesture began, so it is
            // multiplied into the current scale.
            float scaleFactor = detector.getScaleFactor();

            float newScale = currentTransform.getCanvasScale() * scaleFactor;

            float minScale = 0.3f;
            float maxScale = 3.0f;

            // When clamping, the factor is recomputed so the offset maths below uses the ratio
            // actually applied: at scale 0.4 with factor 0.5, newScale 0.2 becomes 0.3 and the
            // factor becomes 0.75.
            if (newScale < minScale) {
                scaleFactor = minScale / currentTransform.getCanvasScale();
                newScale = minScale;
            }

            if (newScale > maxScale) {
                scaleFactor = maxScale / currentTransform.getCanvasScale();
                newScale = maxScale;
            }

            // 更新缩放
            currentTransform.setCanvasScale(newScale);

            // 以焦点为中心，基于当前偏移量计算新偏移量
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            // Screen position is offset + scale × canvas point, so scaling the distance from focus
            // to offset by the same factor keeps the focus fixed: offset 100, focus 300 and factor
            // 2 give a new offset of 300 − 200 × 2 = −100.
            float newOffsetX = focusX - (focusX - currentTransform.getCanvasOffset().x) * scaleFactor;
            float newOffsetY = focusY - (focusY - currentTransform.getCanvasOffset().y) * scaleFactor;
            currentTransform.setCanvasOffset(newOffsetX, newOffsetY);

            // Every scale step is reported through onDragPaint, the same callback used when a pan
            // ends.
            if (whiteboardAction != null) {
                whiteboardAction.onDragPaint(currentTransform);
            }

            invalidate();
            // 记录缩放时间，冷却期内忽略触摸操作
            lastScaleTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true makes the detector go on to deliver onScale events for this gesture.
            isScaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            // Clearing isDragging here means the next ACTION_UP takes the drawing-end branch
            // instead of the drag branch, so no extra onDragPaint is sent; onScale has already
            // reported each step.
            super.onScaleEnd(detector);
            isScaling = false;
            lastScaleTime = System.currentTimeMillis();

            // 缩放结束后重置拖拽状态
            isDragging = false;
        }

    }

    /**
     * Creates a fresh model and shares its transform, then builds the reusable paints and the
     * scale detector that onTouchEvent feeds.
     */
    private void init() {
        canvasModel = new CanvasSynchModel();
        currentTransform = canvasModel.getCurrentTransform();
        setLayerType(LAYER_TYPE_HARDWARE, null);

        // One paint shared by every path; drawPathElement resets its colour, width, cap and
        // filters for each element.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(24);
        textPaint.setColor(Color.BLACK);

        // Shared by all shapes; drawShapeElement sets stroke or fill per element, and drawArrow
        // switches it briefly to fill.
        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);

        // setColor replaces the paint's alpha with the colour's own, so the alpha must be set
        // after it, here and in setGridColor.
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(gridColor);
        gridPaint.setAlpha(gridDotAlpha);
        gridPaint.setStyle(Paint.Style.FILL);

        gridLinePaint = new Paint();
        gridLinePaint.setAntiAlias(true);
        gridLinePaint.setColor(gridColor);
        gridLinePaint.setAlpha(gridLineAlpha);
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth(0.5f);

        // Receives every MotionEvent first in onTouchEvent, whatever that method does next.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    /**
     * Applies the same translate-then-scale as the elements, so the grid moves and zooms with the
     * content; save and restore keep the change out of later drawing.
     */
    private void drawBackgroundGrid(Canvas canvas) {
        canvas.save();
        canvas.translate(currentTransform.getCanvasOffset().x, currentTransform.getCanvasOffset().y);
        canvas.scale(currentTransform.getCanvasScale(), currentTransform.getCanvasScale());

        switch (gridStyle) {
            case DOTS:
                drawDotGrid(canvas);
                break;
            case LINES:
                drawLineGrid(canvas);
                break;
            case CROSS:
                drawCrossGrid(canvas);
                break;
            default:
                break;
        }

        canvas.restore();
    }

    /**
     * Draws only the dots inside the visible canvas area, widened by one spacing on each side so
     * dots at the edges are not clipped early.
     */
    private void drawDotGrid(Canvas canvas) {
        float[] visibleRect = getVisibleCanvasRect();

        float startX = visibleRect[0];
        float startY = visibleRect[1];
        float endX = visibleRect[2];
        float endY = visibleRect[3];

        // The visible area is padded by one spacing and its start is floored to a multiple of the
        // spacing, so dots stay at fixed canvas positions while panning: startX −137 becomes −187,
        // floor(−3.74) × 50 gives −200.
        float bufferSize = gridSpacing;
        startX -= bufferSize;
        startY -= bufferSize;
        endX += bufferSize;
        endY += bufferSize;

        // 对齐到网格的起始坐标
        float firstX = (float) (Math.floor(startX / gridSpacing) * gridSpacing);
        float firstY = (float) (Math.floor(startY / gridSpacing) * gridSpacing);

        // The radius is in canvas units, which the canvas then scales; at scale 2 it is 3 / 2 =
        // 1.5 (3 pixels on screen), and at scale 0.5 the 6 is clamped to 3 (1.5 pixels).
        float adjustedDotSize = Math.max(0.5f, Math.min(gridDotSize / currentTransform.getCanvasScale(), 3f));

        // The dot count grows as the zoom shrinks: at the 0.3 minimum a 1080 × 1920 view covers
        // 3600 × 6400 canvas units, about 75 × 131, close to ten thousand circles per frame.
        for (float canvasX = firstX; canvasX <= endX; canvasX += gridSpacing) {
            for (float canvasY = firstY; canvasY <= endY; canvasY += gridSpacing) {
                canvas.drawCircle(canvasX, canvasY, adjustedDotSize, gridPaint);
            }
        }
    }

    /**
     * Same visible-area padding and snapping as the dot grid, with one full-height line per column
     * and one full-width line per row.
     */
    private void drawLineGrid(Canvas canvas) {
        float[] visibleRect = getVisibleCanvasRect();

        float startX = visibleRect[0];
        float startY = visibleRect[1];
        float endX = visibleRect[2];
        float endY = visibleRect[3];

        float bufferSize = gridSpacing;
        startX -= bufferSize;
        startY -= bufferSize;
        endX += bufferSize;
        endY += bufferSize;

        float firstX = (float) (Math.floor(startX / gridSpacing) * gridSpacing);
        float firstY = (float) (Math.floor(startY / gridSpacing) * gridSpacing);

        // The lines start at the snapped firstX and firstY but run between the padded start and
        // end edges, so every line crosses the whole visible area.
        for (float canvasX = firstX; canvasX <= endX; canvasX += gridSpacing) {
            canvas.drawLine(canvasX, startY, canvasX, endY, gridLinePaint);
        }

        for (float canvasY = firstY; canvasY <= endY; canvasY += gridSpacing) {
            canvas.drawLine(startX, canvasY, endX, canvasY, gridLinePaint);
        }
    }

    /**
     * Draws a small plus sign at each grid point, using the same snapped and padded area as the
     * dot grid.
     */
    private void drawCrossGrid(Canvas canvas) {
        float[] visibleRect = getVisibleCanvasRect();

        float startX = visibleRect[0];
        float startY = visibleRect[1];
        float endX = visibleRect[2];
        float endY = visibleRect[3];

        float bufferSize = gridSpacing;
        startX -= bufferSize;
        startY -= bufferSize;
        endX += bufferSize;
        endY += bufferSize;

        float firstX = (float) (Math.floor(startX / gridSpacing) * gridSpacing);
        float firstY = (float) (Math.floor(startY / gridSpacing) * gridSpacing);

        // Each arm is 20% of the spacing, 10 canvas units at the default of 50, so a plus sign is
        // 20 units wide and scales with the zoom.
        float crossSize = gridSpacing * 0.2f;

        for (float canvasX = firstX; canvasX <= endX; canvasX += gridSpacing) {
            for (float canvasY = firstY; canvasY <= endY; canvasY += gridSpacing) {
                canvas.drawLine(canvasX - crossSize, canvasY, canvasX + crossSize, canvasY, gridLinePaint);
                canvas.drawLine(canvasX, canvasY - crossSize, canvasX, canvasY + crossSize, gridLinePaint);
            }
        }
    }

    /**
     * Maps the four view corners back to canvas space and takes the min and max of each axis,
     * returning {minX, minY, maxX, maxY}; if inverseTransformPoint undoes onDraw's mapping, offset
     * (100,50), scale 2 and an 800 × 600 view give x from −50 to 350 and y from −25 to 275.
     */
    private float[] getVisibleCanvasRect() {
        PointF topLeftCanvas = currentTransform.inverseTransformPoint(new PointF(0, 0));
        PointF topRightCanvas = currentTransform.inverseTransformPoint(new PointF(getWidth(), 0));
        PointF bottomLeftCanvas = currentTransform.inverseTransformPoint(new PointF(0, getHeight()));
        PointF bottomRightCanvas = currentTransform.inverseTransformPoint(new PointF(getWidth(), getHeight()));

        float minX = Math.min(Math.min(topLeftCanvas.x, topRightCanvas.x),
                Math.min(bottomLeftCanvas.x, bottomRightCanvas.x));
        float minY = Math.min(Math.min(topLeftCanvas.y, topRightCanvas.y),
                Math.min(bottomLeftCanvas.y, bottomRightCanvas.y));
        float maxX = Math.max(Math.max(topLeftCanvas.x, topRightCanvas.x),
                Math.max(bottomLeftCanvas.x, bottomRightCanvas.x));
        float maxY = Math.max(Math.max(topLeftCanvas.y, topRightCanvas.y),
                Math.max(bottomLeftCanvas.y, bottomRightCanvas.y));

        return new float[] { minX, minY, maxX, maxY };
    }

    /**
     * Drawn after canvas.restore in onDraw, so it stays at the view's centre in pixels whatever
     * the pan or zoom.
     */
    private void drawForegroundCross(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // A new Paint is built on each draw, in red at alpha 150, with 20-pixel arms and a dot of
        // radius 3.
        Paint crossPaint = new Paint();
        crossPaint.setColor(Color.RED);
        crossPaint.setAlpha(150);
        crossPaint.setStrokeWidth(1f);

        canvas.drawLine(centerX - 20, centerY, centerX + 20, centerY, crossPaint);
        canvas.drawLine(centerX, centerY - 20, centerX, centerY + 20, crossPaint);
        canvas.drawCircle(centerX, centerY, 3, crossPaint);
    }

    /**
     * Draw order sets what covers what: background, grid, committed elements, then the in-progress
     * stroke or shape on top, then the screen-fixed marker; pending text is not shown until
     * addText commits it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The white fill is also what eraser strokes match, since they paint white rather than
        // clearing pixels.
        canvas.drawColor(Color.WHITE);

        if (showGrid && gridStyle != GridStyle.NONE) {
            drawBackgroundGrid(canvas);
        }

        canvas.save();
        canvas.translate(currentTransform.getCanvasOffset().x, currentTransform.getCanvasOffset().y);
        canvas.scale(currentTransform.getCanvasScale(), currentTransform.getCanvasScale());

        List<DrawElement> elements = canvasModel.getElements();
        for (DrawElement element : elements) {
            drawElement(canvas, element);
        }

        // The in-progress stroke or shape is drawn under the same transform but stays out of the
        // model until handleDrawingEnd.
        if (currentPath != null) {
            drawPathElement(canvas, currentPath);
        }
        if (currentShape != null) {
            drawShapeElement(canvas, currentShape);
        }

        canvas.restore();

        // Only the CROSS style gets the centre marker, and it is skipped when showGrid is false.
        if (showGrid && gridStyle == GridStyle.CROSS) {
            drawForegroundCross(canvas);
        }
    }

    /**
     * The tool type and the element's class must agree; an element whose class does not match its
     * tool type, or a type with no case here, is skipped silently.
     */
    private void drawElement(Canvas canvas, DrawElement element) {
        String toolType = element.getToolType();
        DrawToolType drawToolType = DrawToolType.fromValue(toolType);
        switch (drawToolType) {
            case PEN:
            case PENCIL:
            case MARKER:
            case ERASER:
                if (element instanceof PathDrawElement) {
                    drawPathElement(canvas, (PathDrawElement) element);
                }
                break;
            case SQUARE:
            case CIRCLE:
            case TRIANGLE:
            case PENTAGON:
            case STAR:
            case ARROW:
                if (element instanceof ShapeDrawElement) {
                    drawShapeElement(canvas, (ShapeDrawElement) element);
                }
                break;
            case TEXT:
                if (element instanceof TextDrawElement) {
                    drawTextElement(canvas, (TextDrawElement) element);
                }
                break;
        }
    }

    /**
     * Paths with fewer than two points draw nothing, which matches handleDrawingEnd refusing to
     * commit them.
     */
    private void drawPathElement(Canvas canvas, PathDrawElement element) {
        if (element.getPoints().size() < 2)
            return;

        // The colour's own alpha is replaced by the one ColorAlphaParser reads from the same
        // string.
        paint.setColor(Color.parseColor(element.getColor()));
        paint.setAlpha(ColorAlphaParser.getAlpha(element.getColor()));

        // The paint is shared, so the marker's blur filter would carry over to the next pen stroke
        // without this reset.
        paint.setXfermode(null);
        paint.setMaskFilter(null);

        // Widths in canvas units for line width 3: pen 3, pencil 4.5, marker 6 with a 3-pixel
        // blur, eraser 15 (set below); all of them grow with the zoom.
        switch (DrawToolType.fromValue(element.getToolType())) {
            case PEN:
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(element.getLineWidth());
                break;

            case PENCIL:
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(element.getLineWidth() * 1.5f);
                break;

            case MARKER:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(element.getLineWidth() * 2.0f);
                paint.setMaskFilter(new BlurMaskFilter(3.0f, BlurMaskFilter.Blur.NORMAL));
                break;
        }
        // The eraser paints opaque white over what is under it, so it also hides the grid beneath
        // its stroke.
        if (DrawToolType.fromValue(element.getToolType()) == DrawToolType.ERASER) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(element.getLineWidth() * 5.0f);
            paint.setAlpha(255);
            paint.setXfermode(null);
        }

        // Straight segments between samples; because ACTION_MOVE keeps points more than 0.8 units
        // apart, curves are as smooth as the sampling allows.
        Path path = new Path();
        List<PointF> points = element.getPoints();
        path.moveTo(points.get(0).x, points.get(0).y);

        for (int i = 1; i < points.size(); i++) {
            PointF point = points.get(i);
            path.lineTo(point.x, point.y);
        }

        canvas.drawPath(path, paint);
    }

    /**
     * STAR shapes are filled and stroked, and the rest are outlines; squares, circles, pentagons
     * and stars use the element's bounds, while triangles and arrows use the raw start and end
     * points.
     */
    private void drawShapeElement(Canvas canvas, ShapeDrawElement element) {
        shapePaint.setColor(Color.parseColor(element.getColor()));
        shapePaint.setAlpha(ColorAlphaParser.getAlpha(element.getColor()));
        shapePaint.setStrokeWidth(element.getLineWidth());

        if (element.getToolType().equals(DrawToolType.STAR.getValue())) {
            shapePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            shapePaint.setStyle(Paint.Style.STROKE);
        }

        PointF start_point = element.getStart_point();
        PointF end_point = element.getEnd_point();
        RectF rect = element.gainBounds();

        DrawToolType type = DrawToolType.fromValue(element.getToolType());
        switch (type) {
            case SQUARE:
                canvas.drawRect(rect, shapePaint);
                break;

            case CIRCLE:
                canvas.drawOval(rect, shapePaint);
                break;

            case TRIANGLE:
                drawTriangle(canvas, start_point, end_point, shapePaint);
                break;

            case PENTAGON:
                drawPentagon(canvas, rect, shapePaint);
                break;

            case STAR:
                drawStar(canvas, rect, shapePaint);
                break;

            case ARROW:
                drawArrow(canvas, start_point, end_point, shapePaint);
                break;
        }
    }

    /**
     * Apex at the horizontal midpoint on start's y, with the base along end's y, so dragging
     * upward flips it: start (0,0) and end (100,80) give apex (50,0) and base (0,80) to (100,80).
     */
    private void drawTriangle(Canvas canvas, PointF start, PointF end, Paint paint) {
        Path path = new Path();

        // The raw points are used rather than normalised bounds, so the drag direction decides
        // which way the triangle points.
        path.moveTo((start.x + end.x) / 2, start.y);
        path.lineTo(start.x, end.y);
        path.lineTo(end.x, end.y);
        path.close();

        canvas.drawPath(path, paint);
    }

    /**
     * A regular pentagon whose circumradius is half the shorter side of the bounds, centred in
     * them; a 100 × 60 box gives radius 30.
     */
    private void drawPentagon(Canvas canvas, RectF rect, Paint paint) {
        Path path = new Path();
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float radius = Math.min(rect.width(), rect.height()) / 2;

        for (int i = 0; i < 5; i++) {
            // Steps of 72° starting at −90°, which is straight up because y grows downward on
            // Android.
            double angle = 2 * Math.PI * i / 5 - Math.PI / 2;
            float x = centerX + radius * (float) Math.cos(angle);
            float y = centerY + radius * (float) Math.sin(angle);

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Ten vertices at 36° steps, alternating between the outer radius and the inner radius; the
     * even indices are the five outer tips, starting at the top.
     */
    private void drawStar(Canvas canvas, RectF rect, Paint paint) {
        Path path = new Path();
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float outerRadius = Math.min(rect.width(), rect.height()) / 2;
        // The inner radius is 40% of the outer, which sets how deep the notches between the points
        // are.
        float innerRadius = outerRadius * 0.4f;

        for (int i = 0; i < 10; i++) {
            float radius = i % 2 == 0 ? outerRadius : innerRadius;
            double angle = 2 * Math.PI * i / 10 - Math.PI / 2;
            float x = centerX + radius * (float) Math.cos(angle);
            float y = centerY + radius * (float) Math.sin(angle);

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * A shaft from start to end, plus a filled head whose two sides are 30° either side of the
     * shaft, pointing back from the end point.
     */
    private void drawArrow(Canvas canvas, PointF start, PointF end, Paint paint) {
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);

        float angle = (float) Math.atan2(end.y - start.y, end.x - start.x);
        // The head length is 20 times the current scale in canvas units, and the canvas then
        // scales again: at scale 2 it is 40 units, or 80 pixels on screen.
        float arrowLength = 20 * currentTransform.getCanvasScale();
        double arrowAngle = Math.PI / 6;

        Path arrowPath = new Path();
        arrowPath.moveTo(end.x, end.y);
        arrowPath.lineTo(
                end.x - arrowLength * (float) Math.cos(angle - arrowAngle),
                end.y - arrowLength * (float) Math.sin(angle - arrowAngle));
        arrowPath.lineTo(
                end.x - arrowLength * (float) Math.cos(angle + arrowAngle),
                end.y - arrowLength * (float) Math.sin(angle + arrowAngle));
        arrowPath.close();

        // The style is switched to fill just for the head and set back to stroke, so the shared
        // shape paint stays an outline for the next shape.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(arrowPath, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Text uses its own colour and font size, and is placed below and to the right of the tap
     * point.
     */
    private void drawTextElement(Canvas canvas, TextDrawElement element) {
        textPaint.setColor(Color.parseColor(element.getColor()));
        textPaint.setAlpha(ColorAlphaParser.getAlpha(element.getColor()));

        textPaint.setTextSize(element.getFontSize());

        // The baseline is moved right by 10 and down by half the font size plus 20: font 24 at
        // (100,100) is drawn at (110,132).
        canvas.drawText(element.getText(), element.getPosition().x + 10,
                element.getPosition().y + element.getFontSize() / 2.0f + 20, textPaint);
    }

    /**
     * Always returns true so the view keeps getting the rest of the gesture, including events it
     * ignores during the cooldown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is fed before any early return, so it sees every pointer change even when
        // this method then ignores the event.
        scaleDetector.onTouchEvent(event);

        // canvasPoint holds the raw view coordinates used for panning; inverseCanvasPoint is the
        // same touch in canvas space, used for drawing.
        PointF canvasPoint = new PointF(event.getX(), event.getY());
        PointF inverseCanvasPoint = currentTransform.inverseTransformPoint(canvasPoint);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch within 300 ms of the last scale event does nothing, and it does not
                // even record lastTouchPoint.
                if (System.currentTimeMillis() - lastScaleTime < SCALE_COOLDOWN_DURATION) {
                    return true; // 忽略这次触摸
                }
                touchStartPoint = canvasPoint;
                lastTouchPoint.set(canvasPoint);

                // DRAG only arms a pan; every other tool starts an element, unless a pinch is
                // already in progress.
                if (currentTool == DrawToolType.DRAG) {
                    isDragging = true;
                } else if (!isScaling) {
                    handleDrawingStart(inverseCanvasPoint);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // 检查缩放状态
                if (isScaling) {
                    return true; // 缩放中忽略移动事件
                }

                // 检查缩放冷却时间
                if (System.currentTimeMillis() - lastScaleTime < SCALE_COOLDOWN_DURATION) {
                    return true;
                }

                // The offset is applied before scaling, so pixel deltas are added to it unchanged;
                // the listener is told only once, on finger-up.
                if (isDragging) {
                    float dx = canvasPoint.x - lastTouchPoint.x;
                    float dy = canvasPoint.y - lastTouchPoint.y;

                    currentTransform.setCanvasOffset(
                            currentTransform.getCanvasOffset().x + dx,
                            currentTransform.getCanvasOffset().y + dy);

                    lastTouchPoint.set(canvasPoint);
                    invalidate();
                } else if (currentPath != null) {
                    // Compared in canvas units, so at scale 2 a new sample needs more than 1.6
                    // pixels of finger movement.
                    PointF lastPoint = currentPath.getPoints().get(currentPath.getPoints().size() - 1);
                    float distance = calculateDistance(lastPoint, inverseCanvasPoint);

                    if (distance > 0.8f) {
                        currentPath.addPoint(inverseCanvasPoint);
                        invalidate();
                    }
                } else if (currentShape != null) {
                    currentShape.setEnd_point(inverseCanvasPoint);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: // 抬起或取消时结束当前操作
                // Ending a pan sends the final transform once; drawing-end handling is skipped for
                // that gesture.
                if (isDragging) {
                    isDragging = false;
                    if (whiteboardAction != null) {
                        whiteboardAction.onDragPaint(currentTransform);
                    }
                } else if (!isScaling) { // 缩放中不结束绘制
                    handleDrawingEnd(inverseCanvasPoint);
                }
                break;
        }
        return true;
    }

    /**
     * Creates the pending element for the active tool; paths take currentColor, shapes take
     * currentShapeColor, and DRAG or an unlisted tool creates nothing.
     */
    private void handleDrawingStart(PointF point) {
        switch (currentTool) {
            case PEN:
            case PENCIL:
            case MARKER:
            case ERASER:
                // The first point is added now, so ACTION_MOVE can always read a last point to
                // measure its distance from.
                currentPath = new PathDrawElement(0, currentTool);
                currentPath.setColor(currentColor);
                currentPath.setLineWidth(currentLineWidth);
                currentPath.setOpacity(currentOpacity);
                currentPath.addPoint(point);
                break;

            case SQUARE:
            case CIRCLE:
            case TRIANGLE:
            case PENTAGON:
            case STAR:
            case ARROW:
                currentShape = new ShapeDrawElement(0, currentTool);
                currentShape.setColor(currentShapeColor);
                currentShape.setLineWidth(currentLineWidth);
                currentShape.setStart_point(point);
                currentShape.setEnd_point(point);
                break;

            // Text is not committed on touch: the listener is asked to collect the string, and
            // addText later commits this pending element.
            case TEXT:
                currentText = new TextDrawElement(0);
                currentText.setPosition(point);
                currentText.setColor(currentTextColor);
                if (whiteboardAction != null) {
                    whiteboardAction.onEditTextView(currentText);
                }
                break;
        }
    }

    /**
     * Commits the pending path or shape, pushes history, reports it, and clears the pending state;
     * the point argument is not read.
     */
    private void handleDrawingEnd(PointF point) {
        // Before the first commit, a baseline of the list as it was is pushed so undo has a state
        // to go back to: an empty board gives [[], [s1]] after the first stroke.
        if (undoStack.isEmpty()) {
            saveState();
        }
        // A one-point path, such as a tap, is dropped without a model change or a callback.
        if (currentPath != null && currentPath.getPoints().size() > 1) {
            canvasModel.addElement(currentPath);
            saveState();

            Logger.log("sloth onAddPathPaint.... 采样点数: " + currentPath.getPoints().size());
            Logger.log("sloth onAddPathPaint.... : " + JSON.toJSONString(currentPath));

            if (whiteboardAction != null) {
                whiteboardAction.onAddPathPaint(currentPath);
            }
            currentPath = null;
        } else if (currentShape != null) {
            canvasModel.addElement(currentShape);
            saveState();

            Logger.log("sloth onAddShapePaint.... : " + JSON.toJSONString(currentShape));
            if (whiteboardAction != null) {
                whiteboardAction.onAddShapePaint(currentShape);
            }
            currentShape = null;
        }
        // Also drops a path that was too short to commit, so it does not show on the next onDraw.
        currentPath = null;
        invalidate();
    }

    /**
     * Does nothing unless a TEXT touch created a pending element; an empty or null string is not
     * filtered here.
     */
    public void addText(String text) {
        Logger.log("sloth addText....text : " + text);
        if (currentText == null) {
            return;
        }
        currentText.setText(text);
        // The colour is applied again so a text colour changed between the tap and the text entry
        // takes effect.
        currentText.setColor(currentTextColor);
        if (undoStack.isEmpty()) {
            saveState();
        }
        canvasModel.addElement(currentText);
        saveState();

        Logger.log("sloth addText.... : " + JSON.toJSONString(currentText));

        if (whiteboardAction != null) {
            whiteboardAction.onAddTextPaint(currentText);
        }

        currentText = null;
        invalidate();
    }

    /**
     * Needs at least two entries because the top one is the current state; with [[], [s1], [s1,
     * s2]] undo leaves the model at [s1] and puts [s1, s2] on redo.
     */
    public void undo() {
        if (undoStack.size() > 1) {
            List<DrawElement> currentState = undoStack.pop();
            redoStack.push(currentState);

            // The snapshot is copied into the model, so later edits to the model cannot change the
            // entry still on the stack; the elements themselves are shared.
            List<DrawElement> previousState = undoStack.peek();
            canvasModel.setElements(new ArrayList<>(previousState));
            invalidate();
        }
    }

    /**
     * Puts a copy back on the undo stack so undo can step back over a redone state.
     */
    public void redo() {
        if (!redoStack.isEmpty()) {
            List<DrawElement> nextState = redoStack.pop();
            canvasModel.setElements(new ArrayList<>(nextState));
            // The model and the undo stack get separate copies, so changes to one list cannot
            // reach the other.
            undoStack.push(new ArrayList<>(nextState));
            invalidate();
        }
    }

    /**
     * Any new commit empties the redo stack, so redo only works straight after undo calls.
     */
    private void saveState() {
        List<DrawElement> currentState = new ArrayList<>(canvasModel.getElements());
        undoStack.push(currentState);
        redoStack.clear();
    }

    /**
     * Empties the model's list in place and wipes both stacks, so a clear cannot be undone, and
     * nothing is reported to the listener.
     */
    public void clear() {
        canvasModel.getElements().clear();
        undoStack.clear();
        redoStack.clear();
        invalidate();
    }

    /**
     * Does not touch either stack, so the next undo goes back to the snapshot on top, which still
     * has the removed element in it.
     */
    public void removeLastElement() {
        List<DrawElement> elements = canvasModel.getElements();
        if (elements != null && !elements.isEmpty()) {
            List<DrawElement> newElements = new ArrayList<>(elements);
            newElements.remove(newElements.size() - 1);

            canvasModel.setElements(new ArrayList<>(newElements));
            invalidate();
        }
    }

    /**
     * Replaces both the model and the transform reference and resets history; when loadFromFile
     * returns null the current board is kept as it is.
     */
    public void loadFromFile(String filePath) {
        CanvasSynchModel model = CanvasSynchModel.loadFromFile(filePath);
        if (model != null) {
            canvasModel = model;
            currentTransform = model.getCurrentTransform();
            undoStack.clear();
            redoStack.clear();
            invalidate();
        }
    }

    public void saveToFile(String filePath) {
        canvasModel.saveToFile(filePath);
    }

    /**
     * View size in pixels, which is {0, 0} before the first layout pass.
     */
    public int[] getCanvasSize() {
        return new int[] { getWidth(), getHeight() };
    }

    public GridStyle getGridStyle() {
        return gridStyle;
    }

    public void setGridStyle(GridStyle gridStyle) {
        this.gridStyle = gridStyle;
        invalidate();
    }

    public void setCurrentColor(String color) {
        this.currentColor = color;
    }

    public void setCurrentShapeColor(String color) {
        this.currentShapeColor = color;
    }

    public void setCurrentTextColor(String color) {
        this.currentTextColor = color;
    }

    public void setCurrentTool(DrawToolType tool) {
        this.currentTool = tool;
    }

    public void setCurrentLineWidth(float lineWidth) {
        this.currentLineWidth = lineWidth;
    }

    public void setCurrentOpacity(float opacity) {
        this.currentOpacity = opacity;
    }

    /**
     * Each paint's stored alpha is set again after setColor, which would otherwise replace it with
     * the colour's own alpha.
     */
    public void setGridColor(int color) {
        this.gridColor = color;
        gridPaint.setColor(color);
        gridPaint.setAlpha(gridDotAlpha);
        gridLinePaint.setColor(color);
        gridLinePaint.setAlpha(gridLineAlpha);
        invalidate();
    }

    public void setShowGrid(boolean show) {
        this.showGrid = show;
        invalidate();
    }

    public void toggleGrid() {
        this.showGrid = !this.showGrid;
        invalidate();
    }

    public void clearUndoStack() {
        undoStack.clear();
        redoStack.clear();
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public float getGridSpacing() {
        return gridSpacing;
    }

    /**
     * Spacing must be positive: a negative value means the grid loops never reach their end.
     */
    public void setGridSpacing(float gridSpacing) {
        this.gridSpacing = gridSpacing;
        invalidate();
    }

    public String getCurrentColor() {
        return currentColor;
    }

    public String getCurrentShapeColor() {
        return currentShapeColor;
    }

    public String getCurrentTextColor() {
        return currentTextColor;
    }

    public void setWhiteboardAction(WhiteboardAction whiteboardAction) {
        this.whiteboardAction = whiteboardAction;
    }

    /**
     * Only the view's reference changes; the model keeps its own transform, touches then change
     * the object passed in, and nothing is redrawn until something calls invalidate.
     */
    public void setCurrentTransform(CanvasTransform currentTransform) {
        this.currentTransform = currentTransform;
    }

    public void setGridDotSize(float size) {
        this.gridDotSize = size;
        invalidate();
    }

    /**
     * The alpha is 0–255 and is kept in the field so setGridColor can apply it again after
     * changing the colour.
     */
    public void setGridLineAlpha(int alpha) {
        this.gridLineAlpha = alpha;
        gridLinePaint.setAlpha(alpha);
        invalidate();
    }

    public void setGridDotAlpha(int alpha) {
        this.gridDotAlpha = alpha;
        gridPaint.setAlpha(alpha);
        invalidate();
    }

    public CanvasSynchModel getCanvasModel() {
        return canvasModel;
    }

    public CanvasTransform getCurrentTransform() {
        return currentTransform;
    }

    /**
     * Returns a shallow copy, so changing the list does not change the board, but the elements are
     * the same objects.
     */
    public List<DrawElement> getSnapshot() {
        if (canvasModel != null) {
            return new ArrayList<>(canvasModel.getElements());
        }
        return new ArrayList<>();
    }

    /**
     * clear empties history first, so the restored board starts with empty stacks and its first
     * commit pushes it as the undo baseline; a null snapshot throws in the ArrayList copy.
     */
    public void restoreSnapshot(List<DrawElement> snapshot) {
        clear();
        canvasModel.setElements(new ArrayList<>(snapshot));
        invalidate();
    }
}
