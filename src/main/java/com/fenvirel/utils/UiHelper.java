package com.fenvirel.utils;

/**
 * UiUtils under the name some files use.
 */
public abstract class UiHelper extends UiUtils {
}
