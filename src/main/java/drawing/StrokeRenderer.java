package drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Builds the stroke in progress as a smoothed path (quadratic curves through the midpoints of
 * the sampled points) and draws it with the pen paint in the stroke's colour.
 */
public class StrokeRenderer {

    private final Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;
    private TouchPoint last;
    private int color;
    private boolean hasStroke;

    public StrokeRenderer(Context context) {
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /** Canvas that finished strokes are committed to. */
    public void attachCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void startStroke(TouchPoint point, int color) {
        this.color = color;
        path.reset();
        path.moveTo(point.x, point.y);
        // A tap alone still leaves a dot.
        path.lineTo(point.x + 0.1f, point.y + 0.1f);
        last = point;
        hasStroke = true;
    }

    public void moveStroke(TouchPoint point) {
        if (last == null) {
            startStroke(point, color);
            return;
        }
        path.quadTo(last.x, last.y, (last.x + point.x) / 2f, (last.y + point.y) / 2f);
        last = point;
    }

    public void endStroke(TouchPoint point) {
        if (last != null) {
            path.lineTo(point.x, point.y);
        }
        last = null;
    }

    public void draw(Canvas target) {
        if (!hasStroke) {
            return;
        }
        Paint.Style style = paint.getStyle();
        int oldColor = paint.getColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        target.drawPath(path, paint);
        paint.setStyle(style);
        paint.setColor(oldColor);
    }

    /** Drops the stroke in progress once it is committed. */
    public void resetStroke() {
        path.reset();
        last = null;
        hasStroke = false;
    }

    public void clear() {
        resetStroke();
    }
}
