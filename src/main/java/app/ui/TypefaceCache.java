/*
 * Loads fonts from the assets "fonts" folder and caches each Typeface by file name. The lookup and
 * the load happen under the cache lock, so a name that succeeds is loaded once. A failed load
 * returns null and is not cached, so it is tried again on the next call.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public abstract class TypefaceCache {
    private static final SimpleArrayMap cache = new SimpleArrayMap();

    public static Typeface getTypeface(Context context, String str) {
        Typeface typeface;
        synchronized (cache) {
            if (cache.containsKey(str)) {
                return (Typeface) cache.get(str);
            }
            try {
                // For example, "Roboto.ttf" is read from "fonts/Roboto.ttf".
                typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", str));
                cache.put(str, typeface);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return typeface;
    }
}
