/*
 * Shows a paged list of music columns with two tabs, an empty-state message and paging triggered
 * by scrolling. onCreate runs init, which wires up the tabs, list, adapter and listeners, and then
 * loads tab 0 with reload set. Tab clicks and scrolling near the end call loadData again. loadData
 * creates one MusicColumnAllDataSource on first use, and its finish listener pushes results into
 * the adapter through updateList and switches the empty views. The data source type is always the
 * current tabIndex, which the click handler and the scroll listener share.
 */
package com.fenvirel.music;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.model.DataSource;
import com.fenvirel.music.model.MusicColumnAllDataSource;
import com.fenvirel.music.model.MusicColumnModel;
import com.fenvirel.synchfun.R;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.ToastUtils;

public class MusicColumnAllActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Created on the first loadData call and reused afterwards; only its type changes between
     * tabs.
     */
    private MusicColumnAllDataSource dataSource;
    private ListView listView;
    private MusicColumnAllListViewAdapter adapter;

    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Current tab, 0 or 1; it is passed as the data source type on every load.
     */
    private int tabIndex = 0;

    private RelativeLayout firstTabLayout,secondTabLayout;
    private ImageView firstTabIcon,secondTabIcon;
    private TextView firstTabText,secondTabText;

    /**
     * Undoes showEmptyMessage for the text and the image; updateList is what makes the list
     * visible again.
     */
    private void hideEmptyViews() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                emptyText.setVisibility(View.INVISIBLE);
                emptyImage.setVisibility(View.INVISIBLE);

            }
        });
    }

    /**
     * Needs the content layout in place, so it runs from init after super.onCreate; both tab
     * containers send their clicks to onClick.
     */
    private void initTabs(){
        firstTabLayout = (RelativeLayout) findViewById(R.id.Xh);
        firstTabLayout.setOnClickListener(this);
        secondTabLayout = (RelativeLayout) findViewById(R.id.ai);
        secondTabLayout.setOnClickListener(this);

        firstTabIcon = (ImageView) findViewById(R.id.Yh);
        secondTabIcon = (ImageView) findViewById(R.id.bi);

        firstTabText = (TextView) findViewById(R.id.Zh);
        secondTabText = (TextView) findViewById(R.id.ci);
        updateTabs(tabIndex);
    }

    // Tab appearance is not changed here.
    private void updateTabs(int category){
    }

    /**
     * Because of the null check, the listener and the page size of 10 are set up only once. Later
     * calls only change the type and start a load, so switching tabs reuses the same source with a
     * new type.
     */
    private void loadData(final int type,final boolean reload){
        if (null == dataSource) {
            dataSource = new MusicColumnAllDataSource(10, type);
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onReloadDataFinish(DataSource ds, boolean success, int error, String errorString) {
                    if (null != dataSource) {
                        updateList(dataSource,reload);

                        // After a reload result, a missing or empty list shows the R.string.dc
                        // empty message, and any non-empty list hides it.
                        if (dataSource.getDataList() == null || dataSource.getDataList().getDataList().size() <= 0) {
                            showEmptyMessage(R.string.dc);
                        }
                        else if (dataSource != null && dataSource.getDataList() != null && dataSource.getDataList().getDataList().size() > 0) {
                            hideEmptyViews();
                        }
                    }

                    // Errors are logged even when data arrived; only code 1112 also shows the
                    // R.string.Id toast.
                    if (error != 0) {
                        Logger.error("MusicPublishActivity  errorCode: %s errorString: %s", error, errorString);
                        if (error == 1112) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(MusicColumnAllActivity.this, getResources().getString(R.string.Id));
                                }
                            });
                        }
                    }
                }

                @Override
                public void onLoadMoreDataFinish(DataSource source, boolean success, int error, String errorString) {
                    if (dataSource != null) {
                        updateList(dataSource,reload);
                    }
                    if (error != 0) {
                        Logger.error("MusicPublishActivity  errorCode: %s errorString: %s", error, errorString);
                        if (error == 1112) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(MusicColumnAllActivity.this, getResources().getString(R.string.Id));
                                }
                            });
                        }
                    }
                }
            });
        }
        dataSource.setType(type);
        dataSource.loadData(reload);
    }

    /**
     * Posted through BitmapUtil.runOnWorker so the visibility change and the adapter update run
     * together. A missing data list reaches the adapter as null, which leaves the list empty when
     * reload is set.
     */
    private void updateList(final MusicColumnAllDataSource dataSource,final boolean reload){
        if(dataSource != null){
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.VISIBLE);
                    adapter.updateData(dataSource.getDataList() == null ? null : dataSource.getDataList().getDataList(),reload);
                }
            });
        }
    }

    private void showEmptyMessage(final int resourceId) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setText(resourceId);
            }
        });
    }

    /**
     * listView and the empty views must be looked up before any load result calls updateList or
     * showEmptyMessage, which is why onCreate calls init before loadData.
     */
    private void init(){
        initTabs();

        listView = (ListView) findViewById(R.id.Uh);

        emptyImage = (ImageView) findViewById(R.id.Vh);
        emptyText = (TextView) findViewById(R.id.Wh);

        adapter = new MusicColumnAllListViewAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to adapter items because this list has no header views;
                // the model id picks the column page to open.
                MusicColumnModel model = (MusicColumnModel) adapter.getItem(position);
                ActivityNavigator.openMusicColumn(MusicColumnAllActivity.this,model.getId());
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last visible row within two of the end, e.g.
                // a count of 20 with last visible position 18. It then loads the next page of the
                // current tab, or shows the R.string.bc toast when the source reports no more
                // pages.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= view.getCount() - 2) {
                    if(dataSource.isHasMore()){
                        loadData(tabIndex,false);
                    }
                    else {
                        ToastUtils.show(MusicColumnAllActivity.this, getResources().getString(R.string.bc));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Vc);
        init();
        loadData(tabIndex,true);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.i0;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Clicking the tab that is already selected does nothing; switching sets tabIndex and
        // reloads from the first page.
        if (viewId == R.id.Xh) {
            if(tabIndex == 1){
                tabIndex = 0;
                updateTabs(0);
                loadData(tabIndex,true);
            }
        } else if (viewId == R.id.ai) {
            if(tabIndex == 0){
                tabIndex = 1;
                updateTabs(1);
                loadData(tabIndex,true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from an opened column page.
        MusicDataManager.getInstance().hide();
    }
}
