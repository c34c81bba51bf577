package app.common;

import android.content.Context;
import android.net.Uri;

import com.fenvirel.base.VideoHomeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App folders (created on demand under the app's external files dir, else its internal one) and
 * copying picked content (a content: or file: Uri) into a file.
 */
public abstract class FileCopier {

    /** The absolute path of the folder (created when missing), or "" when it cannot be made. */
    public static String resolveDir(String relativePath) {
        Context context = VideoHomeApplication.getInstance();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, relativePath);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    public static boolean copyUriToFile(Context context, Uri uri, File target) {
        if (uri == null || target == null) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyToFile(Context context, Uri uri, File target) {
        return copyUriToFile(context, uri, target);
    }
}
