/*
 * Declares the contract each manufacturer helper fulfils: matching the running device, naming its
 * manufacturer, and supplying intents for auto-start, background and fallback settings along with
 * availability and whitelist flags.
 */
package app.battery;

import android.content.Context;
import android.content.Intent;

import in.jvapps.disable_battery_optimization.utils.Manufacturer;

/**
 * Implementations may return null from the intent getters, as the HTC helper does for auto-start
 * and fallback.
 */
public interface BatteryVendor {
    
    /**
     * 获取优先级
     */
    int getPriority();
    
    /**
     * 获取厂商枚举
     */
    Manufacturer getManufacturer();
    
    /**
     * 判断是否是该厂商设备
     */
    boolean isDeviceMatch();
    
    /**
     * 检查自启动是否启用
     */
    boolean isAutoStartEnabled(Context context);
    
    /**
     * 获取自启动设置Intent
     */
    Intent getAutoStartIntent(Context context);
    
    /**
     * 获取额外信息
     */
    String getExtraInfo(Context context);
    
    /**
     * 获取后台设置Intent
     */
    Intent getBackgroundSettingsIntent(Context context);
    
    /**
     * 检查设置是否可用
     */
    boolean isSettingsAvailable(Context context);
    
    /**
     * 获取设置请求码
     */
    int getSettingsRequestCode();
    
    /**
     * 是否需要白名单
     */
    boolean isWhitelistRequired(Context context);
    
    /**
     * 获取最小支持的 API 级别
     */
    int getMinApiLevel();
    
    /**
     * 获取备用Intent
     */
    Intent getFallbackIntent(Context context);
}
