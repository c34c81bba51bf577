/*
 * Gathers static helpers for decoding, scaling, rotating and masking bitmaps, converting between
 * dp and px, showing toasts and the soft keyboard, and scheduling work through one shared
 * TaskExecutor. A file or content Uri is decoded in decodeBitmapFile: a bounds-only pass feeds
 * calculateInSampleSize and computeSampleRatio, then a full decode, a fit-to-bound scale in
 * scaleBitmapFit, and an EXIF turn from getExifRotation or getUriRotation. The static fields
 * handler and mainThread are set only by init(). Until init runs, every scheduling helper and
 * every toast helper does nothing, and isMainThread returns false. Helpers given no Context fall
 * back to VideoHomeApplication.getInstance().
 */
package app.util2;

import app.util2.DebugLogger;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import app.cache.ImageCacheManager;

import com.fenvirel.base.VideoHomeApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Declared abstract and holding only static members, so it is used through the class name and
 * never instantiated.
 */
public abstract class BitmapUtil {
    /**
     * Divides by the display density taken from the application instance. At density 3.0, 90px
     * gives 30dp. Zero or negative input is returned unchanged, and so is any input when no
     * application instance exists.
     */
    public static float pxToDp(float px) {
        Context context = VideoHomeApplication.getInstance();
        if (context == null) {
            Logger.error("context is null for rp");
            return px;
        }
        return px > 0 ? (px / context.getResources().getDisplayMetrics().density) : px;
    }

    /**
     * A null context falls back to the application instance, so this differs from pxToDp only when
     * a caller passes its own Context.
     */
    public static float pxToDpWithContext(Context context, float px) {
        if (context == null) {
            context = VideoHomeApplication.getInstance();
        }
        if (context == null) {
            Logger.error("context is null for rp");
            return px;
        }
        return px > 0 ? (px / context.getResources().getDisplayMetrics().density) : px;
    }

    /**
     * Resolves the Uri to a filesystem path first. A content Uri with no DATA row yields a null
     * path, and getExifRotation then returns 0.
     */
    public static int getUriRotation(Uri uri) {
        String path = BitmapUtil.getFilePathFromUri(VideoHomeApplication.getInstance(), uri);
        return BitmapUtil.getExifRotation(path);
    }

    /**
     * EXIF is read only when the path ends in .jpg or .jpeg written all in lower or all in upper
     * case, so a mixed-case ending such as .Jpg returns 0. Orientations other than the three plain
     * rotations, such as mirrored ones, also return 0, as does an IOException after its stack
     * trace is printed.
     */
    public static int getExifRotation(String path) {
        int ret = 0;
        try {
            if (StringUtils.isNotEmptyText(path) && (path.endsWith(".jpeg") || path.endsWith(".JPEG")
                    || path.endsWith(".jpg") || path.endsWith(".JPG"))) {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        ret = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        ret = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        ret = 270;
                        break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Stays null until init() runs. Until then runOnWorker, postToMain, postToMainDelayed,
     * removeMainCallbacks and runOnSerial silently drop their Runnable.
     */
    private static TaskExecutor handler;
    /**
     * Holds the thread that called init(), weakly, so isMainThread can compare against it without
     * keeping that thread alive.
     */
    private static WeakReference mainThread;

    public static int dpToPx(int dp) {
        return dpToPxWithContext(VideoHomeApplication.getInstance(), dp);
    }

    /**
     * Adding 0.5 before the int cast rounds half up. At density 2.75, 25dp becomes 68.75 + 0.5 =
     * 69.25, which gives 69. Zero and negative dp are returned unscaled.
     */
    public static int dpToPxWithContext(Context context, int dp) {
        if (context == null) {
            context = VideoHomeApplication.getInstance();
        }
        if (context == null) {
            Logger.error("context is null for rp");
            return dp;
        }
        if (dp > 0)
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        else
            return dp;
    }

    /**
     * Every toast helper below goes through here, so a toast asked for before init() is never
     * shown.
     */
    public static void runOnWorker(Runnable r) {
        if (handler != null) {
            handler.runOnWorker(r);
        }
    }

    /**
     * Writes at JPEG quality 90 and returns true once compress and flush finish without throwing.
     * The stream is closed in finally on both the success and the failure path.
     */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static void setRoundBackground(View view, int color, float radius) {
        setRoundBackgroundWithStroke(view, color, 0, 0, radius);
    }

    /**
     * strokeWidth is in dp and is turned into px here, while radius is passed to the drawable as
     * px without conversion. A strokeColor of 0 draws no stroke at all, so the width matters only
     * when a colour is given.
     */
    public static void setRoundBackgroundWithStroke(View view, int color, int strokeColor, int strokeWidth, float radius) {
        if (view == null) return;
        // A width of 0 becomes 1dp, so a visible stroke is drawn whenever a non-zero strokeColor
        // is passed.
        if (strokeWidth == 0) {
            strokeWidth = 1;
        }
        int strokeWidthPx = BitmapUtil.dpToPx(strokeWidth);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);
        if (strokeColor != 0) {
            gradientDrawable.setStroke(strokeWidthPx, strokeColor);
        }
        view.setBackground(gradientDrawable);
    }

    /**
     * Any exception, including the NullPointerException from a null view, is logged and swallowed
     * rather than thrown to the caller.
     */
    public static void showKeyboard(EditText view) {
        try {
            view.requestFocusFromTouch();
            InputMethodManager lManager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            lManager.showSoftInput(view, 0);
        } catch (Exception e) {
            Logger.errorWithException(e, "Failed to show soft keyboard");
        }
    }

    public static void showToastResId(final int resId) {
        showToastResIdWithDuration(resId, Toast.LENGTH_SHORT);
    }

    /**
     * The toast runs through runOnWorker, so it shows only after init() has set handler.
     */
    public static void showToastResIdWithDuration(final int resId, final int duration) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showResToast(resId, duration);
            }
        });
    }

    /**
     * Defaults to Toast.LENGTH_LONG, unlike showToastResId, which defaults to LENGTH_SHORT.
     */
    public static void showToast(final String toast) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showTextToast(toast, Toast.LENGTH_LONG);
            }
        });
    }

    public static void showToastWithDuration(final String toast, final int duration){
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showTextToast(toast, duration);
            }
        });
    }

    /**
     * Empty text returns null. The text is drawn in white on a transparent background at 25dp,
     * centred by a StaticLayout that wraps at the bitmap width.
     */
    public static Bitmap createTextBitmap(String textIn) {
        if (StringUtils.isEmptyText(textIn)) {
            return null;
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(BitmapUtil.dpToPx(25));
        textPaint.setColor(Color.WHITE);
        // Each newline adds a 28dp line plus a 2dp gap. Two newlines give lines = 2 and a height
        // of 3*28 + 2*2 = 88dp before conversion to px.
        int lines = StringUtils.countOccurrences(textIn, "\n");
        int height = (dpToPx((lines + 1) * 28 + lines * 2));
        // Measures the whole string in one run, newlines included, and the float is cut to an int
        // when the bitmap is created.
        float width = textPaint.measureText(textIn);

        Bitmap bitmapOut = Bitmap.createBitmap((int) width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapOut);
        canvas.drawBitmap(bitmapOut, 0, 0, null);
        StaticLayout staticLayout = new StaticLayout(textIn, textPaint, bitmapOut.getWidth(), Layout.Alignment.ALIGN_CENTER,
                1.0f, 0.0f, false);
        staticLayout.draw(canvas);
        return bitmapOut;
    }

    /**
     * The output is a square with side equal to the shorter source side plus twice the margin,
     * filled opaque white. The top-left square of the source is copied, not a centred one. A
     * 100x80 bitmap with margin 10 gives a 100x100 output, with source 0..80 drawn at 10..90.
     */
    public static Bitmap addMargin(Bitmap bitmap, int margin) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight()) + 2 * margin;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(255, 255, 255, 255);

        int nSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final Rect src = new Rect(0, 0, nSize, nSize);
        final Rect dst = new Rect(margin, margin, nSize + margin, nSize + margin);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Encodes at quality 80 into memory. Null input returns null.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos.toByteArray();
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        //create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // keep the original scale
        matrix.postScale(1, 1);
        // rotate the Bitmap
        matrix.postRotate(degrees);

        // create a new bitmap from the original using the matrix to modify it
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Expects options.outWidth and options.outHeight to be filled already, as after an
     * inJustDecodeBounds decode. It fits the longer side to reqSize keeping the aspect ratio,
     * using integer division. For 4000x3000 with reqSize 1000, the target is 1000x750, both ratios
     * are 4, and computeSampleRatio returns 2.
     */
    public static void calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;
        if (height > reqSize || width > reqSize) {
            int resultWidth, resultHeight;

            if (height > width) {
                resultHeight = reqSize;
                resultWidth = width * resultHeight / height;
            }
            else {
                resultWidth = reqSize;
                resultHeight = height * resultWidth / width;
            }

            sampleSize = computeSampleRatio(width, height, resultWidth, resultHeight);
        }
        // An image already within reqSize on both sides keeps sampleSize 1, so it is decoded at
        // full size.
        options.inSampleSize = sampleSize;
    }

    /**
     * The circle's bounding square is inset by border and has side size + 2. A corner radius of
     * size is larger than half of that side, so the rounded rect draws as a full circle. backColor
     * fills it, and the SRC_IN mode set next keeps later pixels only where that circle already is.
     */
    public static Bitmap createGroupAvatar(Bitmap[] bitmaps, int size, int borderColor, int backColor) {

        // Integer division: size 186 gives a border of 4, while size 40 gives 0 and falls back to
        // 2dp.
        int border = size * 4 / 186;
        if (border <= 0) {
            border = dpToPx(2);
        }
        int sizeBitmap = size + (border + 1) * 2;

        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(sizeBitmap, sizeBitmap, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.errorWithException(e, "circleBitmap  error");
            return null;
        }

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect1 = new Rect(border, border, sizeBitmap - border, sizeBitmap - border);
        RectF rectF = new RectF(rect1);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(backColor);
        canvas.drawRoundRect(rectF, size, size, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // At most the first four bitmaps are drawn, each in a cell of side size/2. Index i lands
        // in column i%2 and row i/2, so i = 3 sits at border+newSize..border+2*newSize on both
        // axes. Null entries and missing cells keep showing backColor.
        int size1 = bitmaps.length <= 4 ? bitmaps.length : 4;
        int newSize = size / 2;
        for (int i = 0; i < size1; i++) {
            if (bitmaps[i] != null) {
                final Rect src = new Rect(0, 0, bitmaps[i].getWidth(), bitmaps[i].getHeight());
                RectF rectF1 = new RectF(border + (i % 2) * newSize, border + (i / 2) * newSize, border + (i % 2 + 1) * newSize, border + (i / 2 + 1) * newSize);
                canvas.drawBitmap(bitmaps[i], src, rectF1, paint);
            }
        }
        Paint paint1 = new Paint();
        paint1.setStrokeWidth(border);//设置边缘宽度
        paint1.setStyle(Paint.Style.STROKE);//空心效果
        paint1.setColor(borderColor);//设置颜色
        paint1.setAntiAlias(true);
        // The stroke is drawn over the same rectF as the mask, so it outlines the circle's edge.
        canvas.drawOval(rectF, paint1);
        return output;
    }

    /**
     * The border is a fixed 2 pixels on each side, giving an output of side r + 4 where r is the
     * shorter source side. The whole source is drawn into the square through a null src rect, so a
     * non-square image is stretched rather than cropped.
     */
    public static Bitmap toCircleWithBorder(Bitmap bmp, int borderColor) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int r = width > height ? height : width;

        int border = 2;
        int sizeBitmap = r + 2 * border;

        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(sizeBitmap, sizeBitmap, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.errorWithException(e, "circleBitmap  error");
            return null;
        }
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect1 = new Rect(border, border, sizeBitmap - border, sizeBitmap - border);
        RectF rectF = new RectF(rect1);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, null, rectF, paint);
        // a border color of -1 draws no border
        if (borderColor != -1) {
            Paint paint1 = new Paint();
            paint1.setStrokeWidth(border);//设置边缘宽度
            paint1.setStyle(Paint.Style.STROKE);//空心效果
            paint1.setColor(borderColor);//设置颜色
            paint1.setAntiAlias(true);
            paint1.setDither(true);//使用图像抖动处理，以增加输出颜色的质量。

            canvas.drawOval(rectF, paint1);
        }
        return output;
    }

    /**
     * A non-square input is scaled, not cropped, to r x r with r the shorter side: a 200x100
     * bitmap becomes 100x100 and its content is squeezed horizontally.
     */
    public static Bitmap toCircleBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int r = 0;
        if (width > height)
            r = height;
        else
            r = width;

        Bitmap bitmap1;
        if (width != height)
            bitmap1 = Bitmap.createScaledBitmap(bmp, r, r, true);
        else
            bitmap1 = bmp;

        Bitmap output = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect1 = new Rect(0, 0, r, r);
        RectF rectF = new RectF(rect1);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap1, null, rectF, paint);
        return output;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int targetW, int targetH) {
        return scaleBitmapFit(bitmap, targetW, targetH, false);
    }

    /**
     * Input that already fits both bounds is returned as is, with makeEven not applied. Otherwise
     * the width is fitted first and then the height. Fitting 1000x800 into 500x300 gives 500x400
     * after the first step, then 375x300.
     */
    public static Bitmap scaleBitmapFit(Bitmap bitmap, int targetW, int targetH, boolean makeEven) {
        if (bitmap.getWidth() <= targetW && bitmap.getHeight() <= targetH) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (bitmap.getWidth() > targetW) {
            w = targetW;
            h = (int) (bitmap.getHeight() * (w + 0.0) / bitmap.getWidth());
        }
        if (h > targetH) {
            w = (int) (w * (targetH + 0.0) / h);
            h = targetH;
        }
        // Odd sizes are rounded up, so the result can exceed a target by one pixel.
        if (makeEven) {
            if (w % 2 == 1) {
                w++;
            }
            if (h % 2 == 1) {
                h++;
            }
        }
        Bitmap dangerouslyScaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // The input is recycled after scaling, so callers must use only the returned bitmap when
        // scaling took place.
        bitmap.recycle();
        return dangerouslyScaledBitmap;
    }

    /**
     * Finds the largest power of two no greater than the smaller of the two ratios and returns
     * half of it, or 1. A ratio of 4 gives n = 4 and returns 2. A ratio of 3 gives n = 2 and
     * returns 1. So whenever n is above 1, the decoded image stays at least twice the target on
     * the tighter side, and scaleBitmapFit shrinks it the rest of the way.
     */
    private static int computeSampleRatio(int srcWidth, int srcHeight,
                                          int dstWidth, int dstHeight) {
        double wr = srcWidth / (double)dstWidth;
        double hr = srcHeight / (double)dstHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;

        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int)((n > 1) ? (n / 2) : n);
    }

    /**
     * Always passes loadLandscape false through loadBitmapScaled, so landscape images get the
     * reduced bound.
     */
    public static Bitmap loadBitmap(String file, int maxDim) {
        return BitmapUtil.loadBitmapScaled(file, maxDim, false);
    }

    public static Bitmap loadBitmapScaled(String file, int maxDim, boolean makeEven) {
        return decodeBitmapFile(file, maxDim, false, makeEven);
    }

    /**
     * A path containing "://" is opened through the ContentResolver, and anything else as a plain
     * file. The stream is opened twice because the bounds-only pass consumes the first one.
     */
    public static Bitmap decodeBitmapFile(String file, int maxDim, boolean loadLandscape,
                                   boolean makeEven) {
        if (StringUtils.isEmptyText(file)) {
            return null;
        }
        boolean uri = file.contains("://");

        try {
            InputStream is = uri
                    ? VideoHomeApplication.getInstance().getContentResolver().openInputStream(Uri.parse(file))
                    : new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeStream(is, new Rect(), options);
            } finally {
                is.close();
            }

            int origHeight = options.outHeight;
            int origWidth = options.outWidth;
            // landscape images get a smaller bound unless requested otherwise
            if (!loadLandscape && origWidth > origHeight) {
                maxDim = (int) (maxDim * 0.75);
            }

            // A maxDim of zero or less skips subsampling, so the image is decoded at full
            // resolution.
            if (maxDim > 0) {
                calculateInSampleSize(options, maxDim);
            }
            options.inJustDecodeBounds = false;
            is = uri ? VideoHomeApplication.getInstance().getContentResolver().openInputStream(Uri.parse(file))
                    : new FileInputStream(file);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
            Bitmap bitmapOriginal = bitmap;

            if (bitmapOriginal == null) {
                return null;
            }
            // After subsampling the bitmap can still exceed maxDim, as in the 4000 to 2000
            // example, so it is scaled down here. Rotation runs only after this, so a 90 or 270
            // degree turn swaps which side was bounded.
            if (makeEven && (bitmap.getWidth() % 2 == 1 || bitmap.getHeight() % 2 == 1)
                    || maxDim > 0 && (bitmap.getWidth() > maxDim || bitmap.getHeight() > maxDim)) {
                int target = maxDim > 0 ? maxDim : Integer.MAX_VALUE;
                bitmap = BitmapUtil.scaleBitmapFit(bitmap, target, target, makeEven);
            }
            int rotate = 0;
            if (uri) {
                rotate = getUriRotation(Uri.parse(file));
            } else {
                rotate = getExifRotation(file);
            }
            Bitmap rotateBitmap = bitmap;
            // The rotated copy replaces the scaled bitmap, which is then recycled, so only one
            // bitmap is returned to the caller.
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
            }
            return rotateBitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Logger.errorWithException(e, "out of memory path %s maxSize %s %s", file, maxDim, e);
            ImageCacheManager.instance.clearCache();
        }
        return null;
    }

    /**
     * The source is left unchanged and the blurred pixels go into a mutable copy.
     * ScriptIntrinsicBlur.setRadius accepts only values above 0 and at most 25. Each call creates
     * and destroys its own RenderScript context and allocations, so nothing carries over between
     * calls.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        Bitmap dstBitmap = bitmap.copy(bitmap.getConfig(), true);
        final RenderScript renderScript = RenderScript.create(VideoHomeApplication.getInstance());

        Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setRadius(radius);
        blurScript.setInput(input);
        blurScript.forEach(output);
        output.copyTo(dstBitmap);
        input.destroy();
        output.destroy();
        blurScript.destroy();
        renderScript.destroy();
        return dstBitmap;
    }

    /**
     * color is a colour resource id resolved through the context, not a colour value. The bounds
     * form a square of side radius*2 px.
     */
    public static Drawable createCircleDrawable(Context context, int radius, int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(context.getResources().getColor(color));
        shapeDrawable.setBounds(0, 0, radius * 2, radius * 2);
        return shapeDrawable;
    }

    /**
     * Null input returns null. The mask is a rounded square of side equal to the shorter bitmap
     * side, with radius in px.
     */
    public static Bitmap cropRoundedSquare(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        int nSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(nSize, nSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // Offsets centre the crop window: a 300x200 bitmap gives nSize 200, x = 50 and y = 0.
        int x = (bitmap.getWidth() - nSize) / 2;
        int y = (bitmap.getHeight() - nSize) / 2;
        final Rect rect = new Rect(0, 0, nSize, nSize);
        RectF rectF = new RectF(rect);
        Bitmap bitmapLast = Bitmap.createBitmap(bitmap, x, y, x + nSize, y + nSize);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this fill matters, because SRC_IN then keeps the bitmap's own colours
        // wherever the mask was drawn.
        paint.setColor(Color.RED);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapLast, rect, rect, paint);
        return output;
    }

    /**
     * Copies the rows from {@code top} to the bottom of the bitmap into a new bitmap
     * of the same size; the rows above {@code top} stay transparent.
     * @param bitmap
     * @param top
     * @return
     */
    public static Bitmap getPartBitmap(Bitmap bitmap, int top) {
        if (bitmap == null) {
            return null;
        }
        DebugLogger.debug("sloth...getPartHeightBitmap top: %s", top);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Source and destination rects match, so copied rows keep their positions. A top of 0
        // copies the whole image, and a top at or past the height copies nothing.
        Rect rectDst = new Rect(0, top, bitmap.getWidth(), bitmap.getHeight());
        Rect rectSource = new Rect(0, top, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, rectSource, rectDst, null);
        return output;
    }

    /**
     * A Uri with no scheme or the file scheme returns its path directly. A content Uri reads the
     * DATA column of the first row and closes the cursor. A missing row, a missing column or any
     * other scheme returns null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            return uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
            return data;
        }
        return data;
    }

    /**
     * Same mask-then-SRC_IN steps as cropRoundedSquare, but over the full input size with no crop.
     * Null input returns null.
     */
    public static Bitmap toRoundedCorners(Bitmap input, float radius) {
        if (input == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);
        return output;
    }

    /**
     * Resolved against the application instance, so it needs no Activity but fails if that
     * instance is missing.
     */
    public static String getStringRes(int resId) {
        return VideoHomeApplication.getInstance().getString(resId);
    }

    /**
     * Returns the gap between the display height and the bottom of the visible window frame. A
     * display 2000px tall with the visible frame ending at 1200 gives 800. screenHeight is only
     * logged, and a null activity gives 0.
     */
    public static int getKeyboardHeight(Activity activity) {
        if(activity == null) {
            return 0;
        }
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();

        Point point = new Point();
        activity.getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        DebugLogger.debug("sloth screenHeight: %d  point.y: %d r.bottom: %d    p.y - r.bottom: %d",
                screenHeight, point.y, r.bottom, point.y - r.bottom);
        return point.y - r.bottom;

    }

    /**
     * Hides the keyboard through the currently focused view's window token, and does nothing when
     * no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Whichever thread calls this is the one isMainThread later treats as main. Calling it again
     * replaces both the executor and that recorded thread.
     */
    public static void init() {
        handler = new TaskExecutor();
        mainThread = new WeakReference(Thread.currentThread());
    }

    /**
     * Returns false before init() and once the recorded thread has been collected.
     */
    public static boolean isMainThread() {
        if (mainThread == null || mainThread.get() != Thread.currentThread()) {
            return false;
        }
        return true;
    }

    /**
     * Dropped silently when init() has not run.
     */
    public static void postToMain(Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    public static void postToMainDelayed(Runnable r, long delay) {
        if (handler != null) {
            handler.postDelayed(r, delay);
        }
    }

    /**
     * Can remove only Runnables posted through this same handler, and does nothing before init().
     */
    public static void removeMainCallbacks(Runnable r) {
        if (handler != null) {
            handler.removeCallbacks(r);
        }
    }

    /**
     * Hands the Runnable to the executor's runOnSerial, or drops it silently before init().
     */
    public static void runOnSerial(Runnable r) {
        if (handler != null) {
            handler.runOnSerial(r);
        }
    }
}
