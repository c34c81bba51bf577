/*
 * Data holder filled by fastjson: the reply's "url" and "preview_url" map to videoUrl and
 * previewUrl, and the other fields are read under their own names. Being Serializable, an instance
 * can be put into a Bundle or Intent extra.
 */
package com.fenvirel.material.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One item of the material library (a video clip or a music track): its address, preview image,
 * duration (ms) and, once downloaded, where it lies on the device.
 */
public class MaterialModel implements Serializable {

    private long id;
    private String name;
    private String author;
    @JSONField(name = "url")
    private String videoUrl;
    @JSONField(name = "preview_url")
    private String previewUrl;
    private int duration;
    /**
     * Null until setLocalPath is called or a reply carries a "localPath" key.
     */
    private String localPath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
