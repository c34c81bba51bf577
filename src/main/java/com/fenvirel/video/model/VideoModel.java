/*
 * Holds one video's data as parsed from JSON, with each annotated field bound to a snake_case key
 * such as play_times or charge_fee. Most members are plain accessors. setTags is the exception: it
 * turns the raw tag string into readable names in tagNameList, looking numeric ids up in
 * VideoTagManager. A few fields carry no JSON key annotation and are set directly by callers. The
 * class is Serializable, and VideoEpisodeModel extends it to keep its own series number.
 */
package com.fenvirel.video.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.VideoTagManager;

public class VideoModel implements Serializable{

    @JSONField(name = "id")
    private long id;

    /**
     * Kept as a String, unlike the Date in VideoCommentModel, so no date parsing happens in this
     * class.
     */
    @JSONField(name = "time")
    private String time;


    /**
     * Together with numInSeries, this places the video inside a series. VideoEpisodeModel
     * overrides the numInSeries accessors, so for episodes the value lives in the subclass field.
     */
    @JSONField(name = "series_id")
    private long seriesId;
    @JSONField(name = "series_set_num")
    private int numInSeries;
    @JSONField(name = "name")
    private String name;
    @JSONField(name = "authorize")
    private int authorize;
    @JSONField(name = "video_url")
    private String videoUrl;
    @JSONField(name = "shot_url")
    private String shotUrl;
    @JSONField(name = "praise_times")
    private int praiseTimes;
    @JSONField(name = "reward_times")
    private int rewardTimes;
    @JSONField(name = "reward_count")
    private int rewardCount;

    /** 播放次数 */
    @JSONField(name = "play_times")
    private int playedCount;
    /** 收藏次数 */
    @JSONField(name = "favorite_times")
    private int favorCount;
    /** 评论数 */
    @JSONField(name = "comment_num")
    private int commentNum;
    /** 时长 */
    @JSONField(name = "duration")
    private int duration;
    @JSONField(name = "channel_id")
    private long channelId;
    @JSONField(name = "channel_name")
    private String channelName;

    @JSONField(name = "video_path_preview")
    private String videoPathPreview;

    @JSONField(name = "tags")
    private String tags;

    @JSONField(name = "intro")
    private String intro;

    @JSONField(name = "video_type")
    private String videoType;

    @JSONField(name = "charge_type")
    private int chargeType;

    @JSONField(name = "charge_fee")
    private int chargeFee;

    @JSONField(name = "discount")
    private int discount;// 折扣

    @JSONField(name = "discount_fee")
    private int discountFee;// 折后价

    /**
     * The fields liveTime, isEmpty, localPath and videoClassType have no JSON key annotation, so
     * their values come through the matching setters.
     */
    private String liveTime;

    /**
     * Defaults to false; the setter is named setIsEmpty, and toString prints the flag.
     */
    private boolean isEmpty = false;

    private String localPath;
    private int videoClassType;


    /**
     * Built only by setTags. It stays null until setTags receives text that passes isNotEmptyText.
     */
    private List<String> tagNameList;

    public int getAuthorize() {
        return authorize;
    }
    /**
     * @return the channelId
     */
    public long getChannelId() {
        return channelId;
    }

    /**
     * @return the channelName
     */
    public String getChannelName() {
        return channelName;
    }

    public int getChargeFee() {
        return chargeFee;
    }

    public int getChargeType() {
        return chargeType;
    }

    /**
     * @return the commentNum
     */
    public int getCommentNum() {
        return commentNum;
    }

    public int getDiscount() {
        return discount;
    }

    public int getDiscountFee() {
        return discountFee;
    }

    public int getDuration() {
        return duration;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public long getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public int getNumInSeries() {
        return numInSeries;
    }

    /**
     * @return the playedCount
     */
    public int getPlayedCount() {
        return playedCount;
    }

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public int getRewardTimes() {
        return rewardTimes;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public String getShotUrl() {
        return shotUrl;
    }

    /**
     * May return null, and it returns the model's own list, so changes made by a caller change
     * this model.
     */
    public List<String> getTagNameList() {
        return tagNameList;
    }

    public String getTags() {
        return tags;
    }

    public String getTime() {
        return time;
    }

    /**
     * Derived from duration on every call through formatDurationShort, with no cached copy.
     */
    public String getTimeDuration() {
        return CommonUtils.formatDurationShort(duration);
    }

    public int getVideoClassType() {
        return videoClassType;
    }

    public String getVideoPathPreview() {
        return videoPathPreview;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setAuthorize(int authorize) {
        this.authorize = authorize;
    }

    /**
     * @param channelId
     *            the channelId to set
     */
    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * @param channelName
     *            the channelName to set
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChargeFee(int chargeFee) {
        this.chargeFee = chargeFee;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    /**
     * @param commentNum
     *            the commentNum to set
     */
    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setDiscountFee(int discountFee) {
        this.discountFee = discountFee;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumInSeries(int numInSeries) {
        this.numInSeries = numInSeries;
    }

    /**
     * @param playedCount
     *            the playedCount to set
     */
    public void setPlayedCount(int playedCount) {
        this.playedCount = playedCount;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setRewardTimes(int rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public void setShotUrl(String shotUrl) {
        this.shotUrl = shotUrl;
    }

    /**
     * Stores the raw string first, then appends names to tagNameList. The list is never cleared
     * here, so calling this twice accumulates names from both calls.
     */
    public void setTags(String tags) {
        this.tags = tags;

        // charAt(0) below runs only after this check passes, and null or failing text leaves
        // tagNameList untouched.
        if(CommonUtils.isNotEmptyText(tags)) {
            if(tagNameList == null) {
                tagNameList = new ArrayList<String>();
            }
            // A comma or a leading digit marks the text as an id list; anything else is treated as
            // one tag name. For example, "12" alone still goes through the split and the id
            // lookup.
            if(tags.contains(",") || Character.isDigit(tags.charAt(0))) {
                String[] temp = tags.split(",");
                if(temp != null && temp.length > 0) {
                    for (int i = 0; i < temp.length; i++) {
                        // The fallback 0 is passed in for pieces that do not parse. Tracing
                        // "3,abc": "3" becomes id 3, while "abc" becomes 0 and takes the literal
                        // branch.
                        long tagId = CommonUtils.parseLongOr(temp[i], 0l);
                        if(tagId > 0) {
                            // Positive ids are mapped to names; when the lookup gives text failing
                            // isNotEmptyText, the id is dropped rather than kept as a number.
                            String name = VideoTagManager.getInstance().getTagNameFromMap(tagId);
                            if(CommonUtils.isNotEmptyText(name)) {
                                tagNameList.add(name);
                            }
                        } else {
                            // Non-positive or non-numeric pieces such as "-5" or "abc" are kept as
                            // literal text, and empty pieces from input like "1,,2" are skipped.
                            if (CommonUtils.isNotEmptyText(temp[i])) {
                                tagNameList.add(temp[i]);
                            }
                        }
                    }
                }
            }else{
                // For example, "funny" is added as a single name.
                tagNameList.add(tags);
            }
        }
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVideoClassType(int videoClassType) {
        this.videoClassType = videoClassType;
    }

    public void setVideoPathPreview(String videoPathPreview) {
        this.videoPathPreview = videoPathPreview;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Builds a one-line debug string from the identifying and descriptive fields; the label
     * short_url prints shotUrl.
     */
    @Override
    public String toString() {
        return "sloth, VideoModel----->>" + "id:\u3000" + getId() + "--name: " + getName() + "--short_url: " +getShotUrl() + "---isEmpty: " + isEmpty()
                + "---ClassType: " + getVideoClassType() +"---durationg: "+ getDuration() +"---tags: "+ getTags() +"---intro: "+ getIntro()
                +"---SeriesId:  "+getSeriesId();
    }
}
