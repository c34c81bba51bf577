/*
 * Groups the three kinds of search results, channels, live entries and videos, into one object.
 * With no JSON annotations, each list binds to the key that matches its property name.
 */
package com.fenvirel.video.model;

import com.fenvirel.channel.model.ChannelInfoModel;
import com.fenvirel.live.model.LiveModel;

import java.util.List;

public class VideoSearchModel {
    private List<ChannelInfoModel> channels;
    private List<LiveModel> lives;
    private List<VideoModel> videos;
    public List<ChannelInfoModel> getChannels() {
        return channels;
    }
    public List<LiveModel> getLives() {
        return lives;
    }

    public List<VideoModel> getVideos() {
        return videos;
    }

    public void setChannels(List<ChannelInfoModel> channels) {
        this.channels = channels;
    }
    public void setLives(List<LiveModel> lives) {
        this.lives = lives;
    }

    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
    }

}
