package utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system file chooser; the picked file's Uri comes back in onActivityResult's data.
 */
public abstract class FilePicker {

    public static void openPicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }
}
