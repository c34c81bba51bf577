package com.fenvirel.lover.models;

/**
 * 当前数据模型
 */
public class LoverCurrentData {

    /**
     * Defaults to 2, while LoverConfiguration defaults its type to 1.
     */
    private int type = 2;
    private long time;
    /**
     * Field and accessor names use snake_case, and bean-based JSON mapping reads these names.
     * Renaming user_id or zone_id changes the mapped key.
     */
    private long user_id;
    private String zone_id;
    /**
     * bat, fence, gps, serv and wifi each stay null until set.
     */
    private BatteryData bat;
    private GeoFencingData fence;
    private GpsData gps;
    private ServiceTimeData serv;
    private WifiData wifi;

    public BatteryData getBat() {
        return bat;
    }

    public GeoFencingData getFence() {
        return fence;
    }

    public GpsData getGps() {
        return gps;
    }

    public ServiceTimeData getServ() {
        return serv;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public long getUser_id() {
        return user_id;
    }

    public WifiData getWifi() {
        return wifi;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setBat(BatteryData bat) {
        this.bat = bat;
    }

    public void setFence(GeoFencingData fence) {
        this.fence = fence;
    }

    public void setGps(GpsData gps) {
        this.gps = gps;
    }

    public void setServ(ServiceTimeData serv) {
        this.serv = serv;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setWifi(WifiData wifi) {
        this.wifi = wifi;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }
}
