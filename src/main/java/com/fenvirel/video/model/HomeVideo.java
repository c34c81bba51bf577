/*
 * Home payload holding a carousel list of videos plus per-channel sections, where each
 * HomeDownVideo carries one channel's info and that channel's videos.
 */
package com.fenvirel.video.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class HomeVideo{
    private List<VideoModel> carousel;

    /**
     * Binds to the JSON key channel_videos, while carousel has no annotation and binds by its own
     * property name.
     */
    @JSONField(name = "channel_videos")
    private List<HomeDownVideo> channelVideo;

    public List<VideoModel> getCarousel() {
        return carousel;
    }

    public List<HomeDownVideo> getChannelVideo() {
        return channelVideo;
    }

    public void setCarousel(List<VideoModel> carousel) {
        this.carousel = carousel;
    }

    public void setChannelVideo(List<HomeDownVideo> channelVideo) {
        this.channelVideo = channelVideo;
    }
}
