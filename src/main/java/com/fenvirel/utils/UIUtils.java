package com.fenvirel.utils;

/**
 * UiUtils under the name some files use.
 */
public abstract class UIUtils extends UiUtils {
}
