package com.fenvirel.lover.models;

/**
 * 电子围栏事件: which fence was entered (1) or left (2), and when.
 */
public class GeoFencingData {
    public String fence_id;
    public int event;
    public long time;

    public int getEvent() {
        return event;
    }

    public String getFence_id() {
        return fence_id;
    }

    public long getTime() {
        return time;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setFence_id(String fence_id) {
        this.fence_id = fence_id;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
