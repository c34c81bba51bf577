/*
 * Holds a list of strings and a long named cache. Both fields are public and are also exposed
 * through plain getters and setters.
 */
package com.fenvirel.chatroom.model;

import java.util.ArrayList;

public class BlackWebsiteModel {

    public ArrayList<String> list;
    public long cache;

    public long getCache() {
        return cache;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setCache(long cache) {
        this.cache = cache;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}
