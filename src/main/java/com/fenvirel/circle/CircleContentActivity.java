/*
 * Shows one circle's page: a header with the circle's icon, name, creator, counts and join and
 * subscribe buttons, above a pull-to-refresh list of its topics. onCreate builds the list and
 * header. loadCircleInfo then fetches the circle and, for managers, their pending counts, while
 * CircleTopicDataSource pages the topics into CircleContentAdapter. Header taps send join, quit or
 * subscribe requests, and the callback classes in this package flip the buttons once the server
 * answers. A manager's long press on a topic opens a three-entry menu whose index becomes the
 * delete, essence or top operation code, and two broadcast receivers keep favor counts and the
 * topic list in step with other screens.
 */
package com.fenvirel.circle;

import app.dialog.ClickItemHolder;
import app.dialog.InputDialog;

import actionsheet.PopupMenuHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.CircleAudioBaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.circle.model.CircleModel;
import com.fenvirel.circle.model.CircleTopicDataSource;
import com.fenvirel.circle.model.CircleTopicModel;
import com.fenvirel.circle.model.ResCircleModelUnread;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ListEmptyView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.BroadcastHelper;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.Logger;
import app.util2.PrefsStore;
import app.util2.StatsTracker;

public class CircleContentActivity extends CircleAudioBaseActivity implements View.OnClickListener {

    private static final int[] menuTitleIds = {R.string.Ri, R.string.Ni, R.string.Si, R.string.Li};

    private XListView listView;
    private ListEmptyView emptyView;
    private WebImageView iconImage;
    private ImageView manageIcon;
    private TextView reportCountText;
    TextView nameText;
    private WebImageView creatorAvatar;
    private TextView creatorNameText;
    TextView topicCountText;
    TextView goldenCountText;
    private TextView memberCountText;
    private Button subscribeButton;
    private Button joinButton;
    private CircleContentAdapter adapter;
    /**
     * Package-private so TopicOperationRunnable can reload the list after a topic operation; it is
     * assigned inside initView and is null before that.
     */
    CircleTopicDataSource topicDataSource;
    private String circleId;
    /**
     * Null until the first circle info response arrives; the header update methods and the
     * long-press check all read it, so they depend on updateCircleInfo having stored a circle.
     */
    private CircleModel circleModel;
    /**
     * Last manager data received; set only for circles whose manage type is above zero, and only
     * when the response carries a data object.
     */
    private JSONObject managerData;
    /**
     * The header counts are kept as numbers as well as text, so TopicOperationRunnable can move
     * them by one after a delete or an essence change without refetching the circle.
     */
    int topicCount;
    int goldenCount;
    private PopupMenuHelper topicActionSheet;
    /**
     * Holds the topic last long-pressed; it is created once and reused, with its data replaced on
     * each long press.
     */
    private ClickItemHolder topicPopupMenu;
    /**
     * Passed to CircleManagerActivity inside ResCircleModelUnread when the manage icon is tapped.
     */
    private int unreadFlag = 0;

    /**
     * Applies a favor change made on another screen to the matching topic; changed_value defaults
     * to false when the extra is absent.
     */
    private BroadcastReceiver articleChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String articleId = intent.getStringExtra("article_id");
            boolean value = intent.getBooleanExtra("changed_value", false);
            updateFavorState(articleId, value);
        }
    };
    private BroadcastReceiver circleChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isRes = intent.getBooleanExtra("is_res", false);
            // Only resource-circle changes whose group_id equals this circle reload the topic list
            // from the first page; all other broadcasts are ignored.
            if (isRes) {
                String resId = intent.getStringExtra("group_id");
                if (circleId.equals(resId)) {
                    topicDataSource.loadData(true);
                }
            }
        }
    };

    /**
     * Fetches the circle's details. On success, a circle with a manage type above zero also
     * triggers loadManagerData, and the header refresh goes through BitmapUtil.runOnWorker. A null
     * model is passed on and ignored by updateCircleInfo. This runs from initView, on each
     * pull-to-refresh and on each onResume.
     */
    private void loadCircleInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("circle_id", circleId);
        ApiRequest request = new ApiRequest("api/sns/get_circle_info", params);
        request.setResponseClass(CircleModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFinished(ApiRequest request) {
                CircleModel circle = (CircleModel) request.getDataModel();
                if (circle != null && circle.getManageType() > 0) {
                    loadManagerData();
                }
                BitmapUtil.runOnWorker(new Runnable() {

                    @Override
                    public void run() {
                        updateCircleInfo(circle);
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorDes) {
                // A failure only shows a toast; the header keeps whatever it showed before.
                BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
            }
        });
        request.execute();
    }

    /**
     * Fetches the pending counts shown on the manager badge; an empty response or a failure leaves
     * managerData and the badge unchanged.
     */
    private void loadManagerData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("circle_id", circleId);
        ApiRequest request = new ApiRequest("api/sns/get_circle_manager_data", params);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFinished(ApiRequest request) {
                JSONObject data = request.getDataObject();
                if (data != null) {
                    managerData = data;
                    BitmapUtil.runOnWorker(new Runnable() {

                        @Override
                        public void run() {
                            updateReportCount(managerData);
                        }
                    });
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorDes) {

            }
        });
        request.execute();
    }

    /**
     * Maps an operation code from the topic menu to an endpoint: 0 deletes, 1 toggles essence and
     * 2 toggles top. Deletion sends the topic id wrapped in a one-element JSON array string, for
     * example ["t42"]. For codes 1 and 2, type carries the topic's current flag (1 when it is
     * already essence or already top), not the target value. TopicOperationRunnable flips the
     * local flag only after the server reports success.
     */
    private void sendTopicOperation(int operation, String circleId, CircleTopicModel topic) {
        String url;
        if (operation == 0) {
            url = "api/sns/delete_operation";
        } else if (operation == 1) {
            url = "api/sns/add_topic_wonderful";
        } else {
            url = "api/sns/set_top";
        }
        ApiRequest request = new ApiRequest(url);
        if (topic != null) {
            if (operation == 0) {
                request.addParam("circle_id", circleId);
                JSONArray jSONArray = new JSONArray();
                jSONArray.add(topic.getId());
                request.addParam("target_id", jSONArray.toJSONString());
                request.addParam("type", "topic");
            } else if (operation == 1) {
                request.addParam("resource_circle_id", circleId);
                request.addParam("topic_id", topic.getId());
                request.addParam("type", topic.isEssence() ? 1 : 0);
            } else if (operation == 2) {
                request.addParam("circle_id", circleId);
                request.addParam("topic_id", topic.getId());
                request.addParam("type", topic.isTop() ? 1 : 0);
            }
        }
        request.setCallback(new TopicOperationCallback(this, topic, operation)).sendRequest(1);
    }

    /**
     * Receives the tapped menu index and does nothing until showTopicPopup has stored a topic in
     * the holder. Any exception from the cast or the request is printed, not thrown.
     */
    private void onTopicMenuAction(int which) {
        try {
            if (this.topicPopupMenu == null || this.topicPopupMenu.getData() == null) {
                return;
            }
            CircleTopicModel item = (CircleTopicModel) this.topicPopupMenu.getData();
            sendTopicOperation(which, this.circleId, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list header and adapter, wires the adapter and list callbacks, then starts the
     * first circle and topic loads. Views are inflated with the context passed in, which is the
     * application context from onCreate.
     */
    private void initView(Context applicationContext) {
        View headerView = View.inflate(applicationContext, R.layout.g5, null);
        this.iconImage = (WebImageView) headerView.findViewById(R.id.Jn);
        iconImage.setRoundCorners(true, applicationContext.getResources().getColor(R.color.R));
        iconImage.setMaxBitmapSize(BitmapUtil.dpToPx(60));
        iconImage.setDefaultDrawable(R.mipmap.h);
        this.manageIcon = (ImageView) headerView.findViewById(R.id.Ln);
        manageIcon.setOnClickListener(this);
        this.reportCountText = (TextView) headerView.findViewById(R.id.Mn);
        this.nameText = (TextView) headerView.findViewById(R.id.Kn);
        this.creatorAvatar = (WebImageView) headerView.findViewById(R.id.Rn);
        this.creatorAvatar.setRoundCorners(true, -1);
        this.creatorAvatar.setOnClickListener(this);
        this.creatorNameText = (TextView) headerView.findViewById(R.id.Sn);
        this.topicCountText = (TextView) headerView.findViewById(R.id.Qn);
        this.goldenCountText = (TextView) headerView.findViewById(R.id.Nn);
        this.memberCountText = (TextView) headerView.findViewById(R.id.On);
        this.subscribeButton = (Button) headerView.findViewById(R.id.Pn);
        this.subscribeButton.setOnClickListener(this);
        this.joinButton = (Button) headerView.findViewById(R.id.In);
        this.joinButton.setOnClickListener(this);
        listView.addHeaderView(headerView);
        adapter = new CircleContentAdapter(applicationContext);
        listView.setAdapter(adapter);
        adapter.setListener(new CircleContentAdapter.TopicActionListener() {

            // Only managers (manage type above zero) get the topic menu. For everyone else, and
            // before circleModel is loaded, a long press does nothing.
            @Override
            public void onTopicLongClick(final CircleTopicModel topic) {
                if (circleModel != null && circleModel.getManageType() > 0) {
                    showTopicPopup(topic);
                }
            }

            @Override
            public void onUrlClick(String url) {
                ActivityNavigator.openWebPageWithShare(CircleContentActivity.this, url, true);
            }

            @Override
            public void onUserClick(long userId, String source) {
                // Opens the profile tagged with source 2 and this circle's id, the same call the
                // creator avatar uses in onClick.
                ActivityNavigator.openUserInfoFromSource(CircleContentActivity.this, userId, 2, circleId);
            }

            @Override
            public void onCircleClick(String topicId, String topicCircleId) {
                ActivityNavigator.openCircleWeb(CircleContentActivity.this, topicId, circleId);
            }

            // Tapping the track that is already loaded toggles it: playing pauses and paused
            // resumes. Any other state, such as stopped or buffering, starts the track over
            // through playSocialAudio, and a different track also starts through playSocialAudio.
            @Override
            public void onAudioClick(BaseContentModels.AudioContentModels audio) {
                if (MusicUtils.isSameTrack(audio, MusicDataManager.getInstance().getCurrentMusic())) {
                    if (MusicDataManager.getInstance().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                        pausePlayback();
                    } else if (MusicDataManager.getInstance().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                        startPlayback();
                    } else {
                        playSocialAudio(audio);
                    }
                } else {
                    playSocialAudio(audio);
                }
            }

            // The video id selects the target: above zero opens the video page by id, -1 opens the
            // smart video screen with the URL, and -2 opens the plain player with the URL. An id
            // of 0 or below -2 does nothing.
            @Override
            public void onVideoClick(BaseContentModels.VideoContentModels video) {
                if (video.getVideoId() > 0) {
                    ActivityNavigator.openVideoPlaying(CircleContentActivity.this, video.getVideoId());
                } else if (video.getVideoId() == -1) {
                    ActivityNavigator.openSmartVideo(CircleContentActivity.this, video.getVideoUrl());
                } else if (video.getVideoId() == -2) {
                    ActivityNavigator.openVideoPlayer(CircleContentActivity.this, video.getVideoUrl());
                }
            }

            @Override
            public void onImageClick(List images, int index) {
                ActivityNavigator.openImageViewer(CircleContentActivity.this, images, index);
            }

            @Override
            public void onChatRoomClick(ChatRoomModel model) {

            }
        });
        // Pull-to-refresh reloads both the header and the first page; load-more asks the data
        // source for the next page.
        listView.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onRefresh() {
                loadCircleInfo();
                topicDataSource.loadData(true);
            }

            @Override
            public void onLoadMore() {
                topicDataSource.loadData(false);
            }
        });
        // loadCircleInfo does not use topicDataSource, so it can start before the data source is
        // created. The refresh and load-more callbacks above do use it, but pulling stays disabled
        // from onCreate until the first reload finishes.
        this.loadCircleInfo();
        this.topicDataSource = new CircleTopicDataSource(10, this.circleId);
        this.topicDataSource.setListener(new DataSource.OnDataSourceFinishListener() {

            // Runs after each first-page load, whether it succeeded or failed.
            @Override
            public void onReloadDataFinish(final DataSource dataSource, final boolean success, int httpCode, String errorDes) {
                // The read marker is saved before the UI hand-off, from the same list the adapter
                // is about to show.
                saveLastReadTime(dataSource.getUsedDataList());
                BitmapUtil.runOnWorker(new Runnable() {

                    @Override
                    public void run() {
                        List<CircleTopicModel> dataList = dataSource.getUsedDataList();
                        adapter.setTopics(dataList);
                        // The empty view is shown only when the reloaded list is null or empty.
                        emptyView.setVisibility(CommonUtils.isNotEmptyCollection(dataList) ? View.GONE : View.VISIBLE);
                        // 更新listview
                        listView.setPullLoadEnable(dataSource.isHasMore());
                        listView.setPullRefreshEnable(true);
                        listView.stopRefresh();
                        if (!success) {
                            BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            // Next-page results reset the adapter to the data source's used list. Failures here
            // show no toast.
            @Override
            public void onLoadMoreDataFinish(final DataSource dataSource, boolean success, int httpCode, String errorDes) {
                saveLastReadTime(dataSource.getUsedDataList());
                BitmapUtil.runOnWorker(new Runnable() {

                    @Override
                    public void run() {
                        List<CircleTopicModel> dataList = dataSource.getUsedDataList();
                        adapter.setTopics(dataList);
                        listView.stopLoadMore();
                        listView.setPullLoadEnable(dataSource.isHasMore());
                    }
                });
            }
        });
        this.topicDataSource.loadData(true);
    }

    /**
     * subscribe is the current state read from the button tag, not the target state: a subscribed
     * circle sends type 0 and an unsubscribed one sends type 1. SubscribeCallback inverts it on
     * success to get the new state.
     */
    private void alterResourceSubscribe(final boolean subscribe) {
        ApiRequest request = new ApiRequest("api/sns/alter_resource_rss");
        request.addParam("resource_id", circleId);
        request.addParam("type", subscribe ? 0 : 1);
        request.setCallback(new SubscribeCallback(this, subscribe)).sendRequest(1);
    }

    /**
     * The circle id goes under "circle_id" and the new subscription state under "changed_value".
     */
    final void sendSubscribeChangedBroadcast(final boolean subscribe) {
        Intent intent = new Intent("broadcast_action_res_subscribe_changed_ivideo");
        intent.putExtra("circle_id", circleId);
        intent.putExtra("changed_value", subscribe);
        BroadcastHelper.sendPackageBroadcast(intent);
    }

    /**
     * The three labels follow the operation codes in sendTopicOperation (0 delete, 1 essence, 2
     * top). The second and third labels switch text by the topic's current flag, so each offers
     * the opposite action. The sheet is created once and reused, and a null topic shows nothing.
     */
    private void showTopicMenu(CircleTopicModel topic, ClickItemHolder holder) {
        if (this.topicActionSheet == null) {
            this.topicActionSheet = new PopupMenuHelper();
        }
        if (topic != null) {
            String[] menus = new String[]{getString(R.string.m6),
                    getString(topic.isEssence() ? R.string.uj : R.string.tj),
                    getString(topic.isTop() ? R.string.kl : R.string.jl)};
            this.topicActionSheet.show(menus, this, this.listView, holder);
        }
    }

    /**
     * The holder's click listener is made once. It treats the clicked item's tag as the menu index
     * and then closes the sheet. setData runs on every call, so the listener acts on the topic
     * long-pressed most recently.
     */
    private void showTopicPopup(CircleTopicModel topic) {
        if (topicPopupMenu == null) {
            topicPopupMenu = new ClickItemHolder();
            topicPopupMenu.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onTopicMenuAction((int) v.getTag());
                    if (topicActionSheet != null) {
                        topicActionSheet.dismiss();
                    }
                }
            });
        }
        topicPopupMenu.setData(topic);
        showTopicMenu(topic, topicPopupMenu);
    }

    /**
     * Shown only to plain members (manage type 0) and hidden for managers. The tag keeps the
     * joined state, which onClick reads back: true means the next tap quits. circleModel must
     * already be set.
     */
    final void updateJoinButton(boolean added) {
        if (circleModel.getManageType() == 0) {
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setText(added ? R.string.dj : R.string.Yi);
            joinButton.setTag(Boolean.valueOf(added));
        } else {
            joinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the pending request, report and block counts after clamping each negative value to 0;
     * fastjson's getIntValue returns 0 for a missing key. Example: request 2, report -1 and block
     * 3 give 2 + 0 + 3 = 5 and a visible badge. A total of 0 hides the badge with INVISIBLE, which
     * keeps its space in the layout.
     */
    private void updateReportCount(final JSONObject obj) {
        int request = obj.getIntValue("request");
        if (request < 0) {
            request = 0;
        }
        int report = obj.getIntValue("report");
        if (report < 0) {
            report = 0;
        }
        int block = obj.getIntValue("block");
        if (block < 0) {
            block = 0;
        }
        report = (request + report) + block;
        this.reportCountText.setVisibility(report > 0 ? View.VISIBLE : View.INVISIBLE);
        this.reportCountText.setText(String.valueOf(report));
    }

    /**
     * Ignores null. Otherwise it stores the model first, because updateToolbarMenu,
     * updateJoinButton and updateSubscribeButton all read circleModel. The model's creator must be
     * present.
     */
    private void updateCircleInfo(final CircleModel circle) {
        if (circle == null) {
            return;
        }
        CircleContentActivity circleContentActivity = this;
        circleContentActivity.circleModel = circle;
        updateToolbarMenu();
        circleContentActivity.iconImage.setImageUrl(circle.getIconUrl());
        circleContentActivity.nameText.setText(circle.getName());
        circleContentActivity.creatorAvatar.setImageUrl(circle.getCreator().getAvatarUrl());
        // The creator's user id is kept as a Long tag for the avatar click in onClick.
        circleContentActivity.creatorAvatar.setTag(Long.valueOf(circle.getCreator().getUserId()));
        circleContentActivity.creatorNameText.setText(circle.getCreator().getUserName());
        circleContentActivity.topicCount = circle.getTopicCount();
        circleContentActivity.goldenCount = circle.getGoldenCount();
        circleContentActivity.topicCountText.setText(CommonUtils.formatCountShort(circleContentActivity.topicCount));
        circleContentActivity.goldenCountText.setText(CommonUtils.formatCountShort(circleContentActivity.goldenCount));
        circleContentActivity.memberCountText.setText(CommonUtils.formatCountShort(circle.getMemCount()));
        circleContentActivity.updateJoinButton(circle.isAdded());
        circleContentActivity.updateSubscribeButton(circle.isOrdered());
        // Managers see the manage icon, so the creator name gets a 26dp right margin to stay clear
        // of it. Others get 8dp, and for them the icon is INVISIBLE rather than GONE.
        RelativeLayout.LayoutParams nL = (RelativeLayout.LayoutParams) circleContentActivity.creatorNameText.getLayoutParams();
        if (circleContentActivity.circleModel.getManageType() > 0) {
            circleContentActivity.manageIcon.setVisibility(View.VISIBLE);
            nL.rightMargin = BitmapUtil.dpToPx(26);
        } else {
            circleContentActivity.manageIcon.setVisibility(View.INVISIBLE);
            nL.rightMargin = BitmapUtil.dpToPx(8);
        }
        circleContentActivity.creatorNameText.setLayoutParams(nL);
    }

    /**
     * Stores, under a key built from the circle id, the newest topic date seen, as epoch
     * milliseconds in string form, keeping the larger of the stored and seen values. The scan
     * walks the list in order and stops right after the first topic that is neither essence nor
     * top. Example: a stored 100 with dates top 500, essence 300, plain 400, plain 900 stores 500
     * and never reaches 900.
     */
    private void saveLastReadTime(List<CircleTopicModel> dataList) {
        if (CommonUtils.isEmptyCollection(dataList)) {
            return;
        }
        String key = "res_circle_last_time_" + circleId;
        long lastReadTime = CommonUtils.parseLongOr(PrefsStore.getString(key), 0L);
        for (CircleTopicModel topic : dataList) {
            // A topic with no date cannot move the marker, but it still counts toward the stop
            // rule below.
            if (topic.getDate() != null && lastReadTime < topic.getDate().getTime()) {
                lastReadTime = topic.getDate().getTime();
                PrefsStore.putString(key, String.valueOf(lastReadTime));
            }
            if (!topic.isEssence() && !topic.isTop()) {
                return;
            }
        }
    }

    /**
     * Follows the same rule as updateJoinButton: the button is visible only for manage type 0. The
     * tag holds the current subscribed state, which onClick reads back and passes to
     * alterResourceSubscribe.
     */
    final void updateSubscribeButton(boolean subscribe) {
        if (circleModel.getManageType() == 0) {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setText(subscribe ? R.string.l : R.string.nl);
            subscribeButton.setTag(subscribe);
        } else {
            subscribeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the first topic with the given id. If its favored flag differs, the method flips the
     * flag, moves the support count by one and redraws; for example, 4 supports changing from
     * false to true becomes 5. An empty id, no match, or a match that already has this state
     * leaves everything as is. Topics are changed in place in the data source's list.
     */
    private void updateFavorState(String articleId, boolean value) {
        if (!CommonUtils.isEmptyText(articleId)) {
            List<CircleTopicModel> dataList = this.topicDataSource.getUsedDataList();
            for (CircleTopicModel topic : dataList) {
                if (!articleId.equals(topic.getId())) {
                    continue;
                }
                if (value != topic.isFavored()) {
                    topic.setIsFavored(value);
                    topic.setSupportNum(topic.getSupportNum() + (value ? 1 : -1));
                    this.adapter.setTopics(dataList);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Quitting sends only circle_id; joining sends resource_circle_id together with the entered
     * reason. JoinQuitCallback chooses the toast and any button update.
     */
    private void quitOrJoinCircle(final boolean quit, final String reason) {
        ApiRequest request = new ApiRequest(quit ? "api/sns/quit_circle" : "api/sns/join_resource_circle");
        if (quit) {
            request.addParam("circle_id", circleId);
        } else {
            request.addParam("resource_circle_id", circleId);
            request.addParam("reason", reason);
        }
        request.setCallback(new JoinQuitCallback(this, quit)).sendRequest(1);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.x0;
    }

    /**
     * No title bar menu appears until the circle is loaded and joined; after that there is a
     * single item, so onTitleBarMenuClicked can ignore the index. updateCircleInfo calls
     * updateToolbarMenu to rebuild the menu.
     */
    @Override
    protected List<LabelItem> myTitleBarMenus() {
        if (this.circleModel == null || !this.circleModel.isAdded()) {
            return null;
        }
        List<LabelItem> items = new ArrayList<>();
        items.add(new LabelItem(R.drawable.d0));
        return items;
    }

    /**
     * Request code 1 is the CircleManagerActivity launch from onClick. A result of 1 from that
     * screen is passed on to this screen's caller, and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    /**
     * An avatar tap opens the creator's profile from the tag set in updateCircleInfo. Join and
     * subscribe taps first require a logged-in session.
     */
    @Override
    public void onClick(final View v) {
        if (v == this.creatorAvatar) {
            ActivityNavigator.openUserInfoFromSource(this, (Long) v.getTag(), 2, circleId);
        } else if (v == this.joinButton) {
            if (SessionManager.getInstance().checkLoggedIn(true)) {
                // The tag is the joined state. True asks for confirmation and quits; false asks
                // for a reason and joins, since quit is false in that branch.
                final boolean quit = (boolean) this.joinButton.getTag();
                if (quit) {
                    DialogUtils.showTitleDialog(this, R.string.jj, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitOrJoinCircle(true, null);
                        }
                    }, true);
                } else {
                    InputDialog dialog = new InputDialog(this);
                    dialog.setTitle(R.string.bj);
                    dialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            String reason = dialog.getInputText().toString();
                            quitOrJoinCircle(quit, reason);
                        }
                    });
                    dialog.setNegativeButton(R.string.t0, null);
                    dialog.show();
                }
            }
        } else if (v == this.subscribeButton) {
            if (SessionManager.getInstance().checkLoggedIn(true)) {
                // The tag is the current subscribed state, set by updateSubscribeButton.
                final boolean subscribe = ((Boolean) v.getTag()).booleanValue();
                alterResourceSubscribe(subscribe);
            }
        } else if (v == this.manageIcon) {
            // The manager screen gets the circle model and the unread flag. It starts with request
            // code 1 so onActivityResult can react to its result.
            Intent intent = new Intent(this, CircleManagerActivity.class);
            intent.putExtra("circle", new ResCircleModelUnread(this.circleModel, this.unreadFlag));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The circle id must arrive in the circle_id extra; it keys every request, the broadcast
        // matching and the read-time preference.
        circleId = intent.getStringExtra("circle_id");
        this.listView = (XListView) findViewById(R.id.ho);
        listView.setCacheColorHint(0);
        // Pulling stays off until the first topic reload switches refresh on, so refresh and
        // load-more cannot run before initView creates topicDataSource.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        this.emptyView = (ListEmptyView) findViewById(R.id.Hn);
        this.emptyView.setEmptyText(R.string.fj);
        initView(getApplicationContext());
        // Receivers are registered after initView, so topicDataSource exists whenever they fire;
        // onDestroy unregisters both.
        registerReceiver(articleChangedReceiver, new IntentFilter("broadcast_action_res_favor_changed_ivideo"), RECEIVER_EXPORTED);
        IntentFilter intentFilter = new IntentFilter("broadcast_action_circle_changed_ivideo");
        registerReceiver(circleChangedReceiver, intentFilter, RECEIVER_EXPORTED);
        StatsTracker.record(4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(articleChangedReceiver);
        unregisterReceiver(circleChangedReceiver);
    }

    /**
     * The only title bar item opens the publish screen for this circle.
     */
    @Override
    protected void onTitleBarMenuClicked(int index) {
        ActivityNavigator.publishToCircle(this, this.circleId);
    }

    /**
     * Redraws the list only for the none, buffering, paused and playing states, so audio items can
     * show the current track's status; other states and null are ignored.
     */
    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        Logger.debug("onPlaybackStateChanged state:" + state);
        super.onPlaybackStateChanged(state);
        if (state != null) {
            if (state.getState() != PlaybackStateCompat.STATE_NONE
                    && state.getState() != PlaybackStateCompat.STATE_BUFFERING
                    && state.getState() != PlaybackStateCompat.STATE_PAUSED
                    && state.getState() != PlaybackStateCompat.STATE_PLAYING) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads circle info on every resume, which refreshes the header after returning from the
     * manager or publish screens. On first start this follows the load already made in initView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCircleInfo();
    }
}
