package app.lover.sensor;

import com.fenvirel.lover.models.GpsData;

/**
 * Shared state of the partner-status reports: the partner shown in the notification (avatar url and
 * nickname) and this device's last fixes.
 */
public abstract class LoverReporter {

    public static String partnerAvatar;
    public static String partnerNickname;

    // last fix of this device, and the last one that was reported
    public static GpsData cachedGps;
    public static GpsData reportedGps;

    /**
     * A new fix is kept; it counts as reportable when nothing was reported yet or it moved at least
     * LoverDataStore.gpsDistance metres from the last reported fix.
     */
    public static boolean updateGps(GpsData gps) {
        if (gps == null || !gps.gainGpsValid()) return false;
        cachedGps = gps;
        if (reportedGps == null || LoverDataStore.distanceMeters(reportedGps.lat, reportedGps.lon, gps.lat, gps.lon) >= LoverDataStore.gpsDistance) {
            gps.rep_time = System.currentTimeMillis();
            reportedGps = gps;
            return true;
        }
        return false;
    }
}
