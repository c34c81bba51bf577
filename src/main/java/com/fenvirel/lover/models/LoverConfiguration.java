package com.fenvirel.lover.models;

import java.util.ArrayList;

/**
 * Configuration model for one lover entry. It only holds values and checks none of them, so
 * nothing here keeps configReportMin at or below configReportMax.
 */
public class LoverConfiguration {

    // 头像
    private String avatar;
    // zone id
    private String zoneId;
    // name
    private String nickname;
    // 服务环境（省级别）
    private String province;
    // 服务环境（城市级别）
    private String city;
    // 服务环境（国家级别）
    private String country;
    private int startType;
    private int configRefreshData;
    private int configReportMin;
    private int configReportMax;
    private int configGpsDistance;
    private int configDuration;
    private int tdtReflectGps;
    private int configEvent;
    /**
     * The is*Open switches are ints, not booleans, so a switch that was never set reads as 0.
     */
    private int isBatOpen;
    private int isGPSOpen;
    private int isWifiOpen;
    private int isGeoFenceOpen;
    /**
     * loverId is a long, while zoneId is kept as a String.
     */
    private long loverId;
    /**
     * type starts at 1, not at the int default of 0 like the other fields. LoverCurrentData starts
     * its own type at 2, so the two models can be told apart by this field.
     */
    private int type = 1;
    // 电子围栏数据定义配置
    private ArrayList<GeoFencingInfo> geoFences;
    // 天地图定位数据
    private String tdt;

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public int getConfigDuration() {
        return configDuration;
    }

    public int getConfigEvent() {
        return configEvent;
    }

    public int getConfigGpsDistance() {
        return configGpsDistance;
    }

    public int getConfigRefreshData() {
        return configRefreshData;
    }

    public int getConfigReportMax() {
        return configReportMax;
    }

    public int getConfigReportMin() {
        return configReportMin;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Returns the stored list itself, so changes a caller makes also change this configuration. It
     * is null until setGeoFences is called.
     */
    public ArrayList<GeoFencingInfo> getGeoFences() {
        return geoFences;
    }

    public int getIsBatOpen() {
        return isBatOpen;
    }

    public int getIsGPSOpen() {
        return isGPSOpen;
    }

    public int getIsGeoFenceOpen() {
        return isGeoFenceOpen;
    }

    public int getIsWifiOpen() {
        return isWifiOpen;
    }

    public long getLoverId() {
        return loverId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProvince() {
        return province;
    }

    public int getStartType() {
        return startType;
    }

    public String getTdt() {
        return tdt;
    }

    public int getTdtReflectGps() {
        return tdtReflectGps;
    }

    public int getType() {
        return type;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConfigDuration(int configDuration) {
        this.configDuration = configDuration;
    }

    public void setConfigEvent(int configEvent) {
        this.configEvent = configEvent;
    }

    public void setConfigGpsDistance(int configGpsDistance) {
        this.configGpsDistance = configGpsDistance;
    }

    public void setConfigRefreshData(int configRefreshData) {
        this.configRefreshData = configRefreshData;
    }

    public void setConfigReportMax(int configReportMax) {
        this.configReportMax = configReportMax;
    }

    public void setConfigReportMin(int configReportMin) {
        this.configReportMin = configReportMin;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGeoFences(ArrayList<GeoFencingInfo> geoFences) {
        this.geoFences = geoFences;
    }

    public void setIsBatOpen(int isBatOpen) {
        this.isBatOpen = isBatOpen;
    }

    public void setIsGPSOpen(int isGPSOpen) {
        this.isGPSOpen = isGPSOpen;
    }

    public void setIsGeoFenceOpen(int isGeoFenceOpen) {
        this.isGeoFenceOpen = isGeoFenceOpen;
    }

    public void setIsWifiOpen(int isWifiOpen) {
        this.isWifiOpen = isWifiOpen;
    }

    public void setLoverId(long loverId) {
        this.loverId = loverId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public void setTdt(String tdt) {
        this.tdt = tdt;
    }

    public void setTdtReflectGps(int tdtReflectGps) {
        this.tdtReflectGps = tdtReflectGps;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
