package waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Strip of vertical bars standing for an audio waveform, under the music clip cutter.
 */
public class WaveformView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float gap;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 2 * density;
        gap = 2 * density;
        paint.setColor(0xFFBBBBBB);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        int i = 0;
        for (float x = 0; x < getWidth(); x += barWidth + gap, i++) {
            // A fixed mix of two periods gives an uneven but repeatable outline.
            double level = 0.35 + 0.35 * Math.abs(Math.sin(i * 0.37)) + 0.3 * Math.abs(Math.sin(i * 1.91));
            float half = (float) (mid * Math.min(1.0, level));
            canvas.drawRect(x, mid - half, x + barWidth, mid + half, paint);
        }
    }
}
