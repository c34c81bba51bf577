package com.fenvirel.videoplayer.components.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp/px conversion.
 */
public class DensityUtil {

    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dpValue * metrics.density + 0.5f);
    }
}
