/*
 * Holds one track as parsed by fastjson from a track-list response and carries it between Android
 * components. Fastjson fills the fields through the keys named in each JSONField annotation.
 * writeToParcel and the Parcel constructor move only ten fields, in one fixed order, so a track
 * rebuilt through CREATOR keeps its ids, names, image, format and path but loses its counts,
 * length, times and flags. getDuration turns the stored length into display text.
 */
package com.fenvirel.music.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import app.util2.CommonUtils;

public class MusicColumnMusicsModel implements Serializable, Parcelable {
    @JSONField(name = "Id")
    private long id;
    @JSONField(name = "music_name")
    private String musicName;
    @JSONField(name = "singer")
    private String singer;
    @JSONField(name = "intro")
    private String intro;
    @JSONField(name = "album")
    private String album;
    @JSONField(name = "img_one")
    private String image;
    @JSONField(name = "channel_id")
    private long channelId;
    @JSONField(name = "channel_name")
    private String channelName;
    /**
     * Raw length value that getDuration formats; it is not parcelled.
     */
    @JSONField(name = "length")
    private int length;
    @JSONField(name = "publish_time")
    private long publishTime;
    @JSONField(name = "is_recommend")
    private int isRecommend;
    @JSONField(name = "music_format")
    private String musicFormat;
    /**
     * Path of the audio file as sent by the server; it survives parcelling, unlike the numeric
     * fields.
     */
    @JSONField(name = "music_path")
    private String musicPath;
    @JSONField(name = "music_area")
    private String musicArea;
    @JSONField(name = "publisher_id")
    private long publisherId;
    @JSONField(name = "favorite_times")
    private int favoriteTimes;
    /**
     * Kept as the string the server sends, unlike the integer is_recommend.
     */
    @JSONField(name = "can_download")
    private String canDownload;
    @JSONField(name = "is_approved")
    private String isApproved;
    @JSONField(name = "play_times")
    private int playTimes;
    /**
     * Tags arrive as one string, not as a list.
     */
    @JSONField(name = "music_tags")
    private String musicTags;
    @JSONField(name = "praise_times")
    private int praiseTimes;
    @JSONField(name = "space_music_id")
    private String spaceMusicId;

    /**
     * Has no JSON key annotation and is not written to the parcel, so a parcelled copy always
     * comes back with this set to null; callers attach it with setMusicPayload.
     */
    private Object musicPayload;

    /**
     * The public no-argument constructor lets fastjson create the object before it calls the
     * setters.
     */
    public MusicColumnMusicsModel() {
    }

    public String getAlbum() {
        return album;
    }

    public String getCanDownload() {
        return canDownload;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Derived on each call from length through CommonUtils.formatTime rather than stored; after a
     * parcel round trip length is 0, so the duration is formatted from 0.
     */
    public String getDuration() {
        return CommonUtils.formatTime(getLength(),false);
    }

    public int getFavoriteTimes() {
        return favoriteTimes;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public String getIsApproved() {
        return isApproved;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public int getLength() {
        return length;
    }

    public String getMusicArea() {
        return musicArea;
    }

    public String getMusicFormat() {
        return musicFormat;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public Object getMusicPayload() {
        return musicPayload;
    }

    public String getMusicTags() {
        return musicTags;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public long getPublisherId() {
        return publisherId;
    }

    public String getSinger() {
        return singer;
    }

    public String getSpaceMusicId() {
        return spaceMusicId;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setCanDownload(String canDownload) {
        this.canDownload = canDownload;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setFavoriteTimes(int favoriteTimes) {
        this.favoriteTimes = favoriteTimes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsApproved(String isApproved) {
        this.isApproved = isApproved;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMusicArea(String musicArea) {
        this.musicArea = musicArea;
    }

    public void setMusicFormat(String musicFormat) {
        this.musicFormat = musicFormat;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setMusicPayload(Object musicPayload) {
        this.musicPayload = musicPayload;
    }

    public void setMusicTags(String musicTags) {
        this.musicTags = musicTags;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSpaceMusicId(String spaceMusicId) {
        this.spaceMusicId = spaceMusicId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the long id, five strings,
     * the long channelId, then three strings. Adding or reordering a field on one side without the
     * other shifts every later read.
     */
    protected MusicColumnMusicsModel(Parcel in) {
        id = in.readLong();
        musicName = in.readString();
        singer = in.readString();
        intro = in.readString();
        album = in.readString();
        image = in.readString();
        channelId = in.readLong();
        channelName = in.readString();
        musicFormat = in.readString();
        musicPath = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel and to allocate
     * typed arrays when a list of tracks is unparcelled.
     */
    public static final Creator<MusicColumnMusicsModel> CREATOR = new Creator<MusicColumnMusicsModel>() {
        @Override
        public MusicColumnMusicsModel createFromParcel(Parcel in) {
            return new MusicColumnMusicsModel(in);
        }

        @Override
        public MusicColumnMusicsModel[] newArray(int size) {
            return new MusicColumnMusicsModel[size];
        }
    };

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these ten fields are written; everything else, including length, counts, tags and the
     * payload, is left at its default on the receiving side. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(musicName);
        parcel.writeString(singer);
        parcel.writeString(intro);
        parcel.writeString(album);
        parcel.writeString(image);
        parcel.writeLong(channelId);
        parcel.writeString(channelName);
        parcel.writeString(musicFormat);
        parcel.writeString(musicPath);
    }
}
