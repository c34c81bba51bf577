/*
 * Shows the user's notification list: paged notifications from a NotificationDataSource plus a
 * separate list of system notices fetched from "api/sns/get_system_notice", with an empty-state
 * view over the list. myLayoutView builds the list, adapter and click routing, starts the first
 * load, then attaches the empty view. Each data-source callback passes through refreshList, which
 * replaces the adapter's items and then re-appends any system notices parked in pendingList.
 * System notices become NotificationModel entries with fromType 0, which the adapter draws as a
 * fixed-icon row and the click handler ignores.
 */
package com.fenvirel.social;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.XBaseAdapter;
import com.fenvirel.model.DataSource;
import com.fenvirel.social.model.NotificationDataSource;
import com.fenvirel.social.model.NotificationModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

public class NotificationActivity extends BaseActivity {

    private XListView listView;
    private NotificationDataSource dataSource;
    private NotificationAdapter adapter;
    private View emptyView;
    // System notices that arrived while the data source was still loading
    private List pendingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View myLayoutView() {
        Context context = getApplicationContext();
        RelativeLayout layout = new RelativeLayout(context);
        listView = new XListView(context);
        // Load-more starts off. Each finished load turns it on when isHasMore says there is
        // another page.
        listView.setPullLoadEnable(false);
        // Pull-to-refresh is turned off in showEmptyView, so onRefresh has nothing to do;
        // onLoadMore asks the data source for the next page (reload false).
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                dataSource.loadData(false);
            }
        });
        listView.setDivider(getResources().getDrawable(R.color.q));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing depends on fromType first and getType second. fromType 0 (system notice)
                // and 5 do nothing; below 3 opens the item detail; 3 opens circle pages; 4 opens a
                // video; 6 opens group-task screens; any other value does nothing.
                NotificationModel source = (NotificationModel) parent.getItemAtPosition(position);
                if(source != null) {
                    int type = source.getFromType();
                    if(type != 0 && type != 5) {
                        if(type < 3) {
                            String ownerId;
                            // The owner id is passed only for fromType 2; fromType 1 (or any lower
                            // value) sends an empty string.
                            ownerId = source.getFromType() == 2 ? source.getFromId() : "";
                            ActivityNavigator.openSocialItemDetail(NotificationActivity.this, source.getContentId(), ownerId);
                        } else if(type == 3) {
                            if(source.getType() != 5) {
                                String shareCode = source.getContentId();
                                ActivityNavigator.openCircleWeb(NotificationActivity.this, shareCode, source.getFromId());
                            } else {
                                // A contentId that does not parse falls back to 0, so only a
                                // contentId of exactly "100" opens the circle content; any other
                                // value with getType 5 does nothing.
                                int contentId = CommonUtils.parseIntOr(source.getContentId(), 0);
                                if(contentId == 100) {
                                    ActivityNavigator.openCircleContent(NotificationActivity.this, source.getFromId());
                                }
                            }
                        } else if(type == 4) {
                            long videoId = CommonUtils.parseLongOr(source.getContentId(), 0L);
                            ActivityNavigator.openVideoPlaying(NotificationActivity.this, videoId);
                        } else if(type == 6) {
                            // For group-task notices, getType 6 opens the group task by fromId;
                            // every other getType opens the invite by contentId, with the flag
                            // true only when getType is 1.
                            if (source.getType() == 6){
                                ActivityNavigator.openGroupTaskDetails(NotificationActivity.this, Long.parseLong(source.getFromId()));
                            } else {
                                ActivityNavigator.openTaskItemInvite(NotificationActivity.this, Long.parseLong(source.getContentId()), source.getType() == 1);
                            }
                        }
                    }
                }
            }
        });
        adapter = new NotificationAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        // Loading starts before emptyView exists; the data-source callbacks and the system-notice
        // request reach emptyView only later, through runOnWorker.
        loadNotifications(true);
        layout.addView(listView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // showEmptyView adds its view to listView's parent, so it must run after listView has been
        // added to layout on the previous line.
        showEmptyView(context);
        return layout;
    }

    /**
     * reload true restarts paging and also fetches system notices; reload false only loads the
     * next page. The data source is created once, with 10 passed to its constructor, and keeps the
     * listener for the activity's lifetime.
     */
    private void loadNotifications(boolean reload) {
        if(dataSource == null) {
            dataSource = new NotificationDataSource(10);
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onLoadMoreDataFinish(DataSource source, boolean succeed, int code, String errMessage) {
                    // Both callbacks ignore succeed, code and errMessage: the list is rebuilt from
                    // whatever the data source holds, and load-more is re-enabled only while
                    // isHasMore is true.
                    refreshList(dataSource);
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopLoading();
                            listView.setPullLoadEnable(dataSource.isHasMore());
                        }
                    });
                }

                @Override
                public void onReloadDataFinish(DataSource source, boolean succeed, int code, String errMessage) {
                    refreshList(dataSource);
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            listView.setPullLoadEnable(dataSource.isHasMore());
                        }
                    });
                }
            });
        }
        dataSource.loadData(reload);
        if(reload) {
            loadSystemNotices();
        }
    }

    @Override
    public void finish() {
        // The result code 14 is set on every way out of the activity, because it is set in finish
        // rather than at a specific action.
        setResult(14);
        super.finish();
    }

    /**
     * setItems replaces the whole list with the data source's pages, which would drop system
     * notices already shown. Notices parked in pendingList are therefore appended after it and
     * then cleared, so they are added only once.
     */
    private void refreshList(final NotificationDataSource source) {
        if(source == null) {
            return;
        }
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                List list = source.getDataList() == null ? null : source.getDataList().getDataList();
                adapter.setItems(list);
                boolean emptySysNotice = CommonUtils.isEmptyCollection(pendingList);
                if (!emptySysNotice){
                    adapter.appendItems(pendingList);
                    pendingList = null;
                }
                // The empty view is shown only when the data source has no items and no pending
                // notices were appended on this pass.
                emptyView.setVisibility(CommonUtils.isEmptyCollection(list) && emptySysNotice ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The request fires once per reload and silently does nothing on failure or when getDataArray
     * returns null. Null entries in the array are skipped, so the model list can be shorter than
     * the array.
     */
    private void loadSystemNotices() {
        ApiRequest request = new ApiRequest("api/sns/get_system_notice");
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                JSONArray array = request.getDataArray();
                if(array == null) {
                    return;
                }
                final List<NotificationModel> models = new ArrayList<>(array.size());
                for(int i=0; i<array.size(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if(object == null) {
                        continue;
                    }
                    String content = object.getString("content");
                    NotificationModel m = new NotificationModel();
                    m.setContent(content);
                    m.setFromType(0);
                    models.add(m);
                }
                // While the data source is still loading, its upcoming setItems would overwrite
                // anything appended now, so the notices are parked for refreshList to append.
                // Otherwise they are appended at once. If a second reload's notices arrive before
                // refreshList runs, they replace the parked list.
                if (dataSource.isLoading()){
                    pendingList = models;
                } else {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            adapter.appendItems(models);
                            // The empty view is hidden when any row is present after the append,
                            // for example 0 data-source rows plus 2 notices gives a count of 2 and
                            // GONE.
                            emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String errMessage) {
            }
        }).execute();
    }

    /**
     * Builds the empty state, a centred text with an image 75dp below it, inside its own
     * RelativeLayout that fills listView's parent and sits above the list. It starts hidden until
     * a load decides otherwise.
     */
    private void showEmptyView(Context context) {
        listView.setPullRefreshEnable(false);
        RelativeLayout layout = new RelativeLayout(context);
        TextView textView = new TextView(context);
        textView.setText(R.string.Kh);
        textView.setTextColor(-1644826);
        textView.setId(17189);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = BitmapUtil.dpToPx(75);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(textView, params);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.e0);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // BELOW needs the text view to have an id; the fixed id set above is what links the image
        // to it.
        params.addRule(RelativeLayout.BELOW, textView.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = BitmapUtil.dpToPx(75);
        layout.addView(imageView, params);
        ((ViewGroup)(listView.getParent())).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = layout;
        emptyView.setVisibility(View.GONE);

    }

    private static class NotificationAdapter extends XBaseAdapter {

        public NotificationAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = View.inflate(context, R.layout.i2, null);
                ItemHolder holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }
            ItemHolder holder = (ItemHolder) convertView.getTag();
            holder.bind((NotificationModel) items.get(position));
            return convertView;
        }

        /**
         * Posted through runOnWorker so the change and notifyDataSetChanged happen together. A
         * null list creates a copy of data; otherwise data is added to the end, and a null data
         * changes nothing.
         */
        public void appendItems(final List data) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    if(items == null) {
                        items = data == null ? null : new ArrayList(data);
                    } else {
                        if (data != null) {
                            items.addAll(data);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        private class ItemHolder {

            private TextView titleView;
            private TextView timeView;
            private TextView contentView;
            private WebImageView avatarView;

            public ItemHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.W6);
                timeView = (TextView) convertView.findViewById(R.id.X6);
                contentView = (TextView) convertView.findViewById(R.id.U6);
                avatarView = (WebImageView) convertView.findViewById(R.id.V6);
                avatarView.setMaxBitmapSize(BitmapUtil.dpToPx(54));
                avatarView.setRoundCorners(true, context.getResources().getColor(R.color.R));
                avatarView.setDefaultDrawable(R.mipmap.h);
            }

            /**
             * A recycled row can keep padding, image and title from an earlier binding. Each
             * branch therefore sets the avatar padding where it matters and returns early once its
             * own texts are set.
             */
            public void bind(NotificationModel model) {

                // System notices (fromType 0) use a fixed icon and title, and an empty time
                // because they carry no time.
                if(model.getFromType() == 0) {
                    int pad = BitmapUtil.dpToPx(2);
                    avatarView.setPadding(pad, pad, pad, pad);
                    avatarView.setImageResource(R.mipmap.k);
                    titleView.setText(R.string.r);
                    contentView.setText(model.getContent());
                    timeView.setText("");
                    return;
                }
                Logger.warn("avatar = %s", model.getSenderUser().getAvatarUrl());
                avatarView.setPadding(0,0,0,0);
                avatarView.setImageUrl(model.getSenderUser().getAvatarUrl());
                titleView.setText(model.getSenderUser().getUserName());
                timeView.setText(CommonUtils.formatTimeAgo(model.getTime()));
                // Group notices: getType 1 to 6 selects a template that is formatted with the
                // group name and then the remark. Any other type leaves the template empty, so the
                // content shows as blank. Type 6 also swaps in the fixed icon and a fixed title.
                if (model.getFromType() == 6){
                    String groupName = model.getFromName();
                    String remark = model.getContent();
                    String text = "";
                    switch (model.getType()){
                        case 1:
                            text = context.getResources().getString(R.string.Jo);
                            break;
                        case 2:
                            text = context.getResources().getString(R.string.Ko);
                            break;
                        case 3:
                            text = context.getResources().getString(R.string.Lo);
                            break;
                        case 4:
                            text = context.getResources().getString(R.string.Mo);
                            break;
                        case 5:
                            text = context.getResources().getString(R.string.No);
                            break;
                        case 6:
                            int pad = BitmapUtil.dpToPx(2);
                            avatarView.setPadding(pad, pad, pad, pad);
                            avatarView.setImageResource(R.mipmap.k);
                            titleView.setText(context.getResources().getString(R.string.Fe));
                            text = context.getResources().getString(R.string.Oo);
                            break;
                    }
                    contentView.setText(String.format(text, groupName, remark));
                    return;
                }
                if (model.getFromType() == 3){
                    // For circle notices with getType 5, contentId "100" selects one text and
                    // anything else, including unparsable ids that become 0, selects the other.
                    // Other circle types fall through to the generic texts below.
                    if (model.getType() == 5){
                        int contentId = CommonUtils.parseIntOr(model.getContentId(), 0);
                        String text;
                        if (contentId == 100){
                            text = context.getResources().getString(R.string.rb);
                        } else {
                            text = context.getResources().getString(R.string.qb);
                        }
                        contentView.setText(text);
                        return;
                    }
                } else if (model.getFromType() == 5) {
                    avatarView.setImageResource(R.mipmap.k);
                    titleView.setText(R.string.r);
                    contentView.setText(model.getContent());
                    return;
                }

                // Types 1, 2 and 3 pick their own template; every other type uses the default one.
                int contentFormat;
                if (model.getType() == 1){
                    contentFormat = R.string.Mj;
                } else if (model.getType() == 2){
                    contentFormat = R.string.Nj;
                } else if (model.getType() == 3){
                    contentFormat = R.string.Oj;
                } else {
                    contentFormat = R.string.Lj;
                }
                // With a non-empty sender name the template is formatted with it. Otherwise the
                // raw resource string is shown, so any placeholder in it stays unfilled.
                if (model.getSenderUser() != null && CommonUtils.isNotEmptyText(model.getSenderUser().getUserName())){
                    String template = context.getResources().getString(contentFormat);
                    contentView.setText(String.format(template, model.getSenderUser().getUserName()));
                } else {
                    contentView.setText(contentFormat);
                }
            }
        }
    }
}
