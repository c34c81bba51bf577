package app.util2;

import com.alibaba.fastjson.JSON;
import com.fenvirel.cache.model.CacheValue;

/**
 * Text values kept across starts (in PrefsStore) with the time they were stored.
 */
public abstract class CacheUtils {

    private static final String PREFIX = "cache_value_";

    public static void putCacheValue(String key, String value) {
        CacheValue cacheValue = new CacheValue();
        cacheValue.value = value;
        cacheValue.time = System.currentTimeMillis();
        PrefsStore.putString(PREFIX + key, JSON.toJSONString(cacheValue));
    }

    /** The stored value, or null when there is none. */
    public static CacheValue getCacheValue(String key) {
        String json = PrefsStore.getString(PREFIX + key);
        if (CommonUtils.isEmptyText(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, CacheValue.class);
        } catch (Exception e) {
            return null;
        }
    }
}
