/*
 * Process-wide bitmap cache keyed by url, paired with a side map holding one int per url. init
 * must run once before either static field is non-null, and both fields then point to the same
 * object.
 */
package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory image cache shared by the image views and loaders: bitmaps by url (bounded by an
 * eighth of the heap), with the size each was decoded for (sample size / width).
 */
public class ImageCacheManager {

    public static ImageCacheManager cache;

    public static ImageCacheManager instance;

    private final LruCache<String, Bitmap> bitmaps;

    /**
     * One int slot per url is shared by the sample-size and width accessors, so storing one
     * overwrites the other; access is guarded by locking on the map itself.
     */
    private final Map<String, Integer> sizes = new HashMap<>();

    private ImageCacheManager(int maxBytes) {
        bitmaps = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes, so the budget limits memory rather than bitmap
                // count.
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // newValue is null on eviction or removal but not when put replaces a bitmap, so a
                // replaced bitmap keeps its recorded size while a dropped one loses it.
                if (newValue == null) {
                    synchronized (sizes) {
                        sizes.remove(key);
                    }
                }
            }
        };
    }

    public static synchronized void init() {
        if (cache == null) {
            // An eighth of the heap limit, capped to fit an int; for example, a 256 MB limit gives
            // a 32 MB budget.
            cache = new ImageCacheManager((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
            instance = cache;
        }
    }

    public Bitmap getBitmap(String url) {
        return url == null ? null : bitmaps.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            bitmaps.put(url, bitmap);
        }
    }

    public void remove(String url) {
        if (url != null) {
            bitmaps.remove(url);
            synchronized (sizes) {
                sizes.remove(url);
            }
        }
    }

    public void clearCache() {
        bitmaps.evictAll();
        synchronized (sizes) {
            sizes.clear();
        }
    }

    public int getSize(String url) {
        synchronized (sizes) {
            Integer size = url == null ? null : sizes.get(url);
            // Unknown or null urls read as 0.
            return size != null ? size : 0;
        }
    }

    public void putSize(String url, int size) {
        if (url != null) {
            synchronized (sizes) {
                sizes.put(url, size);
            }
        }
    }

    public int getSampleSize(String url) {
        return getSize(url);
    }

    public void putSampleSize(String url, int size) {
        putSize(url, size);
    }

    public int getWidth(String url) {
        return getSize(url);
    }

    public void putWidth(String url, int width) {
        putSize(url, width);
    }
}
