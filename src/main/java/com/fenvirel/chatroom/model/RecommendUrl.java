package com.fenvirel.chatroom.model;

/**
 * One recommended site (api/space/get_movie_urls): the name shown and the address loaded.
 */
public class RecommendUrl {

    private String name;
    private String url;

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
}
