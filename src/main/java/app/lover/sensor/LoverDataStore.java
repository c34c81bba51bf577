package app.lover.sensor;

import com.fenvirel.lover.models.LoverConfiguration;

/**
 * Static settings of the partner-status collection: the report intervals (seconds), the feature
 * switches and the geocoder key, taken from the LoverConfiguration that starts the service.
 */
public abstract class LoverDataStore {

    // Flutter's loverCollect* calls are handled only while this is on.
    public static boolean gpsReportEnabled = true;
    public static boolean fenceReportEnabled;
    public static boolean batteryReportEnabled;
    public static boolean wifiReportEnabled;

    public static int wifiInterval = 60;
    public static int wifiMinInterval = 300;
    public static int batteryInterval = 600;
    public static int batteryMinInterval = 60;
    public static int gpsDistance = 100;

    public static String tdtKey;

    /**
     * Takes the switches and intervals of a new configuration. Intervals that are not positive keep
     * their current value.
     */
    public static void applyConfiguration(LoverConfiguration config) {
        if (config == null) return;
        fenceReportEnabled = config.getIsGeoFenceOpen() == 1;
        batteryReportEnabled = config.getIsBatOpen() == 1;
        wifiReportEnabled = config.getIsWifiOpen() == 1;
        if (config.getConfigEvent() > 0) wifiInterval = config.getConfigEvent();
        if (config.getConfigReportMax() > 0) wifiMinInterval = config.getConfigReportMax();
        if (config.getConfigRefreshData() > 0) batteryInterval = config.getConfigRefreshData();
        if (config.getConfigReportMin() > 0) batteryMinInterval = config.getConfigReportMin();
        if (config.getConfigGpsDistance() > 0) gpsDistance = config.getConfigGpsDistance();
        tdtKey = config.getTdt();
    }

    /**
     * Great-circle distance in metres (haversine, mean earth radius).
     */
    public static float distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371008.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
