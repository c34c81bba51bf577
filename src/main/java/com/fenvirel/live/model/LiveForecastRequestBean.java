/*
 * Holds a url_id string and a numeric id; fastjson maps urlId from the "url_id" key and reads id
 * under its own name.
 */
package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;

public class LiveForecastRequestBean {

    @JSONField(name = "url_id")
    private String urlId;

    private long id;

    public long getId() {
        return id;
    }

    public String getUrlId() {
        return urlId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }
}
