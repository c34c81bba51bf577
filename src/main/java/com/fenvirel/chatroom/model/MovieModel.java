/*
 * Holds one movie's data as plain mutable properties with no logic of its own. Each field is read
 * and written only through its matching getter and setter. Because the class implements
 * Serializable, a whole instance can be written by Java serialization, for example into an Intent
 * extra or a Bundle.
 */
package com.fenvirel.chatroom.model;

import java.io.Serializable;

/**
 * A movie of the cinema rooms: parsed from the movie lists (MovieDataList) and from a room's
 * content (CinemaModel.getMovie). Keys match the property names.
 */
public class MovieModel implements Serializable {

    /**
     * String fields stay null and number fields stay 0 until a setter or the parser fills them, so
     * readers should allow for missing values.
     */
    private String id;
    private String name;
    private String url;
    private String cover;
    private String intro;
    private int duration;
    /**
     * Unlike the other number fields, time is a long, so it can hold values beyond the int range.
     */
    private long time;
    /**
     * The underscore name is kept as it is; getR_id and setR_id carry it into the bean property
     * name r_id, which is what a parser that matches by property name uses.
     */
    private String r_id;
    /**
     * transcode, status and authType are stored as raw ints; nothing here checks their values or
     * gives them meaning.
     */
    private int transcode;
    private int status;
    private int authType;
    private String pushWallDes;
    private String nickname;
    private String headicon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getR_id() {
        return r_id;
    }

    public void setR_id(String r_id) {
        this.r_id = r_id;
    }

    public int getTranscode() {
        return transcode;
    }

    public void setTranscode(int transcode) {
        this.transcode = transcode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getPushWallDes() {
        return pushWallDes;
    }

    public void setPushWallDes(String pushWallDes) {
        this.pushWallDes = pushWallDes;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }
}
