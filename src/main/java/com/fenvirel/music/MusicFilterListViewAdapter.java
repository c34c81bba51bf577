/*
 * Subclass of MusicBaseAdapter that only passes the activity and list view through to the base
 * constructor.
 */
package com.fenvirel.music;

import android.app.Activity;
import android.widget.ListView;

public class MusicFilterListViewAdapter extends MusicBaseAdapter {
    public MusicFilterListViewAdapter(Activity activity, ListView listView) {
        super(activity, listView);
    }
}
