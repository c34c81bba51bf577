/*
 * Pairs a list of URL strings with a long named valide. Neither field is validated, and setters
 * replace them as given.
 */
package com.fenvirel.chatroom.model;

import java.util.ArrayList;

public class CacheBlackWebsiteUrlModel {
    private long valide = 0;
    /**
     * Starts as an empty list, so getUrls returns non-null until setUrls is given null.
     */
    private ArrayList<String> urls = new ArrayList<String>();

    public ArrayList<String> getUrls() {
        return urls;
    }

    public long getValide() {
        return valide;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public void setValide(long valide) {
        this.valide = valide;
    }

}
