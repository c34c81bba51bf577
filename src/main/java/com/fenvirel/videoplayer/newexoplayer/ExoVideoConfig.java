package com.fenvirel.videoplayer.newexoplayer;

import android.net.Uri;

/**
 * What the player is asked to play: one address is a single VIEW, several (comma separated) a
 * VIEW_LIST played one after another.
 */
public class ExoVideoConfig {

    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST";

    public String action;
    public Uri uri;
    public String[] Uris;

    public ExoVideoConfig(String url) {
        Uris = url == null ? new String[0] : url.split(",");
        if (Uris.length > 1) {
            action = ACTION_VIEW_LIST;
        } else {
            action = ACTION_VIEW;
            uri = Uri.parse(url == null ? "" : url);
        }
    }
}
