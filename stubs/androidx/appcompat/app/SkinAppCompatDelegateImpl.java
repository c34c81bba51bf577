/*
 * Stand-in for Android-skin-support's SkinAppCompatDelegateImpl: gives each activity its one plain
 * AppCompat delegate (kept per activity, as the library does; the stand-in skin repaints nothing).
 */
package androidx.appcompat.app;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public final class SkinAppCompatDelegateImpl {

    private static final Map<Activity, AppCompatDelegate> delegates = new WeakHashMap<>();

    private SkinAppCompatDelegateImpl() {
    }

    public static synchronized AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate delegate = delegates.get(activity);
        if (delegate == null) {
            delegate = AppCompatDelegate.create(activity, callback);
            delegates.put(activity, delegate);
        }
        return delegate;
    }
}
