package com.fenvirel.lover.models;

/**
 * Location part of a Tdt (天地图) geocoder result.
 */
public class TdtGps {
    private double lon;
    private double lat;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
