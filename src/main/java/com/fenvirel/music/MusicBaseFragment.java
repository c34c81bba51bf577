/*
 * Base fragment for a single music list. onCreateView builds the list, the adapter from
 * createAdapter and a footer spacer, then starts the first load. Scrolling to idle near the end
 * loads more. The DataSource from createDataSource is created on the first loadData call, and both
 * of its finish callbacks feed applyDataSource. That method pushes items into the adapter, may
 * replace MusicDataManager's playlist and then re-highlights the row the manager is playing. A row
 * tap sets the manager's playlist and calls refreshPlaylist on the host, which must be a
 * MusicBaseActivity, and for source MFF also a MusicHomepageActivity.
 */
package com.fenvirel.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenvirel.model.DataSource;
import com.fenvirel.music.model.MusicColumnMusicsModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;

/**
 *  MusicBaseFragment 类<br/>
 *  1.所有音乐列表(单一列表)的基类<br/>
 *  2.列表播放的控制和加载<br/>
 */
public abstract class MusicBaseFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Static, so one value is shared by every instance of every subclass.
     */
    protected static int PAGE_SIZE = 20;
    protected View rootView;
    protected ListView listView;
    protected MusicBaseAdapter adapter;
    protected DataSource dataSource;
    protected WeakReference<Activity> activityRef;
    /**
     * 999999 means no selection. Otherwise this holds a ListView position, which for MFF and MCPF
     * is one more than the adapter index.
     */
    protected int selectedPosition = 999999;//当前选中position
    protected int initialPosition = 999999;
    /**
     * Cleared when a load starts and set true again only when data is applied, so scrolling cannot
     * start overlapping loads.
     */
    protected boolean canLoadMore = true;//控制可否加载更多
    /**
     * Stored for each load. When true, the next applied data replaces a non-empty manager
     * playlist.
     */
    private boolean reloadPending;//刷新状态

    /**
     * Acts only when the manager plays this fragment's source, giving the row with the current id
     * state 1 and all others 0. MCPF also needs the first item's channel to match, and MFF needs
     * the host's filter to equal the manager's selectedId. Example: an MFF match at adapter index
     * 4 sets selectedPosition 5.
     */
    protected void refreshPlayingState() {
        if(adapter == null ||adapter.getCount() == 0){
            return;
        }
        if(MusicDataManager.getInstance().getSource().equals(getMusicSource())) {
            MusicColumnMusicsModel currentMusic = MusicDataManager.getInstance().getCurrentMusic();
            long currentId = currentMusic.getId();
            int count = adapter.getCount();
            boolean containChannel = getMusicSource().equals(MusicDataManager.MusicSource.MCPF)&&((MusicColumnMusicsModel)adapter.getItem(0)).getChannelId() == currentMusic.getChannelId();
            // Short-circuit means the host is cast to MusicHomepageActivity only for source MFF.
            boolean checkChannel = getMusicSource().equals(MusicDataManager.MusicSource.MFF)&& ((MusicHomepageActivity)getActivity()).getFilterType() == MusicDataManager.getInstance().getSelectedId();
            for (int i = 0; i < count; i++) {
                if (((MusicColumnMusicsModel) adapter.getItem(i)).getId() == currentId && (!getMusicSource().equals(MusicDataManager.MusicSource.MCPF)||containChannel) && (!getMusicSource().equals(MusicDataManager.MusicSource.MFF) ||checkChannel)) {
                    setItemState(i, 1);
                    if(getMusicSource().equals(MusicDataManager.MusicSource.MFF)||getMusicSource().equals(MusicDataManager.MusicSource.MCPF)){
                        selectedPosition = i + 1;
                    }else {
                        selectedPosition = i;
                    }
                } else {
                    setItemState(i, 0);
                }
            }
        }else {
            // The manager plays another source, so every highlight is cleared.
            for (int i = 0; i < adapter.getCount(); i++) {
                setItemState(i, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activityRef = new WeakReference(getActivity());
        rootView = inflater.inflate(R.layout.music_common_column, container, false);
        listView = (ListView)rootView.findViewById(R.id.lv_music_common_column);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        View footView = new View(getActivity());
        // The footer spacer is 50dp tall and screen-wide. It counts in the list's getCount, so
        // loading triggers against items plus one.
        footView.setLayoutParams(new AbsListView.LayoutParams(ScreenInfo.screenWidth, BitmapUtil.dpToPx(50)));
        listView.addFooterView(footView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: 22 items plus the footer give getCount 23, so stopping with last
                // visible position 20 or more triggers a load.
                if (((AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) && (view.getLastVisiblePosition() >= view.getCount() -3))) {
                    if(dataSource.isHasMore() && canLoadMore){
                        loadMore(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(this);
        // The first load refreshes and leaves reloadPending false, so the manager playlist is not
        // replaced.
        loadData(true, false);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For MCPF, position 0 has no adapter row behind it and is ignored.
        if(getMusicSource().equals(MusicDataManager.MusicSource.MCPF)&&position == 0)
            return;
        // selectedPosition is reset when the tap belongs to a different context than the
        // manager's: another source, another MCPF channel or a changed MFF filter. The filter
        // change is also stored in the manager.
        if(!MusicDataManager.getInstance().getSource().equals(getMusicSource())){
            selectedPosition = 999999;
        }else if(getMusicSource().equals(MusicDataManager.MusicSource.MCPF)&&MusicDataManager.getInstance().getCurrentMusic().getChannelId() != ((MusicColumnMusicsModel)parent.getItemAtPosition(position)).getChannelId()){
            selectedPosition = 999999;
        }else if(getMusicSource().equals(MusicDataManager.MusicSource.MFF)){
            int activeTag = ((MusicHomepageActivity) getActivity()).getFilterType();
            if( activeTag != MusicDataManager.getInstance().getSelectedId()){
                selectedPosition = 999999;
                MusicDataManager.getInstance().setSelectedId(activeTag);
            }
        }
        // Tapping the selected row skips this block, so refreshPlaylist toggles pause and play.
        // Example: MFF with position 3 tapped after 6 highlights index 2, clears index 5 and
        // starts the playlist at 2.
        if(selectedPosition != position) {
            countPlayTimes((MusicColumnMusicsModel) parent.getItemAtPosition(position));
            adapter.setHighlight(getMusicSource().equals(MusicDataManager.MusicSource.MFF)||getMusicSource().equals(MusicDataManager.MusicSource.MCPF) ? position -1:position, 1);
            if(selectedPosition !=  999999) {
                adapter.setHighlight(getMusicSource().equals(MusicDataManager.MusicSource.MFF)||getMusicSource().equals(MusicDataManager.MusicSource.MCPF) ?selectedPosition -1 : selectedPosition, 0);
            }
            selectedPosition = position;
            // Passes the adapter's own musicList, with the index converted to an adapter index.
            MusicDataManager.getInstance().setPlaylist(getMusicSource(), adapter.musicList, getMusicSource().equals(MusicDataManager.MusicSource.MFF)||getMusicSource().equals(MusicDataManager.MusicSource.MCPF) ? selectedPosition -1 :selectedPosition);

        }
        ((MusicBaseActivity)getActivity()).refreshPlaylist();
    }

    public void setItemState(int position, int state) {
        adapter.setHighlight(position,state);
    }

    protected abstract MusicBaseAdapter createAdapter();

    protected abstract DataSource createDataSource();

    protected abstract MusicDataManager.MusicSource getMusicSource();

    // 音乐播放次数
    protected void countPlayTimes(MusicColumnMusicsModel musicModel) {
        ApiRequest request = new ApiRequest("api/app/music/count_music_play_times");
        request.addParam("id", CommonUtils.parseIntObjectOr(musicModel.getId(),0));
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                Logger.error("UrlRequest: %s errorCode: %s errorString: %s", request.getUrl(), errorCode, errorString);
            }

            @Override
            public void requestFinished(ApiRequest request) {

            }
        }).sendRequest(1);
    }

    protected void loadMore(boolean refresh) {
        loadData(refresh, true);
    }

    /**
     * Records the pending-reload flag, blocks further load-more, creates the source and listener
     * on first use, runs the onBeforeLoad hook, then asks the source to load. loadMore passes
     * refresh false with the flag true.
     */
    protected void loadData(boolean refresh, final boolean reloadPendingOnDataFinish) {
        reloadPending = reloadPendingOnDataFinish;
        canLoadMore = false;
        if (dataSource == null) {
            dataSource = createDataSource();
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onLoadMoreDataFinish(DataSource dataSource, boolean canceled,
                                                 int errorCode, String errorString) {
                    // Reads the fragment's field rather than the callback argument.
                    if(MusicBaseFragment.this.dataSource != null)
                        applyDataSource(MusicBaseFragment.this.dataSource);
                    if (errorCode != 0) {
                        Logger.error("MusicFragment  errorCode: %s errorString: %s ", errorCode, errorString);;
                    }
                }

                @Override
                public void onReloadDataFinish(DataSource dataSource, boolean canceled,
                                               int errorCode, String errorString) {

                    if(MusicBaseFragment.this.dataSource != null)
                        applyDataSource(MusicBaseFragment.this.dataSource);
                    if (errorCode != 0) {
                        Logger.error("MusicFragment errorCode: %s errorString: %s ", errorCode, errorString);;
                    }
                }
            });
        }
       onBeforeLoad();
        dataSource.loadData(refresh);
    }

    protected void onBeforeLoad() {
    }

    protected void applyDataSource(final DataSource dataSource) {
        // If there is no data list, nothing is applied and canLoadMore stays false.
        if (dataSource != null) {
            List dataList = null;
            if (dataSource.getDataList() != null) {
                dataList = dataSource.getDataList().getDataList();
            }
            if(dataList != null){
                final List items = dataList;
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateData(items);
                        canLoadMore = true;
                        // For MDHF, an empty manager playlist is seeded from index 0. Otherwise, a
                        // non-empty playlist is replaced with index -1 only when reloadPending is
                        // set, and the flag is cleared.
                        if(getMusicSource().equals(MusicDataManager.MusicSource.MDHF)&&MusicDataManager.getInstance().getPlaylist().size() == 0){
                            MusicDataManager.getInstance().setPlaylist(getMusicSource(), items,0);
                        } else if(MusicDataManager.getInstance().getPlaylist().size() != 0 && reloadPending) {
                            reloadPending = false;
                            MusicDataManager.getInstance().setPlaylist(getMusicSource(), items,-1);
                        }
                      // Re-highlights the playing row against the newly applied items.
                      refreshPlayingState();
                    }
                });
            }
        }

    }

}
