/*
 * Battery helper for HTC devices, matched by brand, manufacturer or build fingerprint, that points
 * background settings at one HTC activity. Auto-start, extra info and fallback are not offered and
 * return false or null.
 */
package app.battery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import in.jvapps.disable_battery_optimization.utils.Manufacturer;

import batteryutils.IntentFactory;

public class HtcBatteryVendor extends AbstractBatteryOptimizer {
    
    @Override
    public boolean isDeviceMatch() {
        // A device matches when brand or manufacturer equals the Manufacturer string regardless of
        // case, or when the lowercased fingerprint contains that string as given.
        return Build.BRAND.equalsIgnoreCase(getManufacturer().toString())
                || Build.MANUFACTURER.equalsIgnoreCase(getManufacturer().toString())
                || Build.FINGERPRINT.toLowerCase().contains(getManufacturer().toString());
    }
    
    @Override
    public Manufacturer getManufacturer() {
        return Manufacturer.HTC;
    }
    
    @Override
    public boolean isAutoStartEnabled(Context context) {
        return false;
    }
    
    @Override
    public Intent getAutoStartIntent(Context context) {
        return null;
    }
    
    @Override
    public String getExtraInfo(Context context) {
        return null;
    }
    
    @Override
    public Intent getBackgroundSettingsIntent(Context context) {
        Intent intent = IntentFactory.create();
        // Targets the HTC activity by explicit package and class name, so no action-based intent
        // resolution is involved.
        intent.setComponent(new ComponentName(
                "com.htc.pitroad",
                "com.htc.pitroad.landingpage.activity.LandingPageActivity"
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
        return false;
    }
    
    @Override
    public Intent getFallbackIntent(Context context) {
        return null;
    }
}
