/*
 * Serializable bean for one tag's id, name and classify code, with plain accessors that neither
 * check nor default anything, so an unset name stays null and the numbers start at zero.
 */
package com.fenvirel.model;

import java.io.Serializable;

/**
 * A video tag; classify 1 = primary, 2 = secondary, other = type tags.
 */
public class VideoTag implements Serializable {

    private long id;
    private String name;
    private int classify;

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

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }
}
