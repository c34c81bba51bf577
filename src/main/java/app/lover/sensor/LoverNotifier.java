/*
 * Shows the partner's status as a custom notification built from a cached LoverCurrentData
 * snapshot, kept as JSON under the setting "lover_cache_opposite_current". updateCurrentData swaps
 * in a new snapshot only when its time differs, and saves it. showNotification then builds a small
 * and a big RemoteViews with avatar, nickname, update time, battery, network, distance and
 * address, and either starts the service in the foreground or posts under the same id. When the
 * avatar or address is not cached yet, an asynchronous load starts whose callback calls
 * showNotification(false), so the notification redraws itself once the data arrives.
 */
package app.lover.sensor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.lover.LoverService;
import com.fenvirel.lover.models.BatteryData;
import com.fenvirel.lover.models.GpsData;
import com.fenvirel.lover.models.LoverCurrentData;
import com.fenvirel.lover.models.ServiceTimeData;
import com.fenvirel.lover.models.WifiData;
import com.fenvirel.synchfun.R;

import java.util.Date;

import app.util2.Logger;
import app.util2.BitmapLoader;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;

public class LoverNotifier {

    private Service service;
    /**
     * Null until a stored or passed snapshot exists; while it is null, fillStatusFields leaves
     * every status view at its layout default.
     */
    private LoverCurrentData currentData;

    /**
     * One id is shared by startForeground, notify and cancel, so each new notification replaces
     * the previous one instead of stacking.
     */
    private static int NOTIFICATION_ID = 138755;


    public LoverNotifier(Service service) {
        this.service = service;
        currentData = loadCurrentData();
    }

    public static LoverCurrentData loadCurrentData() {
        String json = ImDbOpera.getInstance().getStringSetting("lover_cache_opposite_current", "");
        // A missing or empty setting gives null rather than an empty snapshot, as does a parse
        // failure below.
        if (!CommonUtils.isNotEmptyText(json)) return null;

        try {
            return JSON.parseObject(json, LoverCurrentData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static void saveCurrentData(LoverCurrentData data) {
        String json = JSON.toJSONString(data);
        ImDbOpera.getInstance().updateStringSetting("lover_cache_opposite_current", json);
    }

    /**
     * Returns true only when the snapshot was replaced, that is when there was no snapshot yet or
     * the time differs. A snapshot with the same time is ignored even if its other fields differ,
     * and null is rejected without touching the current one.
     */
    public boolean updateCurrentData(LoverCurrentData data) {

        if (data == null) {
            return false;
        }

        if (currentData == null || data.getTime() != currentData.getTime()) {
            currentData = data;
            saveCurrentData(data);
            return true;
        }

        return false;
    }



    /**
     * Static so any Context can remove the notification without a notifier instance; a failure is
     * only printed.
     */
    public static void cancelNotification(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification(boolean foregroundService) {
        // 通知的点击事件
        try {
            Intent in = new Intent(service, LoverService.class);
            PendingIntent pi;
            // Tapping the notification starts LoverService. Android 12 and later require a
            // mutability flag, so FLAG_IMMUTABLE is set there, while older versions get no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getService(
                        service, 0,
                        in, PendingIntent.FLAG_IMMUTABLE |
                                PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pi = PendingIntent.getService(service, 0,
                        in, 0);
            }


            // The channel id is "lover_info"; on Android 8 and later a notification posted to a
            // channel that was never created is not shown. Both views are rebuilt on every call
            // from the current static and cached data.
            Notification notification = new Notification.Builder(service.getApplicationContext(), "lover_info")
                    .setAutoCancel(false)
                    .setContentIntent(pi)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setWhen(System.currentTimeMillis())
                    .setCustomContentView(createContentView(foregroundService))
                    .setCustomBigContentView(createBigView(foregroundService))
                    .setOngoing(false)
                    .build();

            // In foreground mode the notification is bound to the service through startForeground;
            // otherwise notify with the same id updates the existing notification in place.
            if (foregroundService) {
                service.startForeground(NOTIFICATION_ID, notification);
            } else {
                NotificationManager manager = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(NOTIFICATION_ID, notification);
            }

        } catch (Exception e) {
            // Any failure while building or posting is printed and nothing is shown.
            e.printStackTrace();
        }

    }

    private RemoteViews createContentView(boolean foregroundService) {
        // In dark mode the small and big views use the same dark layout, so every id set below
        // must exist in it.
        RemoteViews view = new RemoteViews(service.getPackageName(), LoverService.darkMode ? R.layout.notification_lover_dark : R.layout.notification_lover_small);

        setSimpleView(view, foregroundService);


        applyDefaults(view);
        return view;
    }

    private RemoteViews createBigView(boolean foregroundService) {
        RemoteViews view = new RemoteViews(service.getPackageName(), LoverService.darkMode ? R.layout.notification_lover_dark : R.layout.notification_lover_big);

        setCommonView(view, foregroundService);

        applyDefaults(view);
        return view;
    }

    /**
     * The cached avatar is drawn as a bordered circle at size 400. On a cache miss, the small view
     * starts the load that later redraws both views.
     */
    private void setSimpleView(RemoteViews views, boolean isDarkMode) {

        if (CommonUtils.isNotEmptyText(LoverReporter.partnerAvatar)) {
            Bitmap cachedImage = BitmapLoader.getCachedImage(LoverReporter.partnerAvatar, 400);
            if (cachedImage != null) {
                Bitmap borderBitmap = BitmapUtil.toCircleWithBorder(cachedImage, service.getColor(R.color.avatar_border));
                views.setImageViewBitmap(R.id.iv_avatar, borderBitmap);
            } else {
                Logger.log("lumen-->health....setCommonView  2 onBitmap: " + cachedImage);
                // avatar not cached yet: load it, then refresh the notification
                updateAvatarCacheView();
            }
        }
        Logger.log("lumen-->health....setCommonView  2 nickname: " + LoverReporter.partnerNickname);
        if (CommonUtils.isNotEmptyText(LoverReporter.partnerNickname)) {
            views.setTextViewText(R.id.tv_nickname, LoverReporter.partnerNickname);
        }

        fillStatusFields(views, isDarkMode);
    }

    /**
     * Same as the small view, except that a missing avatar is only logged. createContentView runs
     * first during showNotification, and its miss already starts the load.
     */
    private void setCommonView(RemoteViews views, boolean isDarkMode) {

        if (CommonUtils.isNotEmptyText(LoverReporter.partnerAvatar)) {
            Bitmap cachedImage =BitmapLoader.getCachedImage(LoverReporter.partnerAvatar,400);
            if (cachedImage != null){
                Bitmap borderBitmap = BitmapUtil.toCircleWithBorder(cachedImage, service.getColor(R.color.avatar_border));
                views.setImageViewBitmap(R.id.iv_avatar, borderBitmap);
            } else {
                Logger.log("lumen-->health..Big..setCommonView  2 onBitmap: " + cachedImage);
            }

        }
        Logger.log("lumen-->health..Big..setCommonView nickname: " + LoverReporter.partnerNickname);
        if (CommonUtils.isNotEmptyText(LoverReporter.partnerNickname)) {
            views.setTextViewText(R.id.tv_nickname, LoverReporter.partnerNickname);
        }

        fillStatusFields(views, isDarkMode);
    }

    /**
     * Fetches the avatar at the same size 400 that is read from the cache, then redraws with
     * showNotification(false), which posts through notify rather than startForeground.
     */
    private void updateAvatarCacheView(){
        if (CommonUtils.isNotEmptyText(LoverReporter.partnerAvatar)) {
            BitmapLoader.loadImageSimple(LoverReporter.partnerAvatar, 400, new BitmapLoader.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    Logger.log("lumen-->health....updateAvatarCacheView onBitmap: " + bitmap);
                    showNotification(false);
                }
            });
        }

    }

    /**
     * Each status group is shown only when its sub-record carries a time above 0, and a group with
     * no data is hidden with GONE.
     */
    private void fillStatusFields(RemoteViews views, boolean isDarkMode) {
        if (currentData == null) return;

        long serviceTime = currentData.getTime();
        if (serviceTime > 0) {
            String formattedTime = TimeFormat.formatSmartTime(new Date(serviceTime));
            views.setTextViewText(R.id.tv_update_time, formattedTime);
        }

        BatteryData battery = currentData.getBat();
        boolean hasBattery = false;
        boolean isCharging = false;
        int batteryLevel = 0;
        if (battery != null && battery.getTime() > 0) {
            hasBattery = true;
            // A bat_status of 1 means charging; any other value is treated as not charging.
            isCharging = battery.getBat_status() == 1;
            batteryLevel = battery.getBat_per();
        }

        WifiData wifi = currentData.getWifi();
        boolean hasNetwork = false;
        int netType = -1;
        String wifiName = null;
        if (wifi != null && wifi.getTime() > 0) {
            hasNetwork = true;
            netType = wifi.getNet_type();
            // Net type 1 is treated as Wi-Fi, and only then is the network name read.
            if (netType == 1) {
                wifiName = wifi.getWifi_name();
            }
        }

        if (!hasBattery && !hasNetwork) {
            views.setViewVisibility(R.id.layout_device_status, View.GONE);
        } else {
            views.setViewVisibility(R.id.layout_device_status, View.VISIBLE);

            views.setViewVisibility(R.id.layout_battery, hasBattery ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.layout_network, hasNetwork ? View.VISIBLE : View.GONE);

            if (hasBattery) {
                // Example: level 75 while not charging gives "75%"; while charging, a fixed suffix
                // follows after a space.
                String batteryText = batteryLevel + "%" + (isCharging ? " \u5145\u7535" : "");
                views.setTextViewText(R.id.tv_battery, batteryText);
                views.setImageViewResource(R.id.iv_battery, getBatteryIconRes(batteryLevel));
            }

            if (hasNetwork) {
                int netIcon = netType == 1 ? R.drawable.ic_network_wifi : R.drawable.ic_network_mobile;
                views.setImageViewResource(R.id.iv_network, netIcon);
                String netName = getNetworkName(netType, wifiName);
                views.setTextViewText(R.id.tv_network, netName);
            }
        }

        GpsData gpsData = currentData.getGps();
        boolean hasGps = false;
        boolean showGpsAddress = false;
        float distanceMeters = 0;
        if (gpsData != null && gpsData.getC_time() > 0) {
            GpsData refGps = null;
            // The local reference point prefers cachedGps over reportedGps. The distance needs
            // both that point and the partner's fix to be valid, while the address needs only the
            // partner's fix.
            if (LoverReporter.cachedGps != null) {
                refGps = LoverReporter.cachedGps;
            } else if (LoverReporter.reportedGps != null) {
                refGps = LoverReporter.reportedGps;
            }
            if (refGps != null && refGps.gainGpsValid() && gpsData.gainGpsValid()) {
                hasGps = true;
                distanceMeters = LoverDataStore.distanceMeters(
                        refGps.lat, refGps.lon, gpsData.lat, gpsData.lon);
            }
            showGpsAddress = gpsData.gainGpsValid();
        }

        if (!hasGps && !showGpsAddress) {
            views.setViewVisibility(R.id.layout_location, View.GONE);
        } else {
            views.setViewVisibility(R.id.layout_location, View.VISIBLE);

            views.setViewVisibility(R.id.layout_distance, hasGps ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.layout_address, showGpsAddress ? View.VISIBLE : View.GONE);

            if (hasGps) {
                views.setTextViewText(R.id.tv_distance, formatDistance(distanceMeters));
            }

            if (showGpsAddress) {
                // The address comes first from the coordinate cache. On a miss, a lookup starts
                // only when fence reporting is enabled, and its GeoCallback redraws the
                // notification. Until then, the server-provided location text, if any, fills the
                // field.
                String cachedAddress = LocationManager2.getInstance().getCachedAddress(
                        gpsData.lat, gpsData.lon);
                if (CommonUtils.isNotEmptyText(cachedAddress)) {
                    views.setTextViewText(R.id.tv_address, cachedAddress);
                } else {

                    if (LoverDataStore.fenceReportEnabled) {
                        LocationManager2.getInstance().queryAddress(gpsData.lat, gpsData.lon,
                                new GeoCallback(this));
                    }

                    ServiceTimeData servTime = currentData.getServ();
                    if (servTime != null && CommonUtils.isNotEmptyText(servTime.gainShowLocation())) {
                        views.setTextViewText(R.id.tv_address, servTime.gainShowLocation());
                    }
                }
            }
        }

    }


    private void applyDefaults(RemoteViews view) {
    }


    /**
     * Bounds are inclusive: 20 gives the 20 icon, 21 gives the 40 icon, and anything above 80
     * gives the full icon.
     */
    private int getBatteryIconRes(int level) {
        if (level <= 20) return R.drawable.ic_battery_20;
        if (level <= 40) return R.drawable.ic_battery_40;
        if (level <= 60) return R.drawable.ic_battery_60;
        if (level <= 80) return R.drawable.ic_battery_80;
        return R.drawable.ic_battery_full;
    }

    /**
     * Type 1 shows the Wi-Fi name, or "wifi" when the name is empty. Types 2 to 5 show the
     * generation, and every other value, including -1, shows "Mobile".
     */
    private String getNetworkName(int netType, String wifiName) {
        if (netType == 1) {
            return CommonUtils.isNotEmptyText(wifiName) ? wifiName : "wifi";
        } else if (netType == 2) {
            return "2G";
        } else if (netType == 3) {
            return "3G";
        } else if (netType == 4) {
            return "4G";
        } else if (netType == 5) {
            return "5G";
        } else {
            return "Mobile";
        }
    }

    /**
     * Buckets are inclusive and checked in order, so 150 gives "<200m" and anything from 201 to
     * 500 gives "<1Km". 750.6 gives "750m", 1234 gives "1.2Km" with the default locale's decimal
     * mark, and 150000 gives "150Km".
     */
    private String formatDistance(float meters) {
        if (meters <= 10) return "<10m";
        if (meters <= 20) return "<20m";
        if (meters <= 50) return "<50m";
        if (meters <= 100) return "<100m";
        if (meters <= 200) return "<200m";
        if (meters <= 500) return "<1Km";
        if (meters <= 1000) return ((long) meters) + "m";
        if (meters <= 100000) return String.format("%.1fKm", meters / 1000);
        return ((long) (meters / 1000)) + "Km";
    }


}
