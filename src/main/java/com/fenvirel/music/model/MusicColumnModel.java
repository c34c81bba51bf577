/*
 * Plain bean for one music channel, filled by fastjson from the keys named in each JSONField
 * annotation and read back through its getters.
 */
package com.fenvirel.music.model;

import com.alibaba.fastjson.annotation.JSONField;

public class MusicColumnModel {
    /**
     * The JSON key is the capitalised "Id", not "id".
     */
    @JSONField(name = "Id")
    private long id;
    @JSONField(name = "channel_name")
    private String name;
    @JSONField(name = "channel_post")
    private String post;
    @JSONField(name = "intro")
    private String intro;
    @JSONField(name = "support_times")
    private int supportTimes;
    @JSONField(name = "background")
    private String background;
    @JSONField(name = "channel_icon")
    private String icon;
    /**
     * Read from create_time; the getter and setter keep the creatTime spelling, so callers must
     * use that name.
     */
    @JSONField(name = "create_time")
    private long creatTime;
    /**
     * Number of tracks in the channel as reported by channel_total_musics, not counted locally.
     */
    @JSONField(name = "channel_total_musics")
    private int musicNum;
    /**
     * Kept as the raw integer from is_recommend rather than converted to a boolean.
     */
    @JSONField(name = "is_recommend")
    private int isRecommend;

    public String getBackground() {
        return background;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public int getMusicNum() {
        return musicNum;
    }

    public String getName() {
        return name;
    }

    public String getPost() {
        return post;
    }

    public int getSupportTimes() {
        return supportTimes;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setMusicNum(int musicNum) {
        this.musicNum = musicNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setSupportTimes(int supportTimes) {
        this.supportTimes = supportTimes;
    }
}
