package com.fenvirel.cache.model;

/**
 * A cached text value and the time (ms) it was stored.
 */
public class CacheValue {

    public String value;

    public long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
