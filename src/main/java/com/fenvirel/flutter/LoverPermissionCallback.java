/*
 * Reacts to the result of a permission request made for the lover feature. On a permanent denial
 * it opens the permission settings screen. When granted and the configuration's start type is 1 or
 * 2, it waits 2000 ms, then sends the lover configuration together with AppConfig's country,
 * province and city. For start type 1 it also starts LoverService 1200 ms after that.
 */
package com.fenvirel.flutter;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.customsgs.CustomMessageManager;
import com.fenvirel.lover.LoverService;
import com.fenvirel.lover.models.LoverConfiguration;

import java.util.List;

import app.util2.BitmapUtil;

class LoverPermissionCallback implements OnPermissionCallback {

    final BaseFlutterActivity activity;
    final LoverConfiguration loverConfiguration;

    LoverPermissionCallback(BaseFlutterActivity activity, LoverConfiguration configuration) {
        this.activity = activity;
        this.loverConfiguration = configuration;
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        // Only a permanent denial opens the settings page; a one-time denial does nothing.
        if (never) {
            XXPermissions.startPermissionActivity(activity, permissions);
        }
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        if (loverConfiguration.getStartType() == 1 || loverConfiguration.getStartType() == 2) {
            BitmapUtil.postToMainDelayed(() -> {

                CustomMessageManager.sendLoverConfigData(loverConfiguration.getZoneId(),
                        loverConfiguration.getLoverId(),
                        loverConfiguration.getNickname(), loverConfiguration.getAvatar(),
                        AppConfig.country, AppConfig.province, AppConfig.city,
                        loverConfiguration.getIsGPSOpen(), loverConfiguration.getIsGeoFenceOpen(),
                        loverConfiguration.getIsBatOpen(), loverConfiguration.getIsWifiOpen(),
                        loverConfiguration.getGeoFences());

                // The 2000 ms gap against lastStartLoverServiceTime stops repeated grants from
                // starting the service twice. For example, checks running at 10000 ms and 11500 ms
                // start it only once, because the gap is 1500 ms. Start type 2 only sends the
                // config data.
                if (loverConfiguration.getStartType() == 1 && System.currentTimeMillis() -
                        activity.lastStartLoverServiceTime > 2000) {
                    activity.lastStartLoverServiceTime = System.currentTimeMillis();

                    BitmapUtil.postToMainDelayed(() -> {
                        LoverService.startLoverService(activity);
                    }, 1200);
                }


            }, 2000);
        }
    }
}
