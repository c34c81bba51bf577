/*
 * Purchase history screen. It shows a pull-to-refresh XListView backed by a HistoryDataSource
 * created with the argument 20. Creation and pull-to-refresh reload from the start. Load-more asks
 * for the next page only when the data source reports more. Both paths end in the listener, which
 * calls showResult to push the current rows into the adapter and then stops the matching list
 * indicator. The adapter inflates historyItemLayout rows and binds each VideoPurchaseHis through a
 * ViewHolder kept in the row's tag.
 */
package com.fenvirel.video.buy;

import datasource.HistoryDataSource;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.TimeFormat;
import app.util2.ToastUtils;
import app.util2.VideoTagManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.XBaseAdapter;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.video.model.VideoPurchaseHis;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;

import java.util.List;

public class PurchaseHistoryActivity extends BaseActivity {
    private XListView listView;
    private HistoryAdapter adapter;
    /**
     * Created lazily on the first loadData call and reused afterwards, so its listener is attached
     * only once.
     */
    private HistoryDataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load takes the same reload path as pull-to-refresh.
        loadData(true);
    }

    @Override
    protected View myLayoutView() {
        // Divider, cache hint and selector are all transparent, leaving only a 10 dp gap between
        // rows.
        listView = new XListView(getApplicationContext());
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(BitmapUtil.dpToPx(10));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                // When no more pages exist, the footer is stopped here with a toast, because no
                // finish callback will arrive to stop it.
                if (dataSource.isHasMore()) {
                    loadData(false);
                } else {
                    ToastUtils.showToast(PurchaseHistoryActivity.this, getResources().getString(R.string.noMoreData));
                    listView.stopLoadMore();
                }
            }
        });
        adapter = new HistoryAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * With isReload true the data source restarts from the first page. With false it fetches the
     * next one. Results come back only through the listener set up below.
     */
    private void loadData(boolean isReload) {
        if (dataSource == null) {
            dataSource = new HistoryDataSource(20);
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onReloadDataFinish(DataSource dataSource, boolean isSuccessed, int status, String errorMessage) {
                    // Passes the activity's own dataSource field, not the callback argument. The
                    // success flag, status and message are not checked, so a failed load still
                    // reaches showResult.
                    showResult(PurchaseHistoryActivity.this.dataSource);
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the pull-down header after the rows are handed to the adapter.
                            listView.stopRefresh();
                        }
                    });
                }

                @Override
                public void onLoadMoreDataFinish(DataSource dataSource, boolean isSuccessed, int status, String errorMessage) {
                    showResult(PurchaseHistoryActivity.this.dataSource);
                    // Same as the reload case, but stops the load-more footer instead.
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopLoadMore();
                        }
                    });
                }
            });
        }
        dataSource.loadData(isReload);
    }

    private void showResult(DataSource dataSource) {
        if (dataSource != null) {
            // The rows sit one level down: getDataList() returns a wrapper whose own getDataList()
            // holds them. A null wrapper counts as no rows.
            List historyList = dataSource.getDataList() == null ? null : dataSource.getDataList().getDataList();
            // Both null and empty lists show the no-history toast. Only null returns early, so an
            // empty list still reaches setItems and clears the old rows.
            if (historyList == null || historyList.size() == 0) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(PurchaseHistoryActivity.this, getResources().getString(R.string.noHistory));
                    }
                });
                if (historyList == null) {
                    Logger.error("BillActivity  List<ChargeBillModel> is null");
                    return;
                }
            }
            adapter.setItems(historyList);
        }
    }

    /**
     * Static, so it keeps no reference to the activity. It uses the context and items fields
     * inherited from XBaseAdapter.
     */
    private static class HistoryAdapter extends XBaseAdapter {
        /**
         * Caches each row's child views once per inflated row, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private WebImageView coverView;
            private TextView nameView;
            private TextView priceView;
            private TextView labelView;
            private TextView introView;
            private TextView timeView;
            private LinearLayout tagLayout;

            public ViewHolder(View parentView) {
                coverView = (WebImageView) parentView.findViewById(R.id.historyCover);
                // The placeholder is set once when the row is created, not on every bind.
                coverView.setDefaultDrawable(R.mipmap.placeholderCover);
                nameView = (TextView) parentView.findViewById(R.id.historyName);
                labelView = (TextView) parentView.findViewById(R.id.historyLabel);
                introView = (TextView) parentView.findViewById(R.id.historyIntro);
                priceView = (TextView) parentView.findViewById(R.id.historyPrice);
                timeView = (TextView) parentView.findViewById(R.id.historyTime);
                tagLayout = (LinearLayout) parentView.findViewById(R.id.historyTags);
            }

            public void bind(VideoPurchaseHis videoPurchaseHis) {
                // Every bind dereferences getVideoModel(), so each record must carry a video
                // model.
                coverView.setImageUrl(videoPurchaseHis.getVideoModel().getShotUrl());
                nameView.setText(videoPurchaseHis.getVideoModel().getName());
                introView.setText(videoPurchaseHis.getVideoModel().getIntro());
                // Fills the priceFormat string resource with the record's price.
                priceView.setText(context.getString(R.string.priceFormat, videoPurchaseHis.getPrice()));
                timeView.setText(TimeFormat.formatDateTime(videoPurchaseHis.getTime()));
                // VideoTagManager fills tagLayout from the video's tags on each bind.
                VideoTagManager.showTags(context, tagLayout, videoPurchaseHis.getVideoModel().getTags());

            }
        }

        public HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. The holder is stored in the
            // view tag and read back for reused rows.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.historyItemLayout, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The cast assumes items holds a VideoPurchaseHis at every position.
            VideoPurchaseHis videoPurchaseModel = (VideoPurchaseHis) items.get(position);
            holder.bind(videoPurchaseModel);
            return convertView;
        }
    }
}
