/*
 * Draws the span's drawable centred vertically on the line's text, using the midpoint of the
 * font's ascent and descent instead of the alignment ImageSpan would use.
 */
package actionsheet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 *  解决图片不居中的问题
 */
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Takes the midpoint between ascent and descent around baseline y, then subtracts half the
        // bounds' bottom. For example, y=100, ascent=-30 and descent=8 give (108+70)/2=89. With a
        // bounds bottom of 40, transY is 69.
        int transY = ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
