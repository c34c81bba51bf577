package com.fenvirel.utils;

import android.view.View;

import app.util2.BitmapUtil;

/**
 * Main-thread posting, toasts and dp conversion (BitmapUtil) under the names some files use.
 */
public abstract class UiUtils {

    public static void runOnUiThread(Runnable r) {
        BitmapUtil.runOnWorker(r);
    }

    public static void runOnMainThread(Runnable r) {
        BitmapUtil.runOnWorker(r);
    }

    public static void runOnWorker(Runnable r) {
        BitmapUtil.runOnWorker(r);
    }

    public static void post(Runnable r) {
        BitmapUtil.postToMain(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        BitmapUtil.postToMainDelayed(r, delay);
    }

    public static void postToMainDelayed(Runnable r, long delay) {
        BitmapUtil.postToMainDelayed(r, delay);
    }

    public static void runOnMainThreadDelayed(Runnable r, long delay) {
        BitmapUtil.postToMainDelayed(r, delay);
    }

    public static void removeCallbacks(Runnable r) {
        BitmapUtil.removeMainCallbacks(r);
    }

    public static void removeMainCallbacks(Runnable r) {
        BitmapUtil.removeMainCallbacks(r);
    }

    public static int dp(int dp) {
        return BitmapUtil.dpToPx(dp);
    }

    public static int dpToPx(int dp) {
        return BitmapUtil.dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return BitmapUtil.dpToPx(dp);
    }

    public static int dp2px(android.content.Context context, int dp) {
        return BitmapUtil.dpToPxWithContext(context, dp);
    }

    public static int dip2px(android.content.Context context, int dp) {
        return BitmapUtil.dpToPxWithContext(context, dp);
    }

    public static int dipToPx(int dp) {
        return BitmapUtil.dpToPx(dp);
    }

    public static void showToast(String text) {
        BitmapUtil.showToast(text);
    }

    public static void showToast(int resId, int duration) {
        BitmapUtil.showToastResIdWithDuration(resId, duration);
    }

    public static void showToastResId(int resId) {
        BitmapUtil.showToastResId(resId);
    }

    public static void showToastResIdWithDuration(int resId, int duration) {
        BitmapUtil.showToastResIdWithDuration(resId, duration);
    }

    public static void setRoundBackground(View view, int color, int strokeColor, int strokeWidth, float radius) {
        BitmapUtil.setRoundBackgroundWithStroke(view, color, strokeColor, strokeWidth, radius);
    }
}
