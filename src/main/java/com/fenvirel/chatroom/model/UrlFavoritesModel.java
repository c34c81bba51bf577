package com.fenvirel.chatroom.model;

/**
 * One saved web-video page (name and address), kept in UrlFavorites; time is when it was saved.
 */
public class UrlFavoritesModel {

    private String name;
    private String url;
    private long time;

    public UrlFavoritesModel() {
    }

    public UrlFavoritesModel(String name, String url) {
        this.name = name;
        this.url = url;
        this.time = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
