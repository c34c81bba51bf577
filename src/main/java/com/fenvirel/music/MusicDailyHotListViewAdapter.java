/*
 * Subclass of MusicBaseAdapter whose only change is that isPlayTimesVisible returns true.
 */
package com.fenvirel.music;

import android.app.Activity;
import android.widget.ListView;

public class MusicDailyHotListViewAdapter extends MusicBaseAdapter {

    public MusicDailyHotListViewAdapter(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    protected boolean isPlayTimesVisible() {
        return true;
    }
}
