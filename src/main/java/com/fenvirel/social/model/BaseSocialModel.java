/*
 * Holds one social post as fastjson parses it and derives two display forms. One is a typed
 * content object built from the content JSON and the type; the other is an emoji spannable built
 * from the text field. setContent and setType each rebuild contentObj once the other value is
 * present, so the result is the same whichever setter the parser calls first.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;

import java.util.Date;

import app.util2.CommonUtils;
import app.util2.EmojiHelper;
import app.util2.UrlUtils;

public class BaseSocialModel {
    @JSONField(name = "avatar")
    private String avatarUrl;
    @JSONField(name = "circle_id")
    private String circleId;
    /**
     * Derived, not mapped: built by BaseContentModels.getContent from contentObjText and type, and
     * null for text posts or unknown types.
     */
    private BaseContentModels contentObj;
    @JSONField(name = "content")
    private String contentObjText;
    @JSONField(name = "text")
    private String contentText;
    private CharSequence contentSpanText;
    @JSONField(name = "time")
    private Date date;
    @JSONField(name = "id")
    private String id;
    @JSONField(name = "is_supported")
    private boolean isFavored;
    @JSONField(name = "nickname")
    private String nickName;
    private String type;
    private String title;
    @JSONField(name = "user_id")
    private long userId;
    public String getAvatarUrl() {
        return avatarUrl;
    }
    public String getCircleId() {
        return circleId;
    }
    public String getContent() {
        return contentObjText;
    }
    public BaseContentModels getContentObj() {
        return contentObj;
    }
    public Date getDate() {
        return date;
    }
    public String getId() {
        return id;
    }
    public String getNickName() {
        return nickName;
    }
    public String getType() {
        return type;
    }
    public long getUserId() {
        return userId;
    }
    public boolean isFavored() {
        return isFavored;
    }

    /**
     * True only for a positive id equal to the session user's id, so an absent id of 0 never
     * counts as self.
     */
    public boolean isSelf() {
        return getUserId() > 0l && getUserId() == SessionManager.getInstance().getUserId();
    }
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }
    /**
     * If type is still empty, the object is built later by setType. For example, content ["a.jpg"]
     * with type "img" yields an ImageContentModels.
     */
    public void setContent(String content) {
        this.contentObjText = content;
        if (CommonUtils.isNotEmptyText(type)) {
            contentObj = BaseContentModels.getContent(content, type);
        }
    }
    public void setDate(Date date) {
        this.date = date;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setIsFavored(boolean isFavored) {
        this.isFavored = isFavored;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public void setType(String type) {
        this.type = type;
        if(CommonUtils.isNotEmptyText(contentObjText)) {
            contentObj = BaseContentModels.getContent(contentObjText, type);
        }
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public CharSequence getContentSpanText() {
        return contentSpanText;
    }

    public String getContentText() {
        return contentText;
    }

    /**
     * Keeps a URL-decoded copy of the text and builds the emoji spannable from the argument as
     * passed.
     */
    public void setContentText(String contentText) {
        this.contentText = UrlUtils.decode(contentText);
        this.contentSpanText = EmojiHelper.buildEmojiSpannable(VideoHomeApplication.getInstance(), contentText);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentObj(BaseContentModels contentObj) {
        this.contentObj = contentObj;
    }
}
