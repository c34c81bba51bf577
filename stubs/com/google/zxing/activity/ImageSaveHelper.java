/*
 * Stand-in for the image QR scanner of the zxing "activity" module the app bundles (not on
 * Maven). Decodes the image file with the served ZXing core and hands the text to the callback.
 */
package com.google.zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public final class ImageSaveHelper {

    public interface SaveCallback {
        void onScanned(Bitmap bitmap, String result);

        void onFailed();
    }

    private ImageSaveHelper() {
    }

    public static void scanImage(String path, SaveCallback callback) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            callback.onFailed();
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
            callback.onScanned(bitmap, result.getText());
        } catch (Exception e) {
            callback.onFailed();
        }
    }
}
