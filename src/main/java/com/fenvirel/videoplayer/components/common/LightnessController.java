/*
 * Shows a toast holding a LightView gauge while the screen brightness changes, and offers static
 * helpers that read and switch the system brightness value and its automatic mode. The toast and
 * gauge are built once in the constructor and reused. setLightness clamps the level, writes it to
 * system settings and to the activity window, then moves the gauge and shows the toast. The
 * dismiss flag records whether the toast was last shown, so dismiss only cancels a toast that is
 * showing.
 */
package com.fenvirel.videoplayer.components.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvirel.synchfun.R;

public class LightnessController {

    private static final String TAG = "LightnessController";

    /**
     * This range is used both to clamp setLightness and as the gauge's min and max, so the gauge
     * arc is empty at 50 and full at 250.
     */
    public static final int MIN_SCREEN_BRIGHTNESS = 50;
    public static final int MAX_SCREEN_BRIGHTNESS = 250;

    private Context context;
    private LightView lightView;
    private Toast lightToast;
    private boolean dismiss = true;

    public LightnessController(Context context) {
        this.context = context;
        init();
    }

    public static int getLightness(Activity activity) {
        // Returns -1 when the brightness setting has no stored value, because -1 is passed as the
        // default.
        int value = -1;
        value = android.provider.Settings.System.getInt(
                activity.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS,
                value);
        return value;
    }

    private void init() {
        lightToast = new Toast(context);
        View toastView = View.inflate(context, R.layout.lightness_toast, null);
        // The inflated layout must contain a LightView with id light_view, because setMax is
        // called on it at once.
        lightView = (LightView) toastView.findViewById(R.id.light_view);
        lightView.setMax(MAX_SCREEN_BRIGHTNESS);
        lightView.setMin(MIN_SCREEN_BRIGHTNESS);
        lightToast.setView(toastView);
        lightToast.setGravity(Gravity.CENTER, 0, 0);
        lightToast.setDuration(android.widget.Toast.LENGTH_SHORT);
    }

    public static boolean isAutoBrightness(Activity activity) {
        boolean automicBrightness = false;
        ContentResolver contentResolver = activity.getContentResolver();
        // Any failure reading the mode, such as the setting being absent, is logged and reported
        // as manual, so the method returns false.
        try {
            automicBrightness = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Exception e) {
            Log.d(TAG, "LightnessController says: Can not change the SCREEN_BRIGHTNESS!");
        }
        return automicBrightness;

    }

    /**
     * This writes the system-wide brightness mode, not only this window's brightness.
     */
    public static void startAutoBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        android.provider.Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void stopAutoBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }


    public void dismiss() {
        if (lightToast != null && !dismiss) {
            lightToast.cancel();
            dismiss = true;
        }
    }

    public void setLightness(Activity activity, int lightness) {
        if (lightness > MAX_SCREEN_BRIGHTNESS) {
            lightness = MAX_SCREEN_BRIGHTNESS;
        }
        if (lightness < MIN_SCREEN_BRIGHTNESS) {
            lightness = MIN_SCREEN_BRIGHTNESS;
        }

        // If writing the setting throws, it is logged and the window, gauge and toast are still
        // updated.
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            try {
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, lightness);
            } catch (Exception settingException) {
                Log.w(TAG, "Can not write SCREEN_BRIGHTNESS", settingException);
            }
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // Window brightness takes a fraction from 0 to 1; a level of 250 gives about 0.98 and
            // a level of 50 about 0.2.
            layoutParams.screenBrightness = (lightness <= 0 ? 1 : lightness) / 255f;
            activity.getWindow().setAttributes(layoutParams);
            lightView.setProgress(lightness);
            lightToast.show();
            dismiss = false;
        } catch (Exception e) {
        }
    }

}
