/*
 * Gets a device location through LocationManager by trying sources in a fixed order and reporting
 * through a three-method callback. getLocation checks the GPS provider first.
 * getLocationFromNetwork is the next step when GPS has no cached fix, and getLocationFromBest is
 * the last resort, using whichever enabled provider best fits a coarse, low-power query. Cached
 * fixes come back through onLocationGot, while listeners built by createLocationListener send
 * later fixes to onLocationChanged. Missing location permission and other exceptions are caught
 * and turned into onFailed.
 */
package app.util2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public abstract class LocationHelper {

    /**
     * onLocationGot carries a cached last-known fix, onLocationChanged a live update, and onFailed
     * a failed step. One call of getLocation can reach more than one of them, for example onFailed
     * from the fallback chain followed later by onLocationChanged from the GPS listener.
     */
    public interface LocationCallback {
        void onLocationChanged(Location location);

        void onLocationGot(Location location);

        void onFailed();
    }

    public static void getLocation(Context context, boolean needListener, LocationCallback callback) {
        Logger.info("获得地理位置 getLocation ");
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // With GPS switched off, no GPS listener is registered on either branch, even when
            // needListener is set; only the network path may register one.
            if (!locationManager.isProviderEnabled("gps")) {
                // GPS 关闭时先尝试历史记录，没有再走网络定位
                Location location = locationManager.getLastKnownLocation("gps");
                if (location != null) {
                    Logger.info("获得地理位置 getLocation GPS 关闭状态 但是历史记录有 " + location.toString());
                    callback.onLocationGot(location);
                    return;
                } else {
                    Logger.info("获得地理位置 getLocation GPS 关闭状态");
                    getLocationFromNetwork(context, needListener, callback);
                    return;
                }
            }

            // Reached only with GPS enabled; a cached GPS fix is delivered at once without waiting
            // for a new one.
            final Location gpsLocation = locationManager.getLastKnownLocation("gps");
            if (gpsLocation != null) {
                Logger.info("获得地理位置 从gps获取经纬度 " + gpsLocation.toString());
                callback.onLocationGot(gpsLocation);
            } else {
                Logger.info("获得地理位置 从gps获取经纬度 失败");
                getLocationFromNetwork(context, needListener, callback);
            }

            // Registered after the cached lookup whatever its outcome, with a minimum time of 0 ms
            // and a minimum distance of 100 m between updates. requestLocationUpdates without a
            // Looper argument needs the calling thread to have one.
            if (needListener) {
                locationManager.requestLocationUpdates("gps", 0,
                        100, createLocationListener(callback));
            }
        } catch (SecurityException e) {
            Logger.info("获得地理位置 SecurityException " + e.toString());
            if (callback != null) {
                callback.onFailed();
            }
        } catch (Exception e) {
            Logger.error("获得地理位置 Exception " + e.toString());
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    private static void getLocationFromBest(Context context, boolean needListener, LocationCallback callback) {
        // 构建位置查询条件
        Criteria criteria = new Criteria();
        // 查询精度：粗略
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 是否查询海拨：否
        criteria.setAltitudeRequired(false);
        // 是否查询方位角 : 否
        criteria.setBearingRequired(false);
        // 电量要求：低
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // With enabledOnly true, a null name comes back when no provider is enabled;
            // getLastKnownLocation then throws, and the generic catch reports that as onFailed.
            String provider = locationManager.getBestProvider(criteria, true);
            final Location bestLocation = locationManager.getLastKnownLocation(provider);
            if (bestLocation != null) {
                Logger.info("获得地理位置 从Best获取经纬度 " + bestLocation.toString());
                callback.onLocationGot(bestLocation);
            } else {
                // This is the end of the fallback chain, so a missing cached fix here is reported
                // as a failure.
                callback.onFailed();
                Logger.info("获得地理位置 从Best获取经纬度 失败");
            }

            if (needListener) {
                locationManager.requestLocationUpdates(provider, 0,
                        100, createLocationListener(callback));
            }
        } catch (SecurityException e) {
            if (callback != null) {
                callback.onFailed();
            }
            Logger.error("获得地理位置 SecurityException " + e.toString());
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailed();
            }
            Logger.error("获得地理位置 Exception " + e.toString());
        }
    }

    private static void getLocationFromNetwork(Context context, boolean needListener, LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (!locationManager.isProviderEnabled("network")) {
                Logger.info("获得地理位置 从网络获取经纬度 不支持");
                // needListener is passed on here because no network listener will be registered on
                // this branch.
                getLocationFromBest(context, needListener, callback);
            } else {
                final Location networkLocation = locationManager.getLastKnownLocation("network");
                if (networkLocation != null) {
                    Logger.info("获得地理位置 从网络获取经纬度 " + networkLocation.toString());
                    callback.onLocationGot(networkLocation);
                } else {
                    Logger.info("获得地理位置 从网络获取经纬度 失败");
                    // Passing false keeps the best-provider step from adding a second listener,
                    // since the network listener is registered just below.
                    getLocationFromBest(context, false, callback);
                }
                if (needListener) {
                    locationManager.requestLocationUpdates("network", 0,
                            100, createLocationListener(callback));
                }
            }
        } catch (SecurityException e) {
            if (callback != null) {
                callback.onFailed();
            }
            Logger.info("获得地理位置 SecurityException " + e.toString());
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailed();
            }
            Logger.error("获得地理位置 Exception " + e.toString());
        }
    }

    private static LocationListener createLocationListener(LocationCallback callback) {
        LocationListener locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationChanged(location);
                Logger.info("获得地理位置 " + location.toString());
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Provider on/off and status events are only logged; the callback hears nothing of
                // them.
                Logger.info("获得地理位置 onProviderDisabled provider:" + provider);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Logger.info("获得地理位置 onProviderEnabled provider:" + provider);
            }

            @Override
            public void onStatusChanged(String provider, int time, Bundle arg2) {
                Logger.info("获得地理位置 onStatusChanged provider:" + provider + " status:" + time);
            }
        };

        return locationListener;
    }
}
