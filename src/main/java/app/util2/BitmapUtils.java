package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text drawn into a picture (the room chat's "text as image" messages) and saving it as PNG.
 */
public final class BitmapUtils {

    /** Backgrounds a text picture is drawn on, one picked per picture. */
    public static final int[] BACKGROUND_COLORS = {0xFFFFE8A3, 0xFFC9F0D0, 0xFFCFE3FF, 0xFFFFD3D3, 0xFFE6D9FF, 0xFFFFFFFF};

    private BitmapUtils() {
    }

    /**
     * Draws text (with its spans) on a background. Sizes are in dp/sp: the text size, the maximum
     * and minimum width, the minimum height and the paddings left, top, right, bottom.
     */
    public static Bitmap createTextBitmap(Context context, CharSequence text, int backgroundColor, int textColor, int textSizeSp,
                                          int maxWidthDp, int minWidthDp, int minHeightDp,
                                          int paddingLeftDp, int paddingTopDp, int paddingRightDp, int paddingBottomDp) {
        float density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSizeSp * scaled);
        int padL = Math.round(paddingLeftDp * density);
        int padT = Math.round(paddingTopDp * density);
        int padR = Math.round(paddingRightDp * density);
        int padB = Math.round(paddingBottomDp * density);
        int maxTextWidth = Math.max(1, Math.round(maxWidthDp * density) - padL - padR);
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        int layoutWidth = Math.max(1, Math.min(textWidth, maxTextWidth));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth).build();
        int width = Math.max(Math.round(minWidthDp * density), layoutWidth + padL + padR);
        int height = Math.max(Math.round(minHeightDp * density), layout.getHeight() + padT + padB);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        canvas.translate(padL, padT + Math.max(0, (height - padT - padB - layout.getHeight()) / 2f));
        layout.draw(canvas);
        return bitmap;
    }

    /** Writes the picture as PNG; false when it cannot be written. */
    public static boolean saveToFile(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
