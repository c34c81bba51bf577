/*
 * Adds no behavior of its own; it only passes the activity and list view to MusicBaseAdapter's
 * constructor.
 */
package com.fenvirel.music;

import android.app.Activity;
import android.widget.ListView;

public class MusicColumnPageListViewAdapter extends MusicBaseAdapter{
    public MusicColumnPageListViewAdapter(Activity activity, ListView listViewContainer) {
        super(activity, listViewContainer);
    }
}
