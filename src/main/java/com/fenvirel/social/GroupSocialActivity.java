/*
 * Shows a pull-to-refresh feed of social posts, either for a group (isGroup true, userId holding
 * the group id) or for one person (userId, where 0 stands for the signed-in user). onCreate reads
 * both ids from the launch intent before anything else. initViews builds the list, header, comment
 * bar and adapter, then bindIntent creates a SocialDataSource whose finish callbacks push pages
 * into the adapter. Comment replies go from an adapter callback through the send button's tag to
 * postComment. Long-press opens a popup whose entries onClick turns into report or delete
 * requests. A package broadcast reloads the feed when posts change.
 */
package com.fenvirel.social;

import app.dialog.ChoiceDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.CircleAudioBaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.social.model.CommentModel;
import com.fenvirel.social.model.SocialDataList;
import com.fenvirel.social.model.SocialDataSource;
import com.fenvirel.social.model.SocialModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.view.emotion.EmotionLayout;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.BroadcastHelper;
import app.util2.CommonUtils;
import app.util2.EmotionInputPanel;
import app.util2.Logger;
import app.util2.StatsTracker;

/**
 * Acts as its own click handler for the header avatar, the popup entries and the send button, and
 * as the list's refresh and load-more listener.
 */
public class GroupSocialActivity extends CircleAudioBaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private XListView listView;
    private View emptyView;
    private RelativeLayout inputLayout;
    private Button sendButton;
    private ImageView emotionButton;
    private EditTextPreIme commentInput;
    private EmotionLayout emotionLayout;
    private PopupWindow popupWindow;
    private SocialAdapter adapter;
    private SocialDataSource dataSource;
    private View headerView;
    private BroadcastReceiver circleChangedReceiver;
    /**
     * For a group feed this is the group id; otherwise a user id, where the receiver and the
     * avatar click treat 0 as the signed-in user.
     */
    private long userId = 0;
    private boolean isGroup = false;
    private EmotionInputPanel inputPanel;

    @Override
    protected int myLayoutId() {
        return R.layout.t;
    }

    /**
     * Clearing the text also fires the TextWatcher in initViews, which makes the send button
     * unclickable again until new text is typed.
     */
    private void hideCommentInput() {
        this.inputLayout.setVisibility(View.GONE);
        this.commentInput.setText("");
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(this.commentInput.getWindowToken(), 0);

        if (this.inputPanel != null) this.inputPanel.resetEmotionPanel();
    }

    /**
     * Fetches one post again and copies only its favour users and comments into the existing model
     * object. The object the adapter already holds is updated in place, so the rows pick up the
     * change on the next notify. The response is parsed as an array and only its first element is
     * used. An empty or null array leaves the model untouched, and a failed request does nothing.
     */
    private void refreshModel(final SocialModel model) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("msg_id", model.getId());
        // Non-group feeds send 0 as group_id; the same rule recurs in postComment, the adapter and
        // the publish menu.
        args.put("group_id", isGroup ? userId : 0L);
        ApiRequest request = new ApiRequest("api/sns/get_one_circle_msg", args);
        request.setResponseClass(SocialModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errCode, String errMsg) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                List<SocialModel> modelList = JSON.parseArray(request.getData(), SocialModel.class);
                if (modelList != null && modelList.size() > 0) {
                    SocialModel refreshModel = modelList.get(0);
                    model.setFavorUsers(refreshModel.getFavorUsers());
                    model.setCommentModels(refreshModel.getCommentModels());
                    if (adapter != null) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }).execute();
    }

    /**
     * The order matters here. listView must be found before createEmptyView, which attaches the
     * empty view to the list's parent. headerView and adapter must exist before bindIntent, which
     * writes into the header and fills the adapter.
     */
    private void initViews(final Context context) {
        this.listView = (XListView) findViewById(R.id.M6);
        createEmptyView(context);
        this.listView.setSelector(R.color.D);
        this.listView.setXListViewListener(this);
        this.listView.setPullLoadEnable(false);
        this.inputLayout = (RelativeLayout) findViewById(R.id.N6);
        this.sendButton = (Button) findViewById(R.id.O6);
        this.sendButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // The tag is the map set by onCommentClick. position is -1 for a comment on the
                // post itself, or the index of the comment being replied to.
                Map<String, Object> map = (Map<String, Object>) sendButton.getTag();
                SocialModel message = (SocialModel) map.get("message");
                int position = (Integer) map.get("position");
                String content = commentInput.getEditableText().toString();
                postComment(message, content, position);
                hideCommentInput();
            }
        });
        // Starts unclickable; afterTextChanged enables it only while the input holds non-empty
        // text.
        this.sendButton.setClickable(false);
        this.emotionButton = (ImageView) findViewById(R.id.r6);
        this.commentInput = (EditTextPreIme) findViewById(R.id.q6);
        this.commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtils.isNotEmptyText(s)) {
                    sendButton.setClickable(true);
                } else {
                    sendButton.setClickable(false);
                }
            }
        });

        this.emotionLayout = (EmotionLayout) findViewById(R.id.F8);
        this.inputPanel = new EmotionInputPanel(this, emotionLayout, emotionButton, commentInput, inputLayout);

        headerView = View.inflate(getApplicationContext(), R.layout.f2, null);
        WebImageView groupAvatar = (WebImageView) headerView.findViewById(R.id.b6);
        groupAvatar.setOnClickListener(this);
        groupAvatar.setMaxBitmapSize(groupAvatar.getLayoutParams().width);
        groupAvatar.setDefaultDrawable(R.mipmap.h);
        listView.addHeaderView(headerView);

        // The adapter is built once with the group id, or 0 for personal feeds.
        adapter = new SocialAdapter(getApplicationContext(), isGroup ? userId : 0L);
        adapter.setOnSocialActionListener(new SocialAdapter.OnSocialActionListener() {
            @Override
            public void onUserClick(SocialModel model, SimpleUser user) {
                // A null user means the post's author was tapped, so the author's id is opened
                // instead.
                ActivityNavigator.openUserInfoFromCircle(GroupSocialActivity.this, (user == null ? model.getUserId() : user.getUserId()),
                        isGroup ? 1 : 0, userId);
            }

            @Override
            public void onFavorChanged(SocialModel model) {
                refreshModel(model);
            }

            @Override
            public void onCommentClick(SocialModel model, int position) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("message", model);
                map.put("position", position);
                sendButton.setTag(map);
                String userName;
                // A negative position addresses the post, so the hint names its author. Otherwise
                // it names the author of the comment at that index. An empty name leaves the
                // previous hint in place.
                if (position < 0) {
                    userName = model.getNickName();
                } else {
                    userName = model.getCommentModels().get(position).getUserName();
                }

                if (CommonUtils.isNotEmptyText(userName)) {
                    commentInput.setHint(getString(R.string.Yh) +
                            userName);
                }

                showReplyInput(model.getId());
            }

            @Override
            public void onItemLongClick(SocialModel model) {
                int[] resIds;
                // Another person's post gets one popup entry and your own post gets two. Entry
                // indexes become the tags that onClick reads: index 0 sends the report request and
                // index 1 sends the delete request.
                if (model.getUserId() != SessionManager.getInstance().getCurrentUserOrRestore().getUserId()) {
                    resIds = new int[]{R.string.Gf};
                } else {
                    resIds = new int[]{R.string.Gf, R.string.Dh};
                }

                showPopupMenu(resIds, model);
            }

            @Override
            public void onPermissionClick(SocialModel model) {
                ActivityNavigator.openPermissionDetail(GroupSocialActivity.this, model.getPermissionJson());
            }

            @Override
            public void onImageClick(SocialModel model, int position) {
                ActivityNavigator.openImageViewer(GroupSocialActivity.this, (ArrayList<String>) ((BaseContentModels.ImageContentModels) model.getContentObj()).getImageUrls(), position);
            }

            @Override
            public void onContentClick(SocialModel model) {
                String type = model.getType();
                // Live posts open by stream state: 1 goes through noOpWithIdAndText and 0 opens
                // the recorded video URL. Any other state does nothing.
                if ("live".equals(type)) {
                    BaseContentModels.LiveContentModels content = (BaseContentModels.LiveContentModels) model.getContentObj();
                    int streamState = content.getStateType();
                    if (streamState == 1) {
                        ActivityNavigator.noOpWithIdAndText(GroupSocialActivity.this, content.getLiveId(), content.getUrlId());
                    } else if (streamState == 0) {
                        ActivityNavigator.openVideoPlayer(GroupSocialActivity.this, content.getVideoUrl());
                    }
                } else if ("video".equals(type)) {
                    BaseContentModels.VideoContentModels content = (BaseContentModels.VideoContentModels) model.getContentObj();
                    // The video id chooses the screen. An id above 0 opens by id, -1 opens the URL
                    // in the smart video screen and -2 opens it in the plain player. 0 or anything
                    // below -2 does nothing.
                    if (content.getVideoId() > 0) {
                        ActivityNavigator.openVideoPlaying(GroupSocialActivity.this, content.getVideoId());
                    } else if (content.getVideoId() == -1) {
                        Logger.warn("video content %s id = %s", content.getVideoUrl(), content.getVideoId());
                        ActivityNavigator.openSmartVideo(GroupSocialActivity.this, content.getVideoUrl());
                    } else if (content.getVideoId() == -2) {
                        ActivityNavigator.openVideoPlayer(GroupSocialActivity.this, content.getVideoUrl());
                    }
                } else if ("link".equals(type)) {
                    BaseContentModels.LinkContentModels content = (BaseContentModels.LinkContentModels) model.getContentObj();
                    ActivityNavigator.openWebPageWithShare(GroupSocialActivity.this, content.getLinkUrl(), true);
                } else if ("sync".equals(type)) {
                    BaseContentModels.RoomContentModels content = (BaseContentModels.RoomContentModels) model.getContentObj();
                } else if ("music".equals(type)) {
                    BaseContentModels.AudioContentModels content = (BaseContentModels.AudioContentModels) model.getContentObj();
                    // Tapping the track that is already loaded pauses it while playing and resumes
                    // it while paused. In any other state, or for a different track,
                    // playSocialAudio starts it afresh.
                    if (MusicUtils.isSameTrack(content, MusicDataManager.getInstance().getCurrentMusic())) {
                        if (MusicDataManager.getInstance().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                            pausePlayback();
                        } else if (MusicDataManager.getInstance().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                            startPlayback();
                        } else {
                            playSocialAudio(content);
                        }
                    } else {
                        playSocialAudio(content);
                    }
                }
            }
        });
        // bindIntent must run after setAdapter, because it may hand the adapter a first page
        // straight away.
        listView.setAdapter(adapter);
        bindIntent(getIntent());
    }

    private void loadData(boolean refresh) {
        dataSource.loadData(refresh);
    }

    /**
     * Runs from initViews and again from onNewIntent. Each call rebuilds the header text and
     * avatar and replaces the data source, then starts a full reload.
     */
    private void bindIntent(Intent intent) {
        String name = intent.getStringExtra("name");
        String url = intent.getStringExtra("url");
        Logger.warn("refresh data name %s url %s", name, url);
        WebImageView avatar = (WebImageView) headerView.findViewById(R.id.b6);
        avatar.setCircleAvatarImageUrls(url);
        TextView groupName = (TextView) headerView.findViewById(R.id.c6);
        groupName.setText(name);

        dataSource = new SocialDataSource(10, userId, isGroup);
        // If the new data source already holds a list right after this call, that list is shown at
        // once, before the network reload started at the end finishes.
        dataSource.setNeedSaveTheFirstPage(true, SocialDataList.class);
        if (dataSource.getDataList() != null) {
            adapter.setItems(dataSource.getDataList().getDataList());
        }

        // The callback's parameter shadows the field, so the bodies read
        // GroupSocialActivity.this.dataSource. That always means the current source, even after
        // onNewIntent has replaced it.
        dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override
            public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int error, String errorMsg) {
                // Only the footer is reset on a failed page load.
                if (success) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            if (GroupSocialActivity.this.dataSource.getDataList() != null) {
                                adapter.setItems(GroupSocialActivity.this.dataSource.getDataList().getDataList());
                            }
                            listView.stopLoadMore();
                            // Load-more stays enabled only while the data source reports further
                            // pages.
                            listView.setPullLoadEnable(GroupSocialActivity.this.dataSource.isHasMore());
                        }
                    });
                } else {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopLoadMore();
                        }
                    });
                }
            }

            @Override
            public void onReloadDataFinish(DataSource dataSource, boolean success, int error, String errorMsg) {
                if (success) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            // A successful reload replaces the items, passing null when there is
                            // no list. The empty view shows when the list is null or empty, for
                            // example a group with no posts yet.
                            adapter.setItems(GroupSocialActivity.this.dataSource.getDataList() != null ? GroupSocialActivity.this.dataSource.getDataList().getDataList() : null);
                            emptyView.setVisibility(GroupSocialActivity.this.dataSource.getDataList() == null || CommonUtils.isEmptyCollection(GroupSocialActivity.this.dataSource.getDataList().getDataList()) ? View.VISIBLE : View.GONE);
                            listView.stopRefresh();
                            listView.setPullLoadEnable(GroupSocialActivity.this.dataSource.isHasMore());
                        }
                    });
                } else {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            // A failed reload keeps the items already shown and only recalculates
                            // the empty view and stops the refresh spinner.
                            emptyView.setVisibility(GroupSocialActivity.this.dataSource.getDataList() == null || CommonUtils.isEmptyCollection(GroupSocialActivity.this.dataSource.getDataList().getDataList()) ? View.VISIBLE : View.GONE);
                            listView.stopRefresh();
                        }
                    });
                }
            }
        });
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }


    /**
     * For a reply, position picks the comment whose author becomes reply_to. That is sent only for
     * a positive user id, so position 2 replies to the author of the third comment. On success, a
     * local comment by the signed-in user is appended so it shows at once. refreshModel then
     * replaces the comment list with the server's version.
     */
    private void postComment(final SocialModel model, final String content, final int position) {
        final SimpleUser replyUser;
        if (position >= 0) {
            replyUser = model.getCommentModels().get(position).getUser();
        } else {
            replyUser = null;
        }
        ApiRequest request = new ApiRequest("api/sns/add_circle_comment");
        request.addParam("id", model.getId());
        request.addParam("content", content);
        if (replyUser != null && replyUser.getUserId() > 0) {
            request.addParam("reply_to", replyUser.getUserId());
        }

        request.addParam("group_id", isGroup ? userId : 0L);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errCode, String errMsg) {
                BitmapUtil.showToastResIdWithDuration(R.string.Ih, Toast.LENGTH_SHORT);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                CommentModel addedComment = new CommentModel();
                addedComment.setReplyUser(replyUser);
                addedComment.setUser(SessionManager.getInstance().getCurrentUserOrRestore().getSimpleUser());
                addedComment.setContent(content);
                model.addComment(addedComment);

                if (adapter != null) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                refreshModel(model);
            }
        });
        request.sendRequest(1);
    }

    /**
     * Builds the empty-state overlay in code and adds it to the list's parent at full size, so
     * that parent must be a ViewGroup. The fixed view id exists only so the image can be placed
     * below the text. The overlay starts hidden until a reload finds no posts.
     */
    private void createEmptyView(Context context) {
        final RelativeLayout relativeLayout = new RelativeLayout(context);

        final TextView textView = new TextView(context);
        textView.setText(R.string.Kh);
        textView.setTextColor(0xffe6e6e6);
        final int textViewId = 0x4325;
        textView.setId(textViewId);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = BitmapUtil.dpToPx(240);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(textView, textParams);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.e0);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.BELOW, textViewId);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.topMargin = BitmapUtil.dpToPx(35);
        relativeLayout.addView(imageView, imageParams);

        ViewGroup rootView = (ViewGroup) listView.getParent();
        rootView.addView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = relativeLayout;
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both ids are read before super.onCreate and initViews, so every later step, including
        // the adapter's group id, sees this intent's values.
        userId = getIntent().getLongExtra("user_id", 0);
        isGroup = getIntent().getBooleanExtra("is_group", false);
        super.onCreate(savedInstanceState);
        initViews(getApplicationContext());
        // Broadcasts with is_res true are ignored. A missing or unparseable group_id counts as 0.
        // A personal feed reloads on group_id 0 only when it shows the signed-in user, meaning
        // userId 0 or their own id. A group feed reloads only on its own id: on group 55's screen,
        // group_id "55" reloads it and "0" does not.
        circleChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean res = intent.getBooleanExtra("is_res", false);
                if (!res) {
                    long groupId = CommonUtils.parseLongOr(intent.getStringExtra("group_id"), 0);
                    if ((groupId == 0 && !isGroup && (userId == 0 || userId == SessionManager.getInstance().getCurrentUserOrRestore().getUserId()))
                            || (isGroup && groupId == userId)) {
                        dataSource.loadData(true);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("broadcast_action_circle_changed_ivideo");
        registerReceiver(circleChangedReceiver, filter, 2);

        StatsTracker.record(isGroup ? 3 : 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(circleChangedReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes an open emotion panel when the screen loses focus, so it is not left open on
        // return.
        if (inputPanel.isShowingEmotion()) {
            inputPanel.hideEmotionPanel(true);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        Logger.debug("onPlaybackStateChanged state:" + state);

        // The base class is notified before the null check, so it sees null states too. Only
        // playing and paused redraw the rows.
        super.onPlaybackStateChanged(state);
        if (state == null) {
            return;
        }

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                adapter.notifyDataSetChanged();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Replaces both ids from the new intent and rebinds the header and data source for the new
     * group or person without recreating the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        userId = intent.getLongExtra("user_id", 0);
        isGroup = intent.getBooleanExtra("is_group", false);
        Logger.debug("circle message onNewIntent %s %s group = %s", this, userId, isGroup);
        bindIntent(intent);
    }

    /**
     * Another person's feed gets null. Your own personal feed gets an empty list, and a group gets
     * three items. Their positions are the indexes that onTitleBarMenuClicked maps to chat, video
     * selection and publishing.
     */
    @Override
    protected List myTitleBarMenus() {
        if (!isGroup && userId != 0) {
            return null;
        }
        List<LabelItem> items = new ArrayList<>();
        if (isGroup) {
            LabelItem item = new LabelItem(R.drawable.P, R.drawable.P, R.string.Ai);
            items.add(item);

            item = new LabelItem(R.drawable.t1, R.drawable.t1, R.string.Zq);
            items.add(item);

            item = new LabelItem(R.drawable.d0, R.drawable.d0, 0);
            items.add(item);
        }

        return items;
    }

    @Override
    protected void onTitleBarMenuClicked(int index) {
        if (index == 0) {
            ActivityNavigator.openChat(this, userId);
        } else if (index == 1) {
            ActivityNavigator.openVideoSelect(this, ManagerContact.getInstance().getOneTroop(userId));
        } else {
            // Index 2, the group's third item, publishes to the group; isGroup decides between the
            // group id and 0.
            ActivityNavigator.publishToGroup(this, isGroup ? userId : 0L);
        }
    }

    @Override
    public void onBackPressed() {
        // hideCommentInput also resets the emotion panel, so Back first closes the panel and only
        // then leaves.
        if (this.inputPanel != null && this.inputPanel.isShowingEmotion()) {
            hideCommentInput();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reuses one PopupWindow and clears its old entries each time. The post is stored on the
     * layout's tag and each entry's index on its own tag, which onClick reads back. A null model
     * shows the menu from the right title bar area. Otherwise it drops below the list, centred
     * horizontally.
     */
    private void showPopupMenu(int[] ids, SocialModel model) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        PopupWindow window = popupWindow;
        View view = window.getContentView();

        LinearLayout layout;
        if (view == null) {
            layout = new LinearLayout(this);
        } else {
            layout = (LinearLayout) view;
        }

        int count = layout.getChildCount();
        if (count > 0) {
            layout.removeAllViews();
        }

        layout.setTag(model);
        layout.setOrientation(LinearLayout.VERTICAL);
        int width = BitmapUtil.dpToPx(200);
        int height = BitmapUtil.dpToPx(45);
        for (int i = 0; i < ids.length; i++) {
            TextView textView = new TextView(this);
            textView.setText(ids[i]);
            textView.setBackgroundColor(getResources().getColor(R.color.w));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.c));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            layout.addView(textView, params);

            // A 1dp separator goes only between entries, never after the last one.
            if (i < ids.length - 1) {
                View lineView = new View(this);
                lineView.setBackgroundColor(getResources().getColor(R.color.c));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(width, BitmapUtil.dpToPx(1));
                layout.addView(lineView, lineParams);
            }

            textView.setTag(i);
            textView.setOnClickListener(this);
        }

        window.setContentView(layout);
        if (model == null) {
            showPopWindowInRightNavi(window);
        } else {
            // The x offset centres the 200dp-wide menu: a 1080px list with 600px entries gives
            // (1080-600)/2 = 240. The negative y offset pulls it up by two thirds of the leftover
            // height: an 1800px list with two 135px rows gives -(1800-270)*2/3 = -1020.
            window.showAsDropDown(listView, (listView.getWidth() - width) / 2, -((listView.getHeight() - height * ids.length) * 2 / 3));
        }
    }

    private void showReplyInput(String id) {
        this.inputPanel.showReply(0, id);
    }

    @Override
    public void onClick(View v) {
        // Button extends TextView, so the send button must be turned away here or the popup branch
        // below would treat it as a menu entry.
        if (v == sendButton) {
            return;
        } else if (v instanceof TextView) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // The index comes from the entry's tag and the post from its parent layout's tag, both
            // set in showPopupMenu.
            int key = (Integer) v.getTag();
            SocialModel model = (SocialModel) ((ViewGroup) v.getParent()).getTag();
            if (key == 0) {
                final ChoiceDialog dialog = new ChoiceDialog(this);
                dialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ApiRequest request = new ApiRequest("api/sns/report_circle_msg");
                        request.addParam("type", isGroup ? 1 : 0);
                        request.addParam("circle_id", isGroup ? userId : 0L);
                        request.addParam("msg_id", model.getId());

                        CharSequence reason = dialog.getSelectedText();
                        // An empty selection is sent as the reason "unknown".
                        request.addParam("reason", CommonUtils.isEmptyText(reason) ? "unknown" : reason);
                        request.setCallback(new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFailed(ApiRequest request, int errCode, String errMsg) {
                                BitmapUtil.showToastResIdWithDuration(R.string.ai, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void requestFinished(ApiRequest request) {
                                BitmapUtil.showToastResIdWithDuration(R.string.gi, Toast.LENGTH_SHORT);
                            }
                        }).sendRequest(1);
                    }
                });
                dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                dialog.show();
            } else if (key == 1) {
                // Group and personal posts use different endpoints and different id parameter
                // names.
                ApiRequest request = new ApiRequest(isGroup ? "api/sns/delete_group_message" : "api/sns/delete_my_state");
                request.addParam(isGroup ? "msg_id" : "id", model.getId());
                request.setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int errCode, String errMsg) {

                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        // On success this sends the same broadcast that the receiver in onCreate
                        // listens for. The current group id, or "0", triggers a reload of this
                        // feed.
                        Intent changeIntent = new Intent("broadcast_action_circle_changed_ivideo");
                        changeIntent.putExtra("group_id", String.valueOf(isGroup ? userId : 0L));
                        changeIntent.putExtra("is_res", false);
                        BroadcastHelper.sendPackageBroadcast(changeIntent);
                    }
                }).sendRequest(1);
            }
        } else if (v instanceof WebImageView) {
            if (isGroup) {
                ActivityNavigator.openChatInfo(this, userId);
            } else {
                // On a personal feed, userId 0 means the signed-in user, so their own profile
                // opens.
                long targetId = userId == 0 ? SessionManager.getInstance().getCurrentUserOrRestore().getUserId() : userId;
                ActivityNavigator.openUserInfoFromCircle(this, targetId, isGroup ? 1 : 0, userId);
            }
        }
    }

}
