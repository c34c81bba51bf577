/*
 * Shows a paged list of gift records, each with a sender avatar, a gift image, the gift name, its
 * coin value, the sender nickname and a time. onCreate wires a scroll listener and an adapter,
 * then loadData builds LiveGiftRecordDataSource once and asks it for the first page. Both finish
 * callbacks pass the source's whole current list to showData, which hands it to the adapter.
 * canLoadMore is cleared whenever a load starts and set again once showData has handled the
 * result, so scrolling cannot start a second page while one is pending.
 */
package com.fenvirel.live;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.R;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.live.model.LiveGiftRecordDataSource;
import com.fenvirel.live.model.LiveGiftRecordModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.utils.CheckUtils;
import com.fenvirel.utils.DateUtils;
import app.util2.LogUtils;
import app.util2.ToastUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveGiftRecordActivity extends BaseActivity {
    private ListView listView;
    private GiftRecordAdapter adapter;
    /**
     * False from the moment loadData starts until showData has run for the result.
     */
    private boolean canLoadMore = true;
    private LiveGiftRecordDataSource dataSource;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_live_gift_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.live_gift_record_list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops with the last row in view; with 20 rows, the last
                // visible position must be 19.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // isHasMore chooses between loading the next page and a no-more-data toast;
                    // canLoadMore skips the load while one is still pending.
                    if (dataSource.isHasMore()) {
                        if (canLoadMore) {
                            loadData(false);
                        }
                    } else {
                        ToastUtils.show(LiveGiftRecordActivity.this, getResources().getString(R.string.coin_no_more_data));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter = new GiftRecordAdapter(this);
        listView.setAdapter(adapter);
        loadData(true);
    }

    private void loadData(boolean reload) {
        // Cleared first so scroll events stop asking for pages until showData re-enables them.
        canLoadMore = false;
        // Unlike the follow list, the source takes no parameters; it is built once and reused for
        // every page.
        if (dataSource == null) {
            dataSource = new LiveGiftRecordDataSource(10);
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onLoadMoreDataFinish(DataSource dataSource, boolean succeed, int errorCode, String errorMsg) {
                    if (LiveGiftRecordActivity.this.dataSource != null) {
                        showData(LiveGiftRecordActivity.this.dataSource);
                    }
                    if (errorCode != 0) {
                        LogUtils.logError("LiveGiftRecordActivity  errorCode: %s errorString: %s ", errorCode, errorMsg);
                    }
                }

                @Override
                public void onReloadDataFinish(DataSource dataSource, boolean succeed, int errorCode, String errorMsg) {
                    if (LiveGiftRecordActivity.this.dataSource != null) {
                        showData(LiveGiftRecordActivity.this.dataSource);
                    }
                    if (errorCode != 0) {
                        LogUtils.logError("LiveGiftRecordActivity errorCode: %s errorString: %s ", errorCode, errorMsg);
                    }
                }
            });
        }
        // true restarts from the first page and false asks for the next one; the result arrives
        // through the listener above.
        dataSource.loadData(reload);
    }

    private void showData(final DataSource dataSource) {
        if (dataSource != null) {
            // The rows sit in the nested getDataList; a missing outer list is handled the same way
            // as a null row list.
            final List<LiveGiftRecordModel> itemList = dataSource.getDataList() == null ? null : (List<LiveGiftRecordModel>) dataSource.getDataList().getDataList();
            // Empty or null data posts a toast on the UI thread; only a null list returns early
            // after re-enabling paging, while an empty one reaches setItems and is ignored there.
            if (itemList == null || itemList.size() == 0) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(LiveGiftRecordActivity.this, getResources().getString(R.string.coin_empty_data));
                    }
                });
                if (itemList == null) {
                    canLoadMore = true;
                    LogUtils.logError("LiveGiftRecordActivity  List is null");
                    return;
                }
            }
            // setItems copies the whole list into the adapter, replacing what it held before.
            adapter.setItems(itemList);
            canLoadMore = true;
        }
    }

    class GiftRecordAdapter extends BaseAdapter {
        /**
         * The adapter's own copy of the rows; it changes only through setItems.
         */
        private List<LiveGiftRecordModel> items = new ArrayList<>();
        private Context context;

        public GiftRecordAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The record's gift id is used as its item id.
            return items.get(position).getGiftId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New row views are inflated once and their child views cached in a holder tag;
            // recycled views skip straight to binding.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_live_gift_record, null);
                GiftRecordViewHolder viewHolder = new GiftRecordViewHolder();
                viewHolder.headImageView = (WebImageView) convertView.findViewById(R.id.live_gift_record_head_icon);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.live_gift_record_gift_title_view);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.live_gift_record_gift_time_view);
                viewHolder.valueView = (TextView) convertView.findViewById(R.id.live_gift_record_gift_value_view);
                viewHolder.nickNameView = (TextView) convertView.findViewById(R.id.live_gift_record_gift_nickname_view);
                viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.live_gift_record_gift_subtitle_view);
                viewHolder.giftImageView = (WebImageView) convertView.findViewById(R.id.live_gift_record_gift_image_view);
                convertView.setTag(viewHolder);
            }
            GiftRecordViewHolder viewHolder = (GiftRecordViewHolder) convertView.getTag();
            LiveGiftRecordModel model = items.get(position);
            // The default drawable and round corners are set again on every bind because the view
            // may be a recycled row.
            viewHolder.headImageView.setDefaultDrawable(R.drawable.default_pet_icon);
            viewHolder.headImageView.setRoundCorners(true, 0);
            viewHolder.headImageView.setImageUrl(model.getHeadIcon());
            viewHolder.giftImageView.setImageUrl(model.getGiftUrl());
            viewHolder.titleView.setText(items.get(position).getGiftName());
            // The subtitle shows the same gift name as the title.
            viewHolder.subtitleView.setText(items.get(position).getGiftName());
            // Concatenating with an empty string turns the coin value into text, so setText gets a
            // string rather than a resource id.
            viewHolder.valueView.setText("" + items.get(position).getGiftVCoin());
            viewHolder.nickNameView.setText(items.get(position).getNickName());
            viewHolder.timeView.setText(DateUtils.formatTime(items.get(position).getTime()));
            return convertView;
        }

        public void setItems(final List<LiveGiftRecordModel> items) {
            // An empty list is dropped, so an empty page never clears rows already shown.
            if (CheckUtils.isEmpty(items)) return;
            // The clear, addAll and notifyDataSetChanged run together on the UI thread through
            // UiUtils.
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GiftRecordAdapter.this.items.clear();
                    GiftRecordAdapter.this.items.addAll(items);
                    notifyDataSetChanged();
                }
            });
        }

        class GiftRecordViewHolder {
            WebImageView headImageView;
            TextView titleView;
            TextView timeView;
            TextView valueView;
            WebImageView giftImageView;
            TextView nickNameView;
            TextView subtitleView;
        }
    }
}
