package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps from resources, and ImageCompressor's work: decode an image no larger than needed,
 * turn it upright (EXIF), scale it into the bounds and write it in the format/quality given.
 */
public abstract class DrawableUtil {

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Writes the compressed image to destinationDirectory under the source's file name and returns
     * that file (null when the image cannot be read).
     */
    public static File compressImageFile(Context context, Uri imageUri, float maxWidth, float maxHeight,
                                         Bitmap.CompressFormat format, int quality, String destinationDirectory) {
        String path = imageUri.getPath();
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int rotation = BitmapUtil.getExifRotation(path);
        if (rotation != 0) {
            bitmap = BitmapUtil.rotateBitmap(bitmap, rotation);
        }
        float ratio = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        if (ratio < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        File dir = new File(destinationDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, new File(path).getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(format, quality, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
