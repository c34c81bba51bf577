/*
 * Keeps string settings in one private shared-preferences file of the application, and offers
 * small file helpers for existence checks, writes, copies and bitmap saving. It can also save an
 * image into the public Pictures folder under a name built from an MD5 hash. Every preference is
 * written as a string, and getInt parses that string form. Most file helpers report failure by
 * returning false or -1; createFile lets exceptions propagate instead.
 */
package app.util2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenvirel.base.VideoHomeApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * App preferences (one shared preferences file) and the small file helpers used with them.
 */
public abstract class PrefsStore {

    private static final String PREFS_NAME = "video_home_prefs";

    /**
     * Looked up on each call from the application instance. The platform keeps one object per file
     * name, so every caller shares the same values.
     */
    private static SharedPreferences prefs() {
        return VideoHomeApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as "", not null.
        return prefs().getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read made right
        // after this sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        // Ints are kept as text, so the stored string, or null when absent, goes to
        // CommonUtils.parseIntOr together with the default.
        return CommonUtils.parseIntOr(prefs().getString(key, null), defaultValue);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isValidFile(File file) {
        // A file counts as valid only when it is a regular file with at least one byte.
        return file != null && file.isFile() && file.length() > 0;
    }

    public static void deleteIfExists(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates missing parent folders and an empty file. An existing file is returned untouched,
     * and any failure propagates to the caller.
     */
    public static File createFile(File dir, String name) throws Exception {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /** Returns false where the file could not be written. */
    public static boolean writeBytes(File file, byte[] bytes) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Overwrites any existing content rather than appending to it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        try (InputStream in = new FileInputStream(srcPath)) {
            return copyStream(in, new File(dstPath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyToCache(String srcPath, String cachePath) {
        File dst = new File(cachePath);
        // A non-empty file already at the destination counts as done, so the source is not read
        // again.
        if (dst.exists() && dst.length() > 0) {
            return true;
        }
        return copyFile(srcPath, cachePath);
    }

    public static boolean copyRawResource(Context context, int resId, String outPath) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return copyStream(in, new File(outPath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The caller owns and closes in, and dst is overwritten. Read or write errors propagate so
     * that the public callers can turn them into false.
     */
    private static boolean copyStream(InputStream in, File dst) throws Exception {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when the bitmap cannot be encoded in the given format.
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a local image into the gallery (Pictures). 0 saved, 1 already there, -1 failed.
     */
    public static int saveImage(String path) {
        try {
            File src = new File(path);
            if (!isValidFile(src)) {
                return -1;
            }
            // The name depends only on the source path: the MD5 of the path plus .gif when the
            // path ends in .gif, and .jpg otherwise.
            String name = nameFromUrl(path) + (path.toLowerCase().endsWith(".gif") ? ".gif" : ".jpg");
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File dst = new File(dir, name);
            // Saving the same path a second time finds this file and returns 1 without copying.
            if (dst.exists()) {
                return 1;
            }
            if (!copyFile(path, dst.getAbsolutePath())) {
                return -1;
            }
            ContentValues values = new ContentValues();
            // Inserting the copy into the media store's image table lists it with the device's
            // images.
            values.put(MediaStore.Images.Media.DATA, dst.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".gif") ? "image/gif" : "image/jpeg");
            VideoHomeApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A file name for a remote url: the MD5 hex of the url.
     */
    public static String nameFromUrl(String url) {
        try {
            // A 16-byte digest gives a 32-character lowercase hex name.
            return toMd5Hex(MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")));
        } catch (Exception e) {
            // The fallback is the url's decimal hash code, which can carry a minus sign.
            return String.valueOf(url.hashCode());
        }
    }

    public static String toMd5Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension: byte -1 becomes 255 and prints as "ff", and
            // 10 prints as "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
