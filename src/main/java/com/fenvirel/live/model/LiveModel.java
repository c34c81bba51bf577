package com.fenvirel.live.model;

import java.io.Serializable;

/**
 * One live broadcast as the server lists it: id, title (name), cover shot, stream address,
 * state (1 = on air), likes, tags (comma separated) and start time.
 */
public class LiveModel implements Serializable {

    private long id;
    private String name;
    private String shotUrl;
    private String liveUrl;
    private int livingState;
    private long supportNums;
    private String tags;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShotUrl() {
        return shotUrl;
    }

    public void setShotUrl(String shotUrl) {
        this.shotUrl = shotUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public int getLivingState() {
        return livingState;
    }

    public void setLivingState(int livingState) {
        this.livingState = livingState;
    }

    public long getSupportNums() {
        return supportNums;
    }

    public void setSupportNums(long supportNums) {
        this.supportNums = supportNums;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
