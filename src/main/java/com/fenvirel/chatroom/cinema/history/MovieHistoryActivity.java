/*
 * Lists movie history in an XListView and returns a tapped entry's movie to the caller. onCreate
 * wires the adapter and a MovieHistoryDataSource, then starts a load. The data source's finish
 * callbacks pass its used list to the adapter and stop the list's loading indicator, and isHasMore
 * decides whether further paging stays enabled.
 */
package com.fenvirel.chatroom.cinema.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.util2.BitmapUtil;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.MovieHistoryDataSource;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.XListView;

public class MovieHistoryActivity extends BaseActivity implements DataSource.OnDataSourceFinishListener {
    private XListView listView;
    private MovieHistoryDataSource dataSource;
    private MovieHistoryAdapter historyAdapter;

    @Override
    protected int myLayoutId() {
        return R.layout.e0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (XListView) findViewById(R.id.gh);
        historyAdapter = new MovieHistoryAdapter(this);
        listView.setAdapter(historyAdapter);
        // Pulling down is disabled, so new pages come only from the load-more footer, which calls
        // loadData(false).
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen movie goes back under the "data" extra with result code 1, and the
                // screen closes.
                Intent data = new Intent();
                CinemaModel cinemaModel = (CinemaModel) parent.getAdapter().getItem(position);
                data.putExtra("data", cinemaModel.getMovie());
                setResult(1, data);
                finish();
            }
        });
        dataSource = new MovieHistoryDataSource(10);
        dataSource.setListener(this);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                dataSource.loadData(true);
            }

            @Override
            public void onLoadMore() {
                dataSource.loadData(false);
            }
        });
        // Initial load, using the same argument that onRefresh passes.
        dataSource.loadData(true);

    }

    @Override
    public void onLoadMoreDataFinish(DataSource source, boolean success, int message_res, String message) {
        // Both callbacks ignore success and the message and push the whole used list, so the
        // adapter receives everything gathered so far.
        historyAdapter.setMovies(source.getUsedDataList());
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                // Load-more is switched off once the source reports no more data.
                listView.setPullLoadEnable(source.isHasMore());
            }
        });
    }

    @Override
    public void onReloadDataFinish(DataSource source, boolean success, int message_res, String message) {
        historyAdapter.setMovies(source.getUsedDataList());
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.setPullLoadEnable(source.isHasMore());
            }
        });
    }
}
