package com.fenvirel.utils;

/**
 * Main-thread posting (UiUtils) under the name some files use.
 */
public abstract class HandlerUtils extends UiUtils {
}
