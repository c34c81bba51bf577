/*
 * Data bean for a channel, filled from JSON by fastjson. The @JSONField names bind snake_case keys
 * such as support_nums, poster_url and type_id to camelCase fields, while id, name, creator and
 * intro bind by their own names. The getters and setters only read and write these fields, with no
 * checks and no defaults beyond Java's zero, false and null.
 */
package com.fenvirel.channel.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class ChannelInfoModel {
	private long id;
    private String name;
    @JSONField(name = "support_nums")
    private int supportNums;
    @JSONField(name = "subscrib_nums")
    private int subscribNums;
    @JSONField(name = "total_videos")
    private int totalVideos;
    @JSONField(name="poster_url")
    private String posterUrl;
    @JSONField(name="icon_url")
    private String iconUrl;
    private String creator;
    private String intro;
    @JSONField(name = "type_id")
    private int typeId;
    @JSONField(name = "type_name")
    private String typeName;
    /**
     * The JSON key is_rss fills the boolean subscribe, which is read through isSubscribe; a
     * missing key leaves it false.
     */
    @JSONField(name = "is_rss")
    private boolean subscribe;
    /**
     * fastjson converts create_time into a java.util.Date; a missing key leaves it null.
     */
    @JSONField(name = "create_time")
    private Date createTime;
    
    @JSONField(name = "")
    private int updateNum;

    /**
     * Returns the stored Date object itself, so a caller that mutates it also changes this model.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public int getSubscribNums() {
        return subscribNums;
    }

    public int getSupportNums() {
        return supportNums;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getUpdateNum() {
        return updateNum;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    /**
     * Keeps the caller's Date reference as given; getCreateTime returns that same reference.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setSubscribNums(int subscribNums) {
        this.subscribNums = subscribNums;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void setSupportNums(int supportNums) {
        this.supportNums = supportNums;
    }

    public void setTotalVideos(int totalVideos) {
        this.totalVideos = totalVideos;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUpdateNum(int updateNum) {
        this.updateNum = updateNum;
    }
    
}
