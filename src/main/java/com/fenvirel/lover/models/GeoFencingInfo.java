package com.fenvirel.lover.models;

/**
 * 电子围栏定义: a named circle (centre and radius in metres).
 */
public class GeoFencingInfo {
    private String id;
    private String name;
    private double lat;
    private double lon;
    private int radius;

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public int getRadius() {
        return radius;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
