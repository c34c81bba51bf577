/*
 * Describes one game as fastjson maps it from JSON. A few fields are renamed through annotations,
 * and the rest use their own names. PlayRoomModel fills one of these from a room's content string.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GameModel implements Serializable {

    /**
     * The display name comes from the JSON key title.
     */
    @JSONField(name = "title")
    private String name;
    @JSONField(name = "cover_list")
    private String[] coverList;
    /**
     * Unannotated fields such as created_time, max_player and min_player map to keys spelled
     * exactly as these names. No relation between min_player and max_player is checked.
     */
    private long created_time;
    private String id;
    private String intro;
    private int max_player;
    private int min_player;
    private String pushWallDes;
    /**
     * The playable URL arrives under play_url.
     */
    @JSONField(name = "play_url")
    private String url;
    private int type;
    private long updated_time;

    public String[] getCoverList() {
        return coverList;
    }

    public long getCreated_time() {
        return created_time;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getMax_player() {
        return max_player;
    }

    public int getMin_player() {
        return min_player;
    }

    public String getName() {
        return name;
    }

    public String getPushWallDes() {
        return pushWallDes;
    }

    public int getType() {
        return type;
    }

    public long getUpdated_time() {
        return updated_time;
    }

    public String getUrl() {
        return url;
    }

    public void setCoverList(String[] coverList) {
        this.coverList = coverList;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMax_player(int max_player) {
        this.max_player = max_player;
    }

    public void setMin_player(int min_player) {
        this.min_player = min_player;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPushWallDes(String pushWallDes) {
        this.pushWallDes = pushWallDes;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_time(long updated_time) {
        this.updated_time = updated_time;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
