/*
 * Plain data holder that fastjson fills from a JSON object, mapping the keys apps, category,
 * content and content_type onto fields that are read and written through getters and setters; the
 * content array becomes a list of SSFContentModel entries.
 */
package com.fenvirel.screenshare.home.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class SSFBaseModel {
    @JSONField(name = "apps")
    private int[] apps;

    @JSONField(name = "category")
    private int category;

    /**
     * Is null when the JSON has no content key, so iterating the result of getContentList then
     * throws.
     */
    @JSONField(name = "content")
    private ArrayList<SSFContentModel> contentList;

    @JSONField(name = "content_type")
    private int contentType;

    public int[] getApps() {
        return apps;
    }

    public int getCategory() {
        return category;
    }

    public ArrayList<SSFContentModel> getContentList() {
        return contentList;
    }

    public int getContentType() {
        return contentType;
    }

    public void setApps(int[] apps) {
        this.apps = apps;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setContentList(ArrayList<SSFContentModel> contentList) {
        this.contentList = contentList;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
