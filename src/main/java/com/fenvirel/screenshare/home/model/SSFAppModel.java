/*
 * Plain data holder for one app on the home strip. Every field is null until set, and the setters
 * store values without checks.
 */
package com.fenvirel.screenshare.home.model;

/**
 * An app of the screen-share home strip: launched by package name, or its web page opened.
 */
public class SSFAppModel {

    private String id;
    private String name;
    private String icon;
    /**
     * link and packName are separate fields, and nothing here requires either one to be set.
     */
    private String link;
    private String packName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
