/*
 * Shows the user's blocked list from a BlacklistDataSource in a pull-to-refresh XListView and lets
 * each entry be unblocked. Refresh and load-more both call loadData, with true for a reload and
 * false for the next page. Both finish callbacks copy the source's used data list into anchors,
 * which the inner adapter renders. Unblocking posts to api/synch/unblock with the entry's user id
 * and, on success, drops the row from anchors and from the source's list. An empty view is shown
 * whenever anchors is empty.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.model.DataSource;
import com.fenvirel.setting.model.BlackUserModel;
import com.fenvirel.setting.model.BlacklistDataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.Logger;

public class BlackAnchorListActivity extends BaseActivity {

    private XListView listView;
    private BlacklistDataSource dataSource;
    private AnchorAdapter adapter;

    /**
     * This is the adapter's backing list. It is refilled from the data source and shrunk by
     * unblocks, and it holds BlackUserModel items.
     */
    private List anchors = new ArrayList();
    private View emptyView;

    @Override
    protected int myLayoutId() {
        return R.layout.a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.k0);
        adapter = new AnchorAdapter();
        emptyView = findViewById(R.id.q);
        listView = (XListView) findViewById(R.id.p);
        listView.setAdapter(adapter);
        // The listener reads dataSource only when the user pulls, so it can be set before
        // dataSource is created below.
        listView.setXListViewListener(new XListView.XListViewListener(){

            @Override
            public void onRefresh() {
                BlackAnchorListActivity.this.dataSource.loadData(true);
            }

            @Override
            public void onLoadMore() {
                BlackAnchorListActivity.this.dataSource.loadData(false);
            }
        });

        dataSource = new BlacklistDataSource(20);
        // The finish listener is attached before the first loadData call so that the first result
        // reaches it.
        dataSource.setListener(new DataSource.OnDataSourceFinishListener(){
            @Override
            public void onReloadDataFinish(DataSource source, boolean result, int statusCode, String errorMessage) {
                Logger.error("requestFinished ");
                BitmapUtil.runOnWorker(new Runnable() {
                    public void run() {
                        // The source's used list is treated as everything loaded so far, so
                        // anchors is cleared and refilled instead of appended to. The result and
                        // statusCode arguments are not read here.
                        anchors.clear();
                        if(source.getUsedDataList()!=null) {
                            anchors.addAll(source.getUsedDataList());
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(anchors.isEmpty() ? View.VISIBLE : View.GONE);
                        // Load-more stays enabled only while the source reports more data.
                        listView.setPullLoadEnable(source.isHasMore());

                    }
                });
            }

            @Override
            public void onLoadMoreDataFinish(DataSource source, boolean result, int statusCode, String errorMessage) {
                BitmapUtil.runOnWorker(new Runnable() {
                    public void run() {
                        // This is the same full refill as after a reload, so load-more depends on
                        // the source's used list still including earlier pages.
                        anchors.clear();
                        if(source.getUsedDataList()!=null) {
                            anchors.addAll(source.getUsedDataList());
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(anchors.isEmpty() ? View.VISIBLE : View.GONE);
                        listView.setPullLoadEnable(source.isHasMore());
                    }

                });
            }
        });

        dataSource.loadData(true);

    }

    /**
     * 解除拉黑
     */
    private void unblockAnchor(final int position, long userId){
        new ApiRequest("api/synch/unblock")
                .addParam("block_uid",userId)
                .setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int statusCode, String errorMessage) {
                        // A failed unblock only shows a toast, and the row stays in the list.
                        BitmapUtil.showToastResId(R.string.ge);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            public void run() {
                                // The row is removed locally and from the source's list without reloading,
                                // so a later load-more does not bring it back.
                                dataSource.getUsedDataList().remove(anchors.remove(position));
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(anchors.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
        }).sendRequest(1);
    }

    class AnchorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return anchors.size();
        }

        @Override
        public BlackUserModel getItem(int arg0) {
            return (BlackUserModel) anchors.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            // A new row inflates K1 and caches its views in a tag; both new and recycled rows then
            // read the holder back from the tag.
            AnchorViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(BlackAnchorListActivity.this, R.layout.K1, null);
                holder = new AnchorViewHolder();
                holder.avatar = (WebImageView) convertView.findViewById(R.id.Z1);
                holder.nameText = (TextView) convertView.findViewById(R.id.b2);
                holder.infoText = (TextView) convertView.findViewById(R.id.a2);
                holder.unblockButton = (TextView) convertView.findViewById(R.id.Y1);
                convertView.setTag(holder);
            }
            final BlackUserModel  model = getItem(position);
            holder = (AnchorViewHolder) convertView.getTag();
            holder.avatar.setCircleAvatarImageUrls(model.getAvatar());
            holder.nameText.setText(model.getUsername());
            // The info line joins the following count, fan count and content count, each followed
            // by its label string and separated by spaces.
            holder.infoText.setText(model.getFollowings() + getString(R.string.S6) + " " + model.getFans() + getString(R.string.L6) + " " +
                    model.getContent_num() + getString( R.string.Lt));

            // The click handler is replaced on each bind so that it carries this row's position
            // and user id.
            holder.unblockButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    unblockAnchor(position,model.getUser_id());
                }
            });
            return convertView;
        }
    }

    class AnchorViewHolder{
        WebImageView avatar;
        TextView nameText;
        TextView infoText;
        TextView unblockButton;
    }

}
