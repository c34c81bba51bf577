package subtitle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fenvirel.ffmpeg.model.Subtitle;

import app.util2.BitmapUtil;

/**
 * One subtitle box on the subtitle overlay: draws the subtitle's rendered image inside its
 * bounds while active (its time span covers the playing time), with a frame and a close mark at
 * the top-right corner while selected. Moving and scaling write the bounds back to the subtitle.
 */
public class VideoPtpManager {

    private Subtitle subtitle;
    private Bitmap bitmap;
    private boolean active;
    private boolean selected;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint closePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoPtpManager(Subtitle subtitle) {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(BitmapUtil.dpToPx(1));
        closePaint.setColor(Color.RED);
        setSubtitle(subtitle);
    }

    public Subtitle getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(Subtitle subtitle) {
        this.subtitle = subtitle;
        String path = subtitle.getImagePath();
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * A subtitle without bounds yet is placed centred in the lower part of the view, at its
     * image's aspect ratio and at most 80% of the view width.
     */
    public void setViewSize(int width, int height) {
        RectF bounds = subtitle.getBounds();
        if (bounds.width() > 0 && bounds.height() > 0 || width <= 0 || height <= 0) {
            return;
        }
        float w = width * 0.8f;
        float h = bitmap == null || bitmap.getWidth() == 0 ? height / 8f : w * bitmap.getHeight() / bitmap.getWidth();
        if (h > height / 2f) {
            w = w * (height / 2f) / h;
            h = height / 2f;
        }
        float left = (width - w) / 2f;
        float top = height * 0.75f - h / 2f;
        subtitle.setBounds(new RectF(left, top, left + w, top + h));
    }

    public RectF getBounds() {
        return subtitle.getBounds();
    }

    /** The close mark: a square of 20dp around the top-right corner. */
    public RectF getPaddedBounds() {
        RectF bounds = subtitle.getBounds();
        float half = BitmapUtil.dpToPx(10);
        return new RectF(bounds.right - half, bounds.top - half, bounds.right + half, bounds.top + half);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Whether the subtitle shows at this time (ms). */
    public boolean checkActiveAt(long time) {
        return time >= subtitle.getStartTime() && time <= subtitle.getEndTime();
    }

    /** Scales the box about its centre. */
    public void setScale(float scale) {
        RectF bounds = subtitle.getBounds();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float hw = bounds.width() * scale / 2f;
        float hh = bounds.height() * scale / 2f;
        subtitle.setBounds(new RectF(cx - hw, cy - hh, cx + hw, cy + hh));
    }

    public void translate(float dx, float dy) {
        RectF bounds = subtitle.getBounds();
        bounds.offset(dx, dy);
        subtitle.setBounds(bounds);
    }

    public void draw(Canvas canvas) {
        if (!active && !selected) {
            return;
        }
        RectF bounds = subtitle.getBounds();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
        if (selected) {
            canvas.drawRect(bounds, framePaint);
            RectF close = getPaddedBounds();
            canvas.drawCircle(close.centerX(), close.centerY(), close.width() / 2f, closePaint);
        }
    }
}
