/*
 * Copies a collection's elements into a new fastjson JSONArray, and a null collection yields an
 * empty array.
 */
package app.util2;

import com.alibaba.fastjson.JSONArray;

import java.util.Collection;

/**
 * JSON helpers (fastjson).
 */
public abstract class JsonUtils {

    public static JSONArray toJsonArray(Collection items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            array.addAll(items);
        }
        return array;
    }
}
