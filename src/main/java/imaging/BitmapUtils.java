package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;

/**
 * Bitmap helpers of the certification screens: decoding a photo (optionally down-sampled) and
 * stamping an overlay image onto a resized copy.
 */
public abstract class BitmapUtils {

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least maxWidth x
     * maxHeight.
     */
    public static Bitmap decodeSampled(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Returns src scaled to width x height with mark drawn at (x, y), rotated by angle degrees
     * around its top-left corner.
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap mark, int width, int height, int x, int y, int angle) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(Bitmap.createScaledBitmap(src, width, height, true), 0, 0, null);
        if (mark != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            matrix.postTranslate(x, y);
            canvas.drawBitmap(mark, matrix, null);
        }
        return out;
    }
}
