/*
 * Sends the user to a system page where the app can be exempted from battery optimization. A
 * brand-specific page is chosen by matching the lower-cased manufacturer string, and any other
 * brand gets the standard exemption request. Each step falls back when it fails: the two brand
 * openers turn a failed launch into a RuntimeException, which openManufacturerBatterySettings
 * catches by opening the battery saver page, and that page falls back to a long toast. If the app
 * is already exempt, the request path shows a short toast instead.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

public abstract class BatteryOptimizationHelper {
    /**
     * 请求忽略电池优化
     */
    public static void requestIgnoreBatteryOptimization(Activity activity) {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            try {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request intent names its target app through a URI of the form
                // package:<name>.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } catch (Exception e) {
                // A device without the exemption screen lands on the general battery saver page
                // instead.
                openBatterySaverSettings(activity);
            }
        } else {
            Toast.makeText(activity, "已忽略本应用电池优化", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转到省电设置页面
     */
    private static void openBatterySaverSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "无法打开电池设置页面", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 尝试打开厂商特定设置
     */
    public static void openManufacturerBatterySettings(Activity activity) {
        // Lower-casing makes the substring checks below match whatever capitalization the device
        // reports.
        String brand = android.os.Build.MANUFACTURER.toLowerCase();
        try {
            if (brand.contains("xiaomi")) {
                openXiaomiPowerSettings(activity);
            } else if (brand.contains("huawei")) {
                openHuaweiProtectSettings(activity);
            } else {
                requestIgnoreBatteryOptimization(activity);
            }
        } catch (Exception e) {
            openBatterySaverSettings(activity);
        }
    }

    private static void openXiaomiPowerSettings(Context context) {
        try {
            context.startActivity(new Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST"));
        } catch (Exception e) {
            // Rethrown so that the catch in openManufacturerBatterySettings opens the battery
            // saver page.
            throw new RuntimeException("Xiaomi settings open failed");
        }
    }

    private static void openHuaweiProtectSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            throw new RuntimeException("Huawei settings open failed");
        }
    }
}
