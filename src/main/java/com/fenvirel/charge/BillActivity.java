/*
 * Shows one paged list of bills, chosen by the integer "type" extra: 0 gives charge bills and 1 or
 * 2 give consume bills. init wires up the ListView, the adapter, the title and a DataSource, and
 * onCreate then asks for the first page. Each finished load calls updateList, which hands the
 * source's current list to the adapter for that type. Scrolling near the end asks for the next
 * page, and canLoadMore keeps only one such request pending at a time. Tapping a row opens
 * BillDetailsActivity with the same type and that row's model.
 */
package com.fenvirel.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.ChargeBillDataSource;
import com.fenvirel.charge.model.ConsumeBillDataSource;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;

public class BillActivity extends BaseActivity {

    private DataSource dataSource;
    private ListView listView;
    private ChargeBillAdapter chargeAdapter;
    private ConsumeBillAdapter consumeAdapter;
    private View emptyView;
    private int billType;
    private final int pageSize = 10;
    /**
     * Set false when a next-page request goes out and set true again by updateList, so idle scroll
     * events can't send a second request while one is pending.
     */
    private boolean canLoadMore = true;

    private void updateList() {
        // Runs after both reload and load-more finish, whether or not they succeeded. A null or
        // empty list shows the empty view, and canLoadMore is re-armed in every case, so a failed
        // page can be asked for again by scrolling.
        List arr = dataSource.getUsedDataList();
        emptyView.setVisibility(arr == null || arr.isEmpty() ? View.VISIBLE : View.GONE);
        if (billType == 0) {
            chargeAdapter.setItems(arr);
        } else if (billType == 1 || billType == 2) {
            consumeAdapter.setBills(arr);
        }
        canLoadMore = true;
    }

    private void init() {
        listView = findViewById(R.id.V1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen uses type to choose the class it casts the "model" extra to,
                // so the model must come from the adapter that matches billType.
                Intent intent = new Intent(BillActivity.this, BillDetailsActivity.class).putExtra("type", billType);
                if (billType == 0) {
                    intent.putExtra("model", chargeAdapter.getItem(position));
                } else {
                    intent.putExtra("model", consumeAdapter.getItem(position));
                }
                startActivity(intent);
            }
        });
        emptyView = findViewById(R.id.W1);
        billType = getIntent().getIntExtra("type", 0);
        if (billType == 0) {
            chargeAdapter = new ChargeBillAdapter(this);
            listView.setAdapter(chargeAdapter);
            setTitle(R.string.x0);
        } else if (billType == 1 || billType == 2) {
            if (billType == 1) {
                setTitle(R.string.Ua);
            } else {
                setTitle(R.string.G5);
            }
            consumeAdapter = new ConsumeBillAdapter(this, billType);
            listView.setAdapter(consumeAdapter);
        } else {
            // Any other type value is treated as 2, with the consume adapter but no title set.
            billType = 2;
            consumeAdapter = new ConsumeBillAdapter(this, billType);
            listView.setAdapter(consumeAdapter);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Example: with 10 rows, count is 10, so stopping with position 8 or 9 visible
                    // asks for more, but only if the source reports more and no request is
                    // pending.
                    if (view.getLastVisiblePosition() >= view.getCount() - 2 && dataSource.isHasMore() && canLoadMore) {
                        canLoadMore = false;
                        dataSource.loadData(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // dataSource stays null until this line, so onCreate may call loadData only after init has
        // returned.
        dataSource = billType == 0 ? new ChargeBillDataSource(pageSize) : new ConsumeBillDataSource(pageSize, billType);
        dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override
            public void onReloadDataFinish(DataSource dataSource, boolean success, int requestId,
                                           String reason) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        updateList();
                    }
                });
            }

            @Override
            public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int requestId, String reason) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        updateList();
                    }
                });
            }
        });
    }

    @Override
    protected int myLayoutId() {
        return R.layout.h;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // The scroll listener passes false when it asks for more rows.
        dataSource.loadData(true);
    }
}
