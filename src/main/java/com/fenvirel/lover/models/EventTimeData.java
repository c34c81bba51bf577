package com.fenvirel.lover.models;

/**
 * The persisted record of EventTimeStore: the last time of each event kind.
 */
public class EventTimeData {
    public long bat_time;
    public long low_bat_time;
    public long net_time;
    public long service_time;
    public long geo_time;
}
