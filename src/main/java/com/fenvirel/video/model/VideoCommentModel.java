/*
 * Holds one video comment parsed from JSON and derives two display values from it. setContent also
 * builds spanString, an emoji-rendered copy of the text, and getShowTime turns the stored Date
 * into a relative or an absolute label each time it is called.
 */
package com.fenvirel.video.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.base.VideoHomeApplication;

import java.util.Date;

import app.util2.CommonUtils;
import app.util2.EmojiHelper;

public class VideoCommentModel {
    @JSONField(name = "id")
    private long id;

    @JSONField(name = "content")
    private String content;

    /**
     * Has no JSON key and no setter, so it is filled only by setContent and stays null until
     * content is set.
     */
    private CharSequence spanString;

    @JSONField(name = "headIcon")
    private String headIcon;

    @JSONField(name = "time")
    private Date time;

    @JSONField(name = "user_id")
    private long userId;

    @JSONField(name = "user_name")
    private String userName;


    public String getContent() {
        return content;
    }


    public String getHeadIcon() {
        return headIcon;
    }

    public long getId() {
        return id;
    }

    /**
     * @return the showTime
     */
    public String getShowTime() {
        // A missing time yields an empty label instead of a formatting error.
        if(time == null){
            return "";
        }
        Date now = new Date();
        // within one day (ms)
        if(now.getTime() - time.getTime() < 86400000L){
            return CommonUtils.formatTimeAgo(time);
        }else{
            // Older comments show date and time, with the year only when it differs from now; for
            // example, a comment two days old from this year uses MM-dd HH:mm.
            boolean sameYear = CommonUtils.isSameYear(now, time);
            return CommonUtils.formatDate(time, sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
        }
    }

    public CharSequence getSpanString() {
        return spanString;
    }

    /**
     * @return the time
     */
    public Date getTime() {
        return time;
    }


    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setContent(String content) {
        this.content = content;
        // Rebuilt on every set so that spanString keeps matching content; the helper is given the
        // application instance as its context.
        spanString = EmojiHelper.buildEmojiSpannable(VideoHomeApplication.getInstance(), content);
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @param time
     *            the time to set
     */
    public void setTime(Date time) {
        this.time = time;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


}
