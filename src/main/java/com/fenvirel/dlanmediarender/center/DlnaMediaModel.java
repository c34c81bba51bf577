package com.fenvirel.dlanmediarender.center;

/**
 * Media a DLNA controller pushed to this renderer: its URL and title.
 */
public class DlnaMediaModel {

    private String url = "";
    private String title = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
