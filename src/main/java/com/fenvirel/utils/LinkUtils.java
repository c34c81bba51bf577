package com.fenvirel.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the live screens from their lists.
 */
public class LinkUtils {

    /** The live room of a live (LiveItemActivity reads "id" and "url_id"). */
    public static void openLiveRoom(Activity activity, long liveId, String urlId) {
        Intent intent = new Intent().setClassName(activity, "com.fenvirel.live.LiveItemActivity");
        intent.putExtra("id", liveId);
        intent.putExtra("url_id", urlId);
        activity.startActivity(intent);
    }
}
