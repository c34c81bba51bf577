/*
 * Shows the reports filed in one circle as a list and lets each row trigger server-side deletions.
 * onCreate reads the circle id from the intent. It wires the row adapter's two delete callbacks to
 * the request methods below and starts a data source with page size 10, whose finish callbacks
 * push its current list into the adapter. deleteOperation deletes the topic and, only on success,
 * chains into deleteTopicReport. deleteTopicReport removes the report and then calls
 * loadData(true) again, so the list changes only after the server succeeds.
 */
package com.fenvirel.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.circle.model.CircleReportDataSource;
import com.fenvirel.circle.model.CircleReportModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ListEmptyView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class CircleReportActivity extends BaseActivity {
    private XListView listView;
    private CircleReportAdapter adapter;
    private ListEmptyView emptyView;
    private CircleReportDataSource dataSource;
    private String circleId;

    @Override
    protected View myLayoutView() {
        Context context = this.getApplicationContext();

        RelativeLayout globalLayout = new RelativeLayout(context);

        listView = new XListView(getApplicationContext());
        // Both pull gestures start off. Pull-to-load is switched on later, and only when a
        // load-more finish reports that the data source has more.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setDivider(getResources().getDrawable(R.mipmap.Y));
        listView.setCacheColorHint(0);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        globalLayout.addView(listView, listParams);

        // The empty view sits over the list in the same RelativeLayout. setEmptyView makes the
        // list show it only while the adapter count is zero, such as before the first load or
        // after every report is deleted.
        emptyView = new ListEmptyView(context);
        emptyView.setEmptyText(R.string.sj);
        RelativeLayout.LayoutParams emptyViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        globalLayout.addView(emptyView, emptyViewParams);

        listView.setEmptyView(emptyView);

        return globalLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Gf);

        // May be null if the extra is missing. The same value goes to the data source and to every
        // delete request.
        circleId = getIntent().getStringExtra("circle_id");

        adapter = new CircleReportAdapter(getApplicationContext());
        adapter.setListener(new CircleReportAdapter.ReportActionListener() {
            @Override
            public void onDeleteTopic(CircleReportModel item) {
                // Rows with no model or no article id are ignored, because both requests identify
                // the topic by its article id.
                if (item != null && item.getArticleId() != null) {
                    deleteTopicReport(item.getUserId(), item.getArticleId(), circleId);
                }
            }

            @Override
            public void onDeleteOperation(CircleReportModel item) {
                if (item != null && item.getArticleId() != null) {
                    deleteOperation(item.getUserId(), item.getArticleId(), circleId);
                }
            }
        });

        listView.setAdapter(adapter);

        // A page size of 10 for this circle. Nothing is fetched until the loadData(true) call at
        // the end of onCreate.
        dataSource = new CircleReportDataSource(10, circleId);
        dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override
            public void onLoadMoreDataFinish(final DataSource dataSource, boolean b, int i, String s) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // setItems copies this list, so later changes to the source's list stay
                        // hidden until the next finish callback.
                        adapter.setItems(dataSource.getUsedDataList());
                        listView.setPullLoadEnable(dataSource.isHasMore());
                    }
                });
            }

            @Override
            public void onReloadDataFinish(DataSource dataSource, boolean b, int i, String s) {
                // Fully replaces the adapter contents. After a successful deletion the list is
                // refreshed through the data source's finish callbacks.
                adapter.setItems(dataSource.getUsedDataList());
            }
        });
        // This replaces the title set right after super.onCreate, so it is the one the screen
        // keeps.
        setTitle(R.string.Fj);
        dataSource.loadData(true);
    }

    /**
     * Asks the server to drop the report on one topic. On success it runs loadData(true) again and
     * shows a success toast. On failure the list is left as it is.
     */
    private void deleteTopicReport(final long userId, final String articleId, final String circleId) {
        final ApiRequest request = new ApiRequest("api/sns/delete_topic_report");
        request.addParam("circle_id", circleId);
        request.addParam("topic_id", articleId);
        request.addParam("user_id",  userId);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
                // Three specific error codes share toast Fd. Any other failure code gets toast Ed.
                if (i == 1117 || i == 1114 || i == 1000) {
                    BitmapUtil.showToastResIdWithDuration(R.string.Fd, Toast.LENGTH_SHORT);
                } else {
                    BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                dataSource.loadData(true);
                BitmapUtil.showToastResIdWithDuration(R.string.he, Toast.LENGTH_SHORT);
            }
        });
        request.sendRequest(1);
    }

    // Deletes the topic first, then removes its report.
    private void deleteOperation(final long userId, final String articleId, final String circleId) {
        final ApiRequest request = new ApiRequest("api/sns/delete_operation");
        request.addParam("circle_id", circleId);
        // target_id is sent as a JSON array string holding one id. For example, article "42" is
        // sent as ["42"].
        JSONArray ids = new JSONArray();
        ids.add(articleId);
        request.addParam("target_id", ids.toJSONString());
        request.addParam("type", "topic");
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
                // Same failure-to-toast mapping as in deleteTopicReport. A failure here ends the
                // chain, so the report is not removed.
                if (i == 1117 || i == 1114 || i == 1000) {
                    BitmapUtil.showToastResIdWithDuration(R.string.Fd, Toast.LENGTH_SHORT);
                } else {
                    BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                // Runs with the same user, article and circle, so the report goes away only after
                // its topic has been deleted.
                deleteTopicReport(userId, articleId, circleId);
            }
        });
        request.sendRequest(1);
    }

    /**
     * Row adapter for the report list. It keeps a private copy of the items and passes button taps
     * to ReportActionListener instead of acting on them itself.
     */
    private static class CircleReportAdapter extends BaseAdapter {
        private Context context;
        private List items;
        private ReportActionListener listener;

        public CircleReportAdapter(Context context) {
            this.context = context;
        }

        public void setListener(ReportActionListener listener) {
            this.listener = listener;
        }

        public void setItems(List items) {
            // The copy keeps the count and rows stable if the caller's list changes afterwards.
            // Passing null clears the list, which makes the count 0.
            this.items = items == null ? null : new ArrayList(items);
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which lets the empty view show before the first load
            // finishes.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated and given a holder only the first time; later
            // calls reuse the holder stored in the tag and just rebind it.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.i5, null);
                convertView.setTag(new ReportViewHolder(convertView));
            }
            ((ReportViewHolder) convertView.getTag()).bind((CircleReportModel) items.get(position));
            return convertView;
        }

        /**
         * Caches one row's views and acts as the click listener for both delete buttons, telling
         * them apart by object identity.
         */
        class ReportViewHolder implements View.OnClickListener {
            WebImageView avatarView;
            TextView userNameView;
            TextView titleView;
            TextView reasonView;
            TextView timeView;
            TextView nameView;
            Button topicDeleteButton;
            Button operationDeleteButton;

            ReportViewHolder(View parent) {
                avatarView = (WebImageView) parent.findViewById(R.id.ro);
                avatarView.setDefaultDrawable(R.mipmap.h);
                avatarView.setMaxBitmapSize(avatarView.getWidth());
                avatarView.setRoundCorners(true, context.getResources().getColor(R.color.R));

                nameView = (TextView) parent.findViewById(R.id.so);
                userNameView = (TextView) parent.findViewById(R.id.wo);
                titleView = (TextView) parent.findViewById(R.id.to);
                reasonView = (TextView) parent.findViewById(R.id.uo);
                timeView = (TextView) parent.findViewById(R.id.vo);

                topicDeleteButton = (Button) parent.findViewById(R.id.qo);
                operationDeleteButton = (Button) parent.findViewById(R.id.po);

                topicDeleteButton.setOnClickListener(this);
                operationDeleteButton.setOnClickListener(this);
            }

            void bind(CircleReportModel model) {
                avatarView.setImageUrl(model.getAvatarUrl());

                userNameView.setText(model.getUserName());
                titleView.setText(model.getArticleTitle());
                reasonView.setText(model.getReason());
                timeView.setText(CommonUtils.formatDate(model.getTime(), "yyyy-MM-dd HH:mm"));
                nameView.setText(model.getUserName());
                // Storing the model on each button makes a click on a recycled row report the item
                // it currently shows, not one it showed earlier.
                topicDeleteButton.setTag(model);
                operationDeleteButton.setTag(model);
            }

            @Override
            public void onClick(View v) {
                if (v == topicDeleteButton) {
                    if (listener != null) {
                        // Passes null when the button has no tag, and the activity's callbacks
                        // ignore null.
                        listener.onDeleteTopic(v.getTag() != null ? (CircleReportModel)v.getTag() : null);
                    }
                } else if (v == operationDeleteButton) {
                    if (listener != null) {
                        listener.onDeleteOperation(v.getTag() != null ? (CircleReportModel)v.getTag() : null);
                    }
                }
            }

        }

        /**
         * Implemented by the activity. Either method may receive null when the tapped button has
         * no bound model.
         */
        public interface ReportActionListener {
            void onDeleteTopic(CircleReportModel item);
            void onDeleteOperation(CircleReportModel item);
        }
    }
}
