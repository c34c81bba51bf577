/*
 * One purchase record parsed from JSON. It pairs the ids of the bought video, its series and the
 * buyer with the amount paid and the purchase time, and adds a nested VideoModel.
 */
package com.fenvirel.video.model;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoPurchaseHis {
    @JSONField(name = "id")
    private long id;
    @JSONField(name = "video_id")
    private long videoId;
    @JSONField(name = "series_id")
    private long seriesId;
    /**
     * userId is an int here, while the other ids in this class are long.
     */
    @JSONField(name = "user_id")
    private int userId;
    /**
     * The amount arrives under the JSON key vcoin, not price.
     */
    @JSONField(name = "vcoin")
    private int price;
    /**
     * A raw long, unlike the String time in VideoModel, with no conversion done in this class.
     */
    @JSONField(name = "time")
    private long time;
    /**
     * The nested video_info object is parsed into a full VideoModel, and the field stays null when
     * the key is absent.
     */
    @JSONField(name = "video_info")
    private VideoModel videoModel;

    public long getId() {
        return id;
    }
    
    public int getPrice() {
        return price;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public long getTime() {
        return time;
    }

    public int getUserId() {
        return userId;
    }

    public long getVideoId() {
        return videoId;
    }

    public VideoModel getVideoModel() {
        return videoModel;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setVideoModel(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

}
