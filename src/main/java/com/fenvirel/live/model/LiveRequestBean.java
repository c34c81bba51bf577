/*
 * Holds request data for a live session, filled through its setters, the field constructor or
 * fastjson using the keys named on each field.
 */
package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;

public class LiveRequestBean {

    /**
     * The JSON key "troop_id" lands in roomId.
     */
    @JSONField(name = "troop_id")
    private String roomId;

    /**
     * The JSON key "url_id" lands in url.
     */
    @JSONField(name = "url_id")
    private String url;

    /**
     * Without an annotation, id is read under its own name.
     */
    private String id;

    /**
     * The JSON key "short_url" lands in iconUrl.
     */
    @JSONField(name = "short_url")
    private String iconUrl;

    @JSONField(name = "play_url")
    private String playUrl;

    @JSONField(name = "push_url")
    private String pushUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUrl() {
        return url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlayUrl(String palyUrl) {
        this.playUrl = palyUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LiveRequestBean() {
    }

    /**
     * This constructor leaves iconUrl null; only the setter or fastjson fills it.
     */
    public LiveRequestBean(String id, String url, String palyUrl, String pushUrl, String roomId) {
        this.id = id;
        this.url = url;
        this.playUrl = palyUrl;
        this.pushUrl = pushUrl;
        this.roomId = roomId;
    }
}
