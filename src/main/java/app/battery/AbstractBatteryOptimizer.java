/*
 * Gives vendor battery helpers shared defaults of zero for priority, settings request code and
 * minimum API level, plus two checks against the platform power manager. createIgnoreBatteryIntent
 * builds the system request to exempt this package from battery optimization, or logs and returns
 * null when the exemption is already granted.
 */
package app.battery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import batteryutils.DeviceLogger;
import batteryutils.IntentFactory;

public abstract class AbstractBatteryOptimizer implements BatteryVendor {
    
    @Override
    public int getPriority() {
        return 0;
    }
    
    @Override
    public int getSettingsRequestCode() {
        return 0;
    }
    
    @Override
    public int getMinApiLevel() {
        return 0;
    }
    
    /**
     * 创建电池优化忽略Intent
     */
    public Intent createIgnoreBatteryIntent(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The request is built only when the app is not yet exempt, so callers must handle a null
        // result.
        if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
            // Ignoring battery optimization settings
            Intent intent = IntentFactory.create();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The data URI must name this package in package: form so the settings screen targets
            // the calling app.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            return intent;
        } else {
            DeviceLogger.log(getClass().getName(),
                    "getActionDozeModeApp is already enable to ignore doze battery optimization");
        }
        return null;
    }
    
    /**
     * 检查是否忽略电池优化
     */
    public boolean isIgnoringBatteryOptimization(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
