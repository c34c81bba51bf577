package com.fenvirel.utils;

import app.util2.ScreenInfo;

/**
 * ScreenInfo under the name some files use.
 */
public abstract class ScreenUtils extends ScreenInfo {
}
