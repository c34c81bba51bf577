/*
 * Holds one conversation list entry serialized with fastjson. Each field is bound by @JSONField to
 * a short JSON key such as troop, top or unread instead of its Java name. Yes/no values are kept
 * as ints and the time as a string. The getters and setters are plain: they check and derive
 * nothing.
 */
package com.fenvirel.flutter;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 会话列表的模型
 */
public class FlutterConversationModel {

    /**
     * 会话ID
     */
    @JSONField(name = "id")
    private long id;
    /**
     * 会话名称
     */
    @JSONField(name = "name")
    private String name;
    /**
     * 会话图标
     */
    @JSONField(name = "icon")
    private String icon;
    /**
     * 是否群聊
     */
    @JSONField(name = "troop")
    private int isTroop;
    /**
     * 主播类型
     */
    @JSONField(name = "anchor_type")
    private int anchor_type;

    /**
     * 摘要
     */
    @JSONField(name = "digest")
    private String digest;
    /**
     * 是否置顶
     */
    @JSONField(name = "top")
    private int isTop;
    /**
     * 会话时间
     */
    @JSONField(name = "time")
    private String time;
    /**
     * 未读数目
     */
    @JSONField(name = "unread")
    private int unReadCount;

    /**
     * 草稿内容
     */
    @JSONField(name = "draft")
    private String draft;

    /**
     * Accessor names keep the underscore form anchor_type, unlike the camel-case names used
     * elsewhere.
     */
    public int getAnchor_type() {
        return anchor_type;
    }

    public String getDigest() {
        return digest;
    }

    public String getDraft() {
        return draft;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the top flag as a raw int read from the JSON key top. No boolean mapping is done;
     * callers compare it themselves.
     */
    public int getIsTop() {
        return isTop;
    }

    /**
     * Serialized under the key troop, not isTroop; the value is whatever int was set or parsed.
     */
    public int getIsTroop() {
        return isTroop;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    /**
     * Unread count under the key unread. The setter accepts any int, negative values included.
     */
    public int getUnReadCount() {
        return unReadCount;
    }

    public void setAnchor_type(int anchor_type) {
        this.anchor_type = anchor_type;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setIsTroop(int isTroop) {
        this.isTroop = isTroop;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
