package app.util2;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * Picking documents with the system chooser and small file-name / file helpers.
 */
public abstract class FileSelectUtils {

    /** Opens the system picker for any openable file; the result comes to onActivityResult(requestCode). */
    public static void openFileChooser(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    public static String getFileNameFromPath(String path) {
        if (CommonUtils.isEmptyText(path)) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public static String getFileNameNoExtension(String path) {
        String name = getFileNameFromPath(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A local path to an existing file. */
    public static boolean fileExists(String path) {
        return CommonUtils.isNotEmptyText(path) && new File(path).exists();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
