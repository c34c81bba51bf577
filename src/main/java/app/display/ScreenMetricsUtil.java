/*
 * Copies the current display metrics from the context's resources into the static fields of
 * ScreenDensityConfig. These are density, dpi, and width and height in pixels, plus width and
 * height converted to dp through ScreenDensityConfig.pxToDp.
 */
package app.display;

import android.content.Context;
import android.util.DisplayMetrics;

import app.screen.ScreenDensityConfig;

/**
 * 屏幕参数获取工具类
 */
public abstract class ScreenMetricsUtil {
    public static void applyDisplayMetrics(final Context context) {
        // A null context returns at once, so the fields keep whatever values they held before.
        if (context == null) {
            return;
        }
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        //屏幕密度（0.75 / 1.0 / 1.5）
        ScreenDensityConfig.density = dm.density;
        //屏幕密度dpi（120 / 160 / 240）
        ScreenDensityConfig.densityDpi = dm.densityDpi;
        //屏幕宽（px）
        ScreenDensityConfig.widthPixels = dm.widthPixels;
        //屏幕高（px）
        ScreenDensityConfig.heightPixels = dm.heightPixels;
        //屏幕宽（dp）
        ScreenDensityConfig.widthDp = ScreenDensityConfig.pxToDp(context, dm.widthPixels);
        //屏幕高（dp）
        ScreenDensityConfig.heightDp = ScreenDensityConfig.pxToDp(context, dm.heightPixels);
    }


}
