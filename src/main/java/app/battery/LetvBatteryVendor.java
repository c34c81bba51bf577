/*
 * Battery helper for LeTV devices that matches as the HTC helper does and points both auto-start
 * and background settings at activities in the com.letv.android.letvsafe package. It reports
 * settings as available and whitelisting as required.
 */
package app.battery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import in.jvapps.disable_battery_optimization.utils.Manufacturer;

import batteryutils.IntentFactory;

public class LetvBatteryVendor extends AbstractBatteryOptimizer {
    
    @Override
    public boolean isDeviceMatch() {
        // Same three-way test as the other vendor: case-insensitive brand or manufacturer match,
        // else a substring search in the lowercased fingerprint.
        return Build.BRAND.equalsIgnoreCase(getManufacturer().toString())
                || Build.MANUFACTURER.equalsIgnoreCase(getManufacturer().toString())
                || Build.FINGERPRINT.toLowerCase().contains(getManufacturer().toString());
    }
    
    @Override
    public Manufacturer getManufacturer() {
        return Manufacturer.LETV;
    }
    
    @Override
    public boolean isAutoStartEnabled(Context context) {
        return false;
    }
    
    @Override
    public Intent getAutoStartIntent(Context context) {
        // Opens AutobootManageActivity by explicit component; isAutoStartEnabled still returns
        // false, so it cannot tell whether auto-start is on.
        Intent intent = IntentFactory.create();
        intent.setComponent(new ComponentName(
                "com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"
        ));
        return intent;
    }
    
    @Override
    public String getExtraInfo(Context context) {
        return null;
    }
    
    @Override
    public Intent getBackgroundSettingsIntent(Context context) {
        Intent intent = IntentFactory.create();
        intent.setComponent(new ComponentName(
                "com.letv.android.letvsafe",
                "com.letv.android.letvsafe.BackgroundAppManageActivity"
        ));
        return intent;
    }
    
    @Override
    public boolean isSettingsAvailable(Context context) {
        return true;
    }
    
    @Override
    public int getSettingsRequestCode() {
        return 0;
    }
    
    @Override
    public boolean isWhitelistRequired(Context context) {
        // Unlike the HTC helper, this one tells callers that the app needs whitelisting.
        return true;
    }
    
    @Override
    public Intent getFallbackIntent(Context context) {
        return null;
    }
}
