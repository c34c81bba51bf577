/*
 * Mutable holder for one toolbox list item. Nothing here ties the int type to the string fileType,
 * so each is set and read on its own.
 */
package com.fenvirel.screenwall.model;

/**
 * One item of the share toolbox lists (picture, video, document, pen tool): type, title and local file.
 */
public class SSToolContentModel {

    private int type;
    private String title;
    private String filePath;
    private String fileType;
    /**
     * A plain long with no unit fixed here; it is zero until set.
     */
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
