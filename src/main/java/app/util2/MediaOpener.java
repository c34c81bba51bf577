/*
 * Opens a local picture or video path in an external viewer by sending a view intent with a
 * matching MIME wildcard.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Opens a saved picture or video in the viewer app the user picks.
 */
public abstract class MediaOpener {

    public static void openPicture(Context context, String path) {
        open(context, path, "image/*");
    }

    public static void openVideo(Context context, String path) {
        open(context, path, "video/*");
    }

    private static void open(Context context, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // UriFileUtils.getFileUri turns the path into the uri that the viewer receives.
        intent.setDataAndType(UriFileUtils.getFileUri(context, new File(path)), type);
        // The read grant lets the viewer open that uri, and the new-task flag allows starting it
        // from a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When no viewer can take the intent, the failure is only logged.
            Logger.warn("no viewer for %s: %s", path, e.getMessage());
        }
    }
}
