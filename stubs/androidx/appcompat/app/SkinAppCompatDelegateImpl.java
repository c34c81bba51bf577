/*
 * Stand-in for Android-skin-support's SkinAppCompatDelegateImpl: gives the activity the plain
 * AppCompat delegate (the stand-in skin manager repaints nothing).
 */
package androidx.appcompat.app;

import android.app.Activity;

public final class SkinAppCompatDelegateImpl {

    private SkinAppCompatDelegateImpl() {
    }

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        return AppCompatDelegate.create(activity, callback);
    }
}
