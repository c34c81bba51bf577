package com.fenvirel.lover.models;

/**
 * Address component of a Tdt location result, held by TdtLocationData. Field and accessor names
 * are snake_case, and bean-based JSON mapping uses them as keys, so renaming either changes the
 * mapping.
 */
public class TdtAddressComponent {
    private String address;
    /**
     * The distance fields are ints, so a missing value reads as 0 and cannot be told apart from a
     * real distance of 0.
     */
    private int address_distance;
    private String address_position;
    private String city;
    /**
     * The codes are kept as Strings, so any leading zeros are preserved and they are not treated
     * as numbers.
     */
    private String city_code;
    private String county;
    private String county_code;
    private String nation;
    private String poi;
    private int poi_distance;
    private String poi_position;
    private String province;
    private String province_code;
    private String road;

    public String getAddress() {
        return address;
    }

    public int getAddress_distance() {
        return address_distance;
    }

    public String getAddress_position() {
        return address_position;
    }

    public String getCity() {
        return city;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getCounty() {
        return county;
    }

    public String getCounty_code() {
        return county_code;
    }

    public String getNation() {
        return nation;
    }

    public String getPoi() {
        return poi;
    }

    public int getPoi_distance() {
        return poi_distance;
    }

    public String getPoi_position() {
        return poi_position;
    }

    public String getProvince() {
        return province;
    }

    public String getProvince_code() {
        return province_code;
    }

    public String getRoad() {
        return road;
    }

    public int getRoad_distance() {
        return road_distance;
    }

    /**
     * This field is declared after its getter. Field order has no effect in Java, and it maps like
     * the others.
     */
    private int road_distance;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_distance(int address_distance) {
        this.address_distance = address_distance;
    }

    public void setAddress_position(String address_position) {
        this.address_position = address_position;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setCounty_code(String county_code) {
        this.county_code = county_code;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setPoi_distance(int poi_distance) {
        this.poi_distance = poi_distance;
    }

    public void setPoi_position(String poi_position) {
        this.poi_position = poi_position;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setRoad_distance(int road_distance) {
        this.road_distance = road_distance;
    }
}
