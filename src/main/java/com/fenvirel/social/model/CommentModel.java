/*
 * Represents one comment with its author, an optional reply target and its text, and builds the
 * display line on first request. getUser and setUser convert between the flat author fields and a
 * SimpleUser. getShowSpanContent keeps its emoji spannable in showSpanContent.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.synchfun.R;

import java.util.Date;

import app.util2.BitmapUtil;
import app.util2.EmojiHelper;

public class CommentModel {
    @JSONField(name = "avatar")
    private String avatarUrl;
    @JSONField(name = "comment_content")
    private String content;
    @JSONField(name = "replyer")
    private SimpleUser replyUser;
    protected CharSequence showSpanContent;
    private Date time;
    /**
     * The JSON key id binds to the author's user id.
     */
    @JSONField(name = "id")
    private long userId;
    @JSONField(name = "nickname")
    private String userName;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public SimpleUser getReplyUser() {
        return replyUser;
    }

    /**
     * Builds "name : text" on first call; with a reply user it joins the name, a localized string,
     * the reply user's name and " : text". For example, userName "u1" and content "hi" give "u1 :
     * hi". Emoji are drawn 18dp square. The result is cached, so later edits to content or users
     * do not show.
     */
    public CharSequence getShowSpanContent() {
        if (showSpanContent == null) {
            String format;
            if (replyUser == null) {
                format = String.format("%s : %s", getUserName(), getContent());
            } else
                format = String.format("%s%s%s : %s", getUserName(), VideoHomeApplication.getInstance().getString(R.string.Yh),
                    replyUser.getUserName(), getContent());
            int dpToPx = BitmapUtil.dpToPx(18);
            showSpanContent = EmojiHelper.buildEmojiSpannableWh(VideoHomeApplication.getInstance(), format, dpToPx, dpToPx);
        }
        return showSpanContent;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Returns a new SimpleUser on each call, so changing it does not affect this comment.
     */
    public SimpleUser getUser() {
        SimpleUser model = new SimpleUser();
        model.setAvatarUrl(avatarUrl);
        model.setUserId(userId);
        model.setUserName(userName);
        return model;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReplyUser(SimpleUser replyUser) {
        this.replyUser = replyUser;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Copies the id, avatar and name out of user; a null user throws NullPointerException.
     */
    public void setUser(SimpleUser user) {
        this.userId = user.getUserId();
        this.avatarUrl = user.getAvatarUrl();
        this.userName = user.getUserName();
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
