package com.fenvirel.utils;

import java.util.Collection;

import app.util2.StringUtils;

/**
 * Empty checks and lenient number parsing (CommonUtils) under the name some files use.
 */
public abstract class CheckUtils extends StringUtils {

    public static boolean isEmpty(Collection col) {
        return isEmptyCollection(col);
    }

    public static boolean isNotEmpty(Collection col) {
        return isNotEmptyCollection(col);
    }

    public static long toLong(Object value, long defaultValue) {
        return parseLongObjectOr(value, defaultValue);
    }

    public static long getLongOrDefault(Object value, long defaultValue) {
        return parseLongObjectOr(value, defaultValue);
    }
}
