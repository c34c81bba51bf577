package app.screen;

import android.content.Context;

/**
 * The display metrics last taken by ScreenMetricsUtil.applyDisplayMetrics.
 */
public abstract class ScreenDensityConfig {

    public static float density;
    public static int densityDpi;
    public static int widthPixels;
    public static int heightPixels;
    public static int widthDp;
    public static int heightDp;

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
