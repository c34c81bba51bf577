/*
 * Pairs one channel's info with the list of videos shown under it; HomeVideo holds a list of these
 * under its channel_videos key.
 */
package com.fenvirel.video.model;

import com.fenvirel.channel.model.ChannelInfoModel;

import java.util.List;

public class HomeDownVideo{
    private ChannelInfoModel channel;
    private List<VideoModel> videos;

    public ChannelInfoModel getChannel() {
        return channel;
    }

    public List<VideoModel> getVideos() {
        return videos;
    }

    public void setChannel(ChannelInfoModel channel) {
        this.channel = channel;
    }

    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
    }
}
