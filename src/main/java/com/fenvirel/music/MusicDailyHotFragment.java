/*
 * Daily hot track list that relies entirely on MusicBaseFragment and only supplies its adapter, a
 * MusicDailyHotDataSource paged by PAGE_SIZE, and the MDHF music source tag.
 */
package com.fenvirel.music;

import com.fenvirel.model.DataSource;
import com.fenvirel.music.model.MusicDailyHotDataSource;

public class MusicDailyHotFragment extends MusicBaseFragment {
    @Override
    protected MusicBaseAdapter createAdapter() {
        return new MusicDailyHotListViewAdapter(getActivity(), listView);
    }

    @Override
    protected DataSource createDataSource() {
        return new MusicDailyHotDataSource(PAGE_SIZE);
    }

    @Override
    protected MusicDataManager.MusicSource getMusicSource(){
        return MusicDataManager.MusicSource.MDHF;
    }
}
