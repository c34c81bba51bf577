/*
 * Static helpers for theme and color lookups and for the soft keyboard in MaterialDialog. Each
 * attribute reader gets a one-entry TypedArray from the context theme, reads index 0 with a
 * fallback value and recycles the array in finally. The color helpers build alpha variants, a
 * disabled/enabled ColorStateList and a dark/light test. Gravity is stored in themes as 0, 1 or 2,
 * and getGravityValue and getThemeGravity convert in both directions.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public abstract class ThemeUtils {
    /**
     * Scales the existing alpha and keeps the RGB values; for example, alpha 255 with f 0.4
     * becomes round(102.0) = 102.
     */
    public static int withAlpha(int i, float f) {
        return Color.argb(Math.round((float) Color.alpha(i) * f), Color.red(i), Color.green(i), Color.blue(i));
    }

    /**
     * Returns a two-state list in which disabled views get the color at 40% alpha and every other
     * state gets the color. An i of 0 is replaced with the theme's primary text color, so
     * transparent black cannot be requested this way.
     */
    public static ColorStateList buildColorStateList(Context context, int i) {
        int primaryColor = getThemeColor(context, android.R.attr.textColorPrimary);
        if (i == 0) {
            i = primaryColor;
        }
        // Disabled state uses the color at 40% alpha
        return new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]}, new int[]{withAlpha(i, 0.4f), i});
    }

    public static int getContextColor(Context context, int i) {
        return ContextCompat.getColor(context, i);
    }

    /**
     * Dark primary text gives a black hint and light text a white one, both at alpha round(255 *
     * 0.3) = 77.
     */
    public static int getHintColor(Context context) {
        return withAlpha((isColorDark(getThemeColor(context, android.R.attr.textColorPrimary)) ? Color.BLACK : Color.WHITE), 0.3f);
    }

    /**
     * Encodes START as 0, CENTER as 1 and END as 2, matching the decoding in getThemeGravity.
     */
    private static int getGravityValue(GravityEnum gravityEnum) {
        if (gravityEnum != GravityEnum.CENTER) {
            return gravityEnum == GravityEnum.END ? 2 : 0;
        }
        return 1;
    }

    /**
     * Acts only when i() is non-null. The window token comes from the focused view, or else from
     * k(); if neither is available, nothing is hidden.
     */
    public static void hideKeyboard(DialogInterface dialogInterface, MaterialDialog.Builder builder) {
        MaterialDialog materialDialog = (MaterialDialog) dialogInterface;
        if (materialDialog.i() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) builder.getContext().getSystemService("input_method");
            if (inputMethodManager != null) {
                View currentFocus = materialDialog.getCurrentFocus();
                IBinder iBinder = null;
                if (currentFocus != null) {
                    iBinder = currentFocus.getWindowToken();
                } else if (materialDialog.k() != null) {
                    iBinder = materialDialog.k().getWindowToken();
                }
                if (iBinder != null) {
                    inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
                }
            }
        }
    }

    /**
     * Uses luma weights 0.299, 0.587 and 0.114 and ignores alpha; a color is dark when its luma is
     * at most 127.5. Gray 127 is dark and gray 128 is not; pure red has luma 76.2, so it is dark.
     */
    public static boolean isColorDark(int i) {
        return 1.0d - (((((double) Color.red(i)) * 0.299d) + (((double) Color.green(i)) * 0.587d)) + (((double) Color.blue(i)) * 0.114d)) / 255.0d >= 0.5d;
    }

    /**
     * Compares with item.equals(obj), so obj itself may be null; a null or empty array gives
     * false.
     */
    public static boolean containsObject(Object obj, Object[] objArr) {
        if (objArr != null && objArr.length != 0) {
            for (Object item : objArr) {
                if (item.equals(obj)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Falls back to the given list when the attribute is missing or does not resolve to a color.
     */
    public static ColorStateList resolveColorStateList(Context context, int i, ColorStateList colorStateList) {
        ColorStateList buildColorStateList;
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{i});
        try {
            TypedValue peekValue = obtainStyledAttributes.peekValue(0);
            if (peekValue == null) {
                return colorStateList;
            }
            int i2 = peekValue.type;
            // Types 28 to 31 are TypedValue's inline color types (TYPE_FIRST_COLOR_INT to
            // TYPE_LAST_COLOR_INT). Those colors go through buildColorStateList and so gain a
            // disabled variant; any other type is loaded as a resource state list.
            if (i2 < 28 || i2 > 31) {
                buildColorStateList = obtainStyledAttributes.getColorStateList(0);
                if (buildColorStateList != null) {
                    return buildColorStateList;
                }
            } else {
                buildColorStateList = buildColorStateList(context, peekValue.data);
                return buildColorStateList;
            }
            return colorStateList;
        } finally {
            // Runs after every return path, so the TypedArray goes back to the pool even after an
            // early return.
            obtainStyledAttributes.recycle();
        }
    }

    public static boolean getBooleanAttr(Context context, int i) {
        return getBooleanAttrOrDefault(context, i, false);
    }

    public static boolean getBooleanAttrOrDefault(Context context, int i, boolean z) {
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{i});
        try {
            return obtainStyledAttributes.getBoolean(0, z);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * A missing attribute gives 0, which buildColorStateList treats as a request for the primary
     * text color.
     */
    public static int getThemeColor(Context context, int i) {
        return getThemeColorOrDefault(context, i, 0);
    }

    public static int getThemeColorOrDefault(Context context, int i, int i2) {
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{i});
        try {
            return obtainStyledAttributes.getColor(0, i2);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * -1 is the result when the attribute is not set or is not a dimension.
     */
    public static int getThemeDimensionPixelSize(Context context, int i) {
        return getDimensionPixelSizeOrDefault(context, i, -1);
    }

    private static int getDimensionPixelSizeOrDefault(Context context, int i, int i2) {
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{i});
        try {
            return obtainStyledAttributes.getDimensionPixelSize(0, i2);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public static Drawable getThemeDrawable(Context context, int i) {
        return getThemeDrawableOrDefault(context, i, null);
    }

    private static Drawable getThemeDrawableOrDefault(Context context, int i, Drawable drawable) {
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{i});
        try {
            Drawable drawable2 = obtainStyledAttributes.getDrawable(0);
            // In effect this returns the theme drawable if present and the given default
            // otherwise; with both null, it returns null.
            return (drawable2 != null || drawable == null) ? drawable2 : drawable;
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public static GravityEnum getThemeGravity(Context context, int i, GravityEnum gravityEnum) {
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{i});
        try {
            // The default is encoded before reading, and any value other than 1 or 2 decodes to
            // START.
            int i2 = obtainStyledAttributes.getInt(0, getGravityValue(gravityEnum));
            if (i2 == 1) {
                return GravityEnum.CENTER;
            }
            return i2 != 2 ? GravityEnum.START : GravityEnum.END;
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public static String getThemeString(Context context, int i) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so references are followed; the result is null when the final value
        // carries no string.
        context.getTheme().resolveAttribute(i, typedValue, true);
        return (String) typedValue.string;
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Focus and showSoftInput are posted to the view's queue, so they run after the messages
     * already queued there; flag 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    public static void showKeyboard(DialogInterface dialogInterface, MaterialDialog.Builder builder) {
        final MaterialDialog materialDialog = (MaterialDialog) dialogInterface;
        if (materialDialog.i() != null) {
            materialDialog.i().post(new Runnable() {
                @Override
                public void run() {
                    materialDialog.i().requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) builder.getContext().getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(materialDialog.i(), 1);
                    }
                }
            });
        }
    }
}
