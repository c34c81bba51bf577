/*
 * Holds the persisted fields of an upload entry and maps each one to a fixed JSON key through
 * fastjson's JSONField annotation, so the key names stay stable even where the Java field name
 * differs. The fields are package-private, so the Meta subclass in the same package assigns them
 * directly in its constructors, while the getters and setters give fastjson and other callers
 * access.
 */
package com.fenvirel.transfer.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class JsonMeta implements Serializable {

    @JSONField(name = "mediaType")
    int mediaType;

    /**
     * Serialized under the key "paths"; Meta.getFilePaths parses this text as a JSON array of
     * strings, so it must hold array text such as ["/a.mp4"] to yield any path.
     */
    @JSONField(name = "paths")
    String pathString;

    @JSONField(name = "priority")
    int priority;

    @JSONField(name = "progress")
    int progress;

    @JSONField(name = "state")
    int state;

    @JSONField(name = "totalFileSize")
    long totalFileSize;

    @JSONField(name = "uploadTime")
    long uploadTime;

    @JSONField(name = "uploadType")
    int uploadType;

    @JSONField(name = "uuid")
    String uuid;


    public int getMediaType() {
        return mediaType;
    }

    public String getPathString() {
        return pathString;
    }

    public int getPriority() {
        return priority;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public int getUploadType() {
        return uploadType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setPathString(String pathString) {
        this.pathString = pathString;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
