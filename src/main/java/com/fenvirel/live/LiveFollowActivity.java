/*
 * Shows a paged list of users tied to a user id and a list type taken from the intent, and lets
 * the viewer follow or unfollow each one. onCreate reads the extras, wires a scroll listener and
 * an adapter, then asks LiveFollowDataSource for the first page. The data source's finish
 * callbacks pass its whole current list to showData, which hands it to the adapter. canLoadMore is
 * cleared whenever a load starts and set again once showData has handled the result, which keeps
 * scroll-triggered loads from overlapping. Row buttons call followUser, which posts to the follow
 * endpoint and reloads the list after a successful follow.
 */
package com.fenvirel.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.R;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.live.model.LiveFollowDataSource;
import com.fenvirel.live.model.LiveFollowModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.utils.CheckUtils;
import com.fenvirel.utils.DateUtils;
import app.util2.LogUtils;
import app.util2.ToastUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class LiveFollowActivity extends BaseActivity {
    private ListView listView;
    private LiveFollowAdapter adapter;
    /**
     * Both userId and type stay 0 when the intent carries no extras, and that is what the data
     * source is then given.
     */
    private long userId;
    /**
     * False from the moment loadData starts until showData finishes, so an idle scroll at the
     * bottom is ignored while a page is pending.
     */
    private boolean canLoadMore = true;
    private LiveFollowDataSource dataSource;
    private int type;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_live_follow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent has no extras; the resulting NullPointerException
        // is caught and logged, and the screen still loads with the default values.
        try {
            Bundle bundle = getIntent().getExtras();
            userId = bundle.getLong("userId");
            type = bundle.getInt("type");

        } catch (Exception e) {
            Log.e("LiveFollowActivity", "getIntent().getExtras() " + e);
        }
        listView = (ListView) findViewById(R.id.live_follow_list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops with the last row in view; with 10 rows, the last
                // visible position must be 9.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // isHasMore decides between asking for the next page and telling the user
                    // there is nothing more; canLoadMore drops the request while another is still
                    // pending.
                    if (dataSource.isHasMore()) {
                        if (canLoadMore) {
                            loadData(false);
                        }
                    } else {
                        ToastUtils.show(LiveFollowActivity.this, getResources().getString(R.string.coin_no_more_data));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter = new LiveFollowAdapter(this);
        listView.setAdapter(adapter);
        loadData(true);

    }

    private void loadData(boolean reload) {
        // Cleared before anything else, so a scroll during creation or fetching cannot start a
        // second load.
        canLoadMore = false;
        // The data source and its listener are built once and reused for every later page and
        // reload.
        if (dataSource == null) {
            dataSource = new LiveFollowDataSource(10);
            dataSource.setParams(userId, type);
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onLoadMoreDataFinish(DataSource dataSource, boolean succeed, int errorCode, String errorMsg) {
                    if (LiveFollowActivity.this.dataSource != null) {
                        showData(LiveFollowActivity.this.dataSource);
                    }
                    if (errorCode != 0) {
                        LogUtils.logError("LiveFollowActivity  errorCode: %s errorString: %s ", errorCode, errorMsg);
                    }
                }

                @Override
                public void onReloadDataFinish(DataSource dataSource, boolean succeed, int errorCode, String errorMsg) {
                    if (LiveFollowActivity.this.dataSource != null) {
                        showData(LiveFollowActivity.this.dataSource);
                    }
                    if (errorCode != 0) {
                        LogUtils.logError("LiveFollowActivity errorCode: %s errorString: %s ", errorCode, errorMsg);
                    }
                }
            });
        }
        // A reload pushes the current userId and type again before fetching from the start.
        if (reload) {
            dataSource.setParams(userId, type);
        }
        dataSource.loadData(reload);
    }

    private void reloadData() {
        loadData(true);
    }

    private void showData(final DataSource dataSource) {
        if (dataSource != null) {
            // The rows sit in the nested getDataList; a missing outer list is handled the same way
            // as a null row list.
            final List<LiveFollowModel> list = dataSource.getDataList() == null ? null : (List<LiveFollowModel>) dataSource.getDataList().getDataList();
            // Empty or missing data posts a toast to the UI thread; a null list also re-enables
            // paging and stops here, while an empty list goes on to setItems, which ignores it.
            if (list == null || list.size() == 0) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(LiveFollowActivity.this, getResources().getString(R.string.coin_empty_data));
                    }
                });
                if (list == null) {
                    canLoadMore = true;
                    LogUtils.logError("LiveFollowActivity  List is null");
                    return;
                }
            }
            adapter.setItems(list);
            canLoadMore = true;
        }
    }

    // type 1 follows the user, any other value unfollows
    private void followUser(long followId, final int type) {
        // The type argument hides the activity's field of the same name, so the request and the
        // result handling use the value passed in.
        ApiRequest request = new ApiRequest("api/gift/follow");
        request.addParam("follow_id", followId);
        request.addParam("type", type);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                ToastUtils.show(LiveFollowActivity.this, getResources().getString(R.string.coin_network_error));
                LogUtils.logError("关注/取消 失败 UrlRequest: %s errorCode: %s errorString: %s", request.getUrl(), errorCode, errorMsg);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // Only a successful follow reloads the list so the rows come back from the server;
                // an unfollow just shows a toast, because the click handler has already removed
                // that row.
                if (type == 1) {
                    reloadData();
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(LiveFollowActivity.this, getResources().getString(R.string.coin_attented));
                        }
                    });
                } else {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(LiveFollowActivity.this, getResources().getString(R.string.coin_unattented));
                        }
                    });
                }
            }
        });
        request.sendRequest(1);
    }

    /**
     * Keeps its own ArrayList, so removing a row here leaves the data source's list alone; each
     * setItems call replaces the contents in full.
     */
    class LiveFollowAdapter extends BaseAdapter {
        private Context context;
        private List<LiveFollowModel> items = new ArrayList<>();

        public LiveFollowAdapter(Context context) {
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
            // The row's user id doubles as its item id.
            return items.get(position).getUserId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated and its child views are cached in a holder tag; recycled
            // rows reuse that holder and are only rebound below.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_live_follow, null);
                FollowViewHolder viewHolder = new FollowViewHolder();
                viewHolder.headImageView = (WebImageView) convertView.findViewById(R.id.live_follow_head_image_view);
                viewHolder.nickNameView = (TextView) convertView.findViewById(R.id.live_follow_nickName_view);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.live_follow_time_view);
                viewHolder.actionButton = (Button) convertView.findViewById(R.id.live_follow_action_btn);

                convertView.setTag(viewHolder);
            }
            FollowViewHolder viewHolder = (FollowViewHolder) convertView.getTag();
            viewHolder.nickNameView.setText(items.get(position).getNickName());
            viewHolder.timeView.setText(DateUtils.formatTime(items.get(position).getTime()));
            viewHolder.headImageView.setDefaultDrawable(R.drawable.default_pet_icon);
            viewHolder.headImageView.setRoundCorners(true, 0);
            viewHolder.headImageView.setImageUrl(items.get(position).getHeadIcon());

            // Rebound on every call because a recycled row may now stand for a different position;
            // the branch reads the activity's type field.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type 1: unfollow and drop the row; type 0: follow back
                    if (type == 1) {
                        followUser(items.get(position).getUserId(), 0);
                        // The row is dropped at once, before the request returns;
                        // notifyDataSetChanged rebinds the visible rows so each captured position
                        // matches the shortened list.
                        items.remove(position);
                        notifyDataSetChanged();
                    } else if (type == 0) {
                        followUser(items.get(position).getUserId(), 1);
                    }
                }
            });

            if (type == 1) {
                viewHolder.actionButton.setText(getResources().getString(R.string.pet_attention));
            } else if (type == 0) {
                // A mutual value of 0 offers a follow-back button; any other value shows the
                // mutual label on a transparent, unclickable button, and clickability is set in
                // both branches because the view may be a recycled row.
                if (items.get(position).getMutual() == 0) {
                    viewHolder.actionButton.setText(getResources().getString(R.string.coin_no_agree));
                    viewHolder.actionButton.setClickable(true);
                    viewHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.shape_round_white_red_background));
                } else {
                    viewHolder.actionButton.setText(getResources().getString(R.string.coin_each_other));
                    viewHolder.actionButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    viewHolder.actionButton.setClickable(false);
                }
            }
            return convertView;
        }

        public void setItems(final List<LiveFollowModel> items) {
            // An empty list is dropped, so an empty page never clears rows already on screen.
            if (CheckUtils.isEmpty(items)) return;
            // The swap and notifyDataSetChanged run together on the UI thread through UiUtils.
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LiveFollowAdapter.this.items.clear();
                    LiveFollowAdapter.this.items.addAll(items);
                    notifyDataSetChanged();
                }
            });
        }

        class FollowViewHolder {
            WebImageView headImageView;
            TextView nickNameView;
            TextView timeView;
            Button actionButton;
        }
    }
}
