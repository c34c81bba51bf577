package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in an installed app store (market:// link).
 */
public class AppStoreHelper {

    private static final AppStoreHelper INSTANCE = new AppStoreHelper();

    public static AppStoreHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false when no app store can open the package's page.
     */
    public boolean launchAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
