/*
 * Wraps a list of RecommendUrl entries. The list starts empty, so getUrls returns non-null until
 * setUrls passes null.
 */
package com.fenvirel.chatroom.model;

import java.util.ArrayList;
import java.util.List;

public class CacheRecommendUrlModel {
    private List<RecommendUrl> urls = new ArrayList<RecommendUrl>();

    public List<RecommendUrl> getUrls() {
        return urls;
    }

    public void setUrls(List<RecommendUrl> urls) {
        this.urls = urls;
    }
}
