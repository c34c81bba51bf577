package com.fenvirel.cos.model;

/**
 * Result of a finished cloud (COS) upload: where the file now is.
 */
public class CosUploadResult {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
