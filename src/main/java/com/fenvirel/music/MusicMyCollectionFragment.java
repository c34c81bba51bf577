package com.fenvirel.music;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.music.model.MusicMyCollectionDataSource;

/**
 * "My collection" tab of the music home: the signed-in user's collected songs, reloaded from page
 * 1 whenever a song is collected or removed.
 */
public class MusicMyCollectionFragment extends MusicBaseFragment {

    @Override
    protected MusicBaseAdapter createAdapter() {
        return new MusicBaseAdapter(getActivity(), listView) {
        };
    }

    @Override
    protected DataSource createDataSource() {
        return new MusicMyCollectionDataSource(PAGE_SIZE, (int) SessionManager.getInstance().getUserId());
    }

    @Override
    protected MusicDataManager.MusicSource getMusicSource() {
        return MusicDataManager.MusicSource.MMCF;
    }

    /**
     * Called by the home screen after a collect/uncollect; the fragment may not have built its
     * list yet.
     */
    public void refresh() {
        if (dataSource == null) {
            return;
        }
        ((MusicMyCollectionDataSource) dataSource).resetPage();
        loadData(true, false);
    }
}
