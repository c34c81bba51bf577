/*
 * Serializable gift record filled from JSON, with fastjson names mapping snake_case keys such as
 * gift_url and play_num onto fields. Getters and setters read and write those fields directly. The
 * one exception is the gift URL, which is passed through the shared UrlDomainManager on every
 * read.
 */
package com.fenvirel.view.gift.svga.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.chatroom.model.RoomMemberModel;

import java.io.Serializable;

public class GiftDataModel implements Serializable {
    private String description;
    @JSONField(name = "gift_preview")
    private String giftPreview;
    @JSONField(name = "gift_url")
    private String giftUrl;
    private String id;
    /**
     * Kept as an int flag rather than a boolean, so callers compare the number themselves.
     */
    @JSONField(name = "is_predownload")
    private int isPredownload;
    private String name;
    @JSONField(name = "play_num")
    private int playNum;
    private int price;
    @JSONField(name = "status")
    private int status;
    /**
     * Carries no JSONField name, so the key send_to matches the field name as is. A non-null
     * RoomMemberModel here must itself be Serializable for Java serialization of this record to
     * succeed.
     */
    private RoomMemberModel send_to;
    /**
     * A long, so time values beyond int range are kept whole.
     */
    @JSONField(name = "time")
    private long time;
    private int type;

    public String getDescription() {
        return description;
    }

    public String getGiftPreview() {
        return giftPreview;
    }

    /**
     * The stored value stays raw and is rewritten on each call. A change in the domain manager
     * therefore shows on the next read, while setGiftUrl stores the unrewritten URL.
     */
    public String getGiftUrl() {
        return UrlDomainManager.getInstance().rewriteUrl(giftUrl);
    }

    public String getId() {
        return id;
    }

    public int getIsPredownload() {
        return isPredownload;
    }

    public String getName() {
        return name;
    }

    public int getPlayNum() {
        return playNum;
    }

    public int getPrice() {
        return price;
    }

    public RoomMemberModel getSend_to() {
        return send_to;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGiftPreview(String giftPreview) {
        this.giftPreview = giftPreview;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPredownload(int isPredownload) {
        this.isPredownload = isPredownload;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSend_to(RoomMemberModel model) {
        this.send_to = model;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
