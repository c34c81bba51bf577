package com.fenvirel.lover.models;

/**
 * 定位数据模型: latitude, longitude and the fix time (c_time).
 */
public class GpsData {
    public double lat;
    public double lon;
    public long c_time;
    public long rep_time;

    public GpsData() {}

    public GpsData(double lat, double lon, long cTime) {
        this.lat = lat;
        this.lon = lon;
        this.c_time = cTime;
    }

    /**
     * A fix is valid when it has a time and its coordinates are in range and not both zero.
     */
    public boolean gainGpsValid() {
        return c_time > 0 && lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180 && !(lat == 0 && lon == 0);
    }

    public long getC_time() {
        return c_time;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public long getRep_time() {
        return rep_time;
    }

    public void setC_time(long c_time) {
        this.c_time = c_time;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setRep_time(long rep_time) {
        this.rep_time = rep_time;
    }
}
