package com.cyranor.media;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of one media file as name/value texts ("duration", "video_width", "video_height",
 * "rotate", ...).
 */
public class CainMetadata {

    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public String getString(String key) {
        return values.get(key);
    }

    /** 0 when the key is missing or not a number. */
    public double getDouble(String key) {
        try {
            String value = values.get(key);
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 0 when the key is missing or not a number. */
    public int getInt(String key) {
        try {
            String value = values.get(key);
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
