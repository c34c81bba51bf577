package com.fenvirel.lover.models;

/**
 * 电量数据模型: battery percent, status (1 charging) and the time it was read.
 */
public class BatteryData {
    public int bat_per;
    public int bat_status;
    public int event;
    public long rep_time;
    public long time;

    public BatteryData() {}

    public BatteryData(int batPer, int batStatus) {
        this.bat_per = batPer;
        this.bat_status = batStatus;
        this.time = System.currentTimeMillis();
    }

    public int getBat_per() {
        return bat_per;
    }

    public int getBat_status() {
        return bat_status;
    }

    public int getEvent() {
        return event;
    }

    public long getRep_time() {
        return rep_time;
    }

    public long getTime() {
        return time;
    }

    public void setBat_per(int bat_per) {
        this.bat_per = bat_per;
    }

    public void setBat_status(int bat_status) {
        this.bat_status = bat_status;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setRep_time(long rep_time) {
        this.rep_time = rep_time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
