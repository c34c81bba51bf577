/*
 * Fragment form of the paged bill list, which also handles type 3 rewards through
 * RewardBillAdapter. The type comes from the arguments set by setBillType, and onCreateView reads
 * it first. initView then builds the adapter, the listeners and the DataSource, and only after
 * that is the first page requested. Each finished load posts updateList, which hands the source's
 * list to the adapter for that type and re-enables paging. Tapping a row opens BillDetailsActivity
 * with the type and the tapped model.
 */
package com.fenvirel.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenvirel.charge.model.ChargeBillDataSource;
import com.fenvirel.charge.model.ConsumeBillDataSource;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;

public class BillFragment extends Fragment {

    private DataSource dataSource;
    private ListView listView;
    private ChargeBillAdapter chargeAdapter;
    private View emptyView, rootView;
    private int billType;
    private final int pageSize = 10;
    private ConsumeBillAdapter consumeAdapter;
    /**
     * Cleared when a next-page request goes out and set again in updateList, so at most one
     * request is pending.
     */
    private boolean canLoadMore = true;
    private RewardBillAdapter rewardAdapter;

    private void initView() {
        listView = rootView.findViewById(R.id.V1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BillDetailsActivity.class).putExtra("type", billType);
                // BillDetailsActivity casts the model by type, so each type must read from its own
                // adapter.
                if (billType == 3) {
                    intent.putExtra("model", rewardAdapter.getItem(position));
                } else {
                    if (billType == 0) {
                        intent.putExtra("model", chargeAdapter.getItem(position));
                    } else {
                        intent.putExtra("model", consumeAdapter.getItem(position));
                    }
                }
                startActivity(intent);
            }
        });
        emptyView = rootView.findViewById(R.id.W1);

        if (billType == 0) {
            chargeAdapter = new ChargeBillAdapter(getActivity());
            listView.setAdapter(chargeAdapter);
        } else if (billType == 1 || billType == 2) {
            consumeAdapter = new ConsumeBillAdapter(getActivity(), billType);
            listView.setAdapter(consumeAdapter);
        } else if (billType == 3) {
            rewardAdapter = new RewardBillAdapter(getActivity(), billType);
            listView.setAdapter(rewardAdapter);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Example: with a count of 20, stopping with position 18 or 19 visible asks
                    // for more, provided the source still has more and no request is pending.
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
        // Every non-zero type, 3 included, is loaded through ConsumeBillDataSource, and the type
        // is passed on to it.
        dataSource = billType == 0 ? new ChargeBillDataSource(pageSize) : new ConsumeBillDataSource(pageSize, billType);
        // Both callbacks run on success and on failure alike. Each one only refreshes the list,
        // which also re-arms paging.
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

    private void updateList() {
        List arr = dataSource.getUsedDataList();
        // A null or empty list shows the empty view, and the list is still handed to the adapter
        // below.
        emptyView.setVisibility(arr == null || arr.isEmpty() ? View.VISIBLE : View.GONE);
        if (billType == 0) {
            chargeAdapter.setItems(arr);
        } else if (billType == 1 || billType == 2) {
            consumeAdapter.setBills(arr);
        } else if (billType == 3) {
            rewardAdapter.setBills(arr);
        }
        canLoadMore = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.h, container, false);
        // Without arguments, billType keeps its field value. Fragments made through setBillType
        // always have arguments.
        if (getArguments() != null) {
            billType = getArguments().getInt("billType");
        }
        initView();
        // dataSource exists only once initView has run, so this call has to come after it.
        dataSource.loadData(true);
        return rootView;
    }


    /**
     * The type is also kept in the fragment arguments, so a fragment the system recreates keeps it.
     * An instance created without this call uses type 0.
     */
    public void setBillType(int billType) {
        this.billType = billType;
        Bundle args = new Bundle();
        args.putInt("billType", billType);
        setArguments(args);
    }
}
