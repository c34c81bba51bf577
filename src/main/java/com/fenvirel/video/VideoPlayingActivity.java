/*
 * Plays one video at a time and surrounds it with comments, recommended videos, series episodes
 * and purchase options. playEpisode is the single entry for switching videos: it stores videoId,
 * then starts loadVideoInfo, loadRecommendVideos and a fresh VideoCommentDataSource, whose results
 * come back through this activity as its listener. When the video info arrives it fills the video
 * field, and bindVideoInfo uses the authorize flag and charge type to decide whether the purchase
 * panel covers the player. Purchases go by virtual coin, Alipay or WeChat, and a WeChat result
 * arrives as a broadcast that triggers an order query. savedPlayPosition and playbackStartPosition
 * carry the playback position across pause/resume and across a purchase.
 */
package com.fenvirel.video;

import app.dialog.RechargeDialog;

import media.PathUtils;

import app.crypto.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseRecyclerAdapter;
import com.fenvirel.base.BaseViewHolder;
import com.fenvirel.base.LabelItem;
import com.fenvirel.charge.model.AlipayTradeInfoModel;
import com.fenvirel.charge.model.OrderCheckInfoModel;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.charge.model.WeChatTradeInfoModel;
import com.fenvirel.charge.pay.PayHelper;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.live.LiveListViewAdapter;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.video.buy.PurchaseVideoActivity;
import com.fenvirel.video.model.VideoCommentDataList;
import com.fenvirel.video.model.VideoCommentDataSource;
import com.fenvirel.video.model.VideoCommentModel;
import com.fenvirel.video.model.VideoEpisodeModel;
import com.fenvirel.video.model.VideoModel;
import com.fenvirel.videoplayer.newexoplayer.VideoLayout;
import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.view.emotion.EmotionLayout;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import broadcast.AppBroadcaster;
import listener.ItemListener;
import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.CountFormatter;
import app.util2.EmotionInputPanel;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.StatsTracker;
import app.util2.ToastUtils;
import app.util2.VideoTagManager;
import app.util2.VipBalanceManager;

/**
 * 视频播放页面
 */
public class VideoPlayingActivity extends BaseActivity implements DataSource.OnDataSourceFinishListener,
        XListView.XListViewListener, OnClickListener {
    /**
     * 点赞按钮
     */
    private ImageView praiseButton;
    /**
     * 视频点赞数
     */
    private TextView praiseCountTextView;
    /**
     * 评论按钮容器
     */
    private LinearLayout bottomContainer;
    /**
     * Hosts the comment list fed by commentAdapter; pull-to-refresh and load-more start disabled
     * and are only turned on by onReloadDataFinish once the first page has arrived.
     */
    private XListView episodeListView;
    /**
     * Receives the comment items held by commentDataSource, both after each page load and after a
     * locally added comment.
     */
    private LiveListViewAdapter commentAdapter;
    /**
     * Player view whose height initViews and onConfigurationChanged size to 16:9 of the screen
     * width in portrait, or to full height in landscape.
     */
    private VideoLayout videoLayout;
    /**
     * 视频简介
     */
    private TextView introTextView;
    /**
     * 视频频道名称
     */
    private TextView channelTextView;

    /**
     * 视频标签容器
     */
    private LinearLayout tagsContainer;
    /**
     * 推荐视频列表容器
     */
    private LinearLayout recommendContainer;
    /**
     * 视频基本信息
     */
    private VideoModel video;
    /**
     * 视频id
     */
    private long videoId;
    /**
     * 评论面板
     */
    private RelativeLayout commentPanel;
    /**
     * 发送评论按钮
     */
    private Button sendCommentButton;
    /**
     * 评论分页数据源
     */
    private VideoCommentDataSource commentDataSource;
    /**
     * 是否点赞了视频
     */
    private boolean isPraised = false;
    /**
     * 播放位置
     */
    private long savedPlayPosition;
    /**
     * Amount-picking dialog opened by favoriteButton; its confirm callback always routes to the
     * virtual-coin path, and every successful payment path dismisses it.
     */
    private RechargeDialog purchaseDialog;
    /**
     * Opens purchaseDialog for logged-in users and the login screen otherwise.
     */
    private ImageView favoriteButton;
    /**
     * 系列剧集列表
     */
    private RecyclerView episodeRecyclerView;
    /**
     * 系列剧集列表适配器
     */
    private EpisodeRecyclerAdapter episodeAdapter;
    /**
     * 评论面板切换按钮
     */
    private ImageView closeButton;
    /**
     * 评论面板切换按钮
     */
    private ImageView panelCloseIcon;
    /**
     * 购买面板
     */
    private LinearLayout purchasePanel;
    /**
     * 播放结束后的重播面板
     */
    private LinearLayout purchaseOverlay;
    /**
     * 购买标题
     */
    private TextView titleTextView;
    /**
     * 购买按钮
     */
    private Button buyButton;
    /**
     * VIP购买按钮
     */
    private Button vipButton;
    /**
     * 试看按钮
     */
    private Button previewButton;
    /**
     * 表情面板
     */
    private EmotionLayout emotionLayout;
    /**
     * 表情视图
     */
    private ImageView emotionButton;
    /**
     * 评论输入框
     */
    private EditTextPreIme commentInput;
    /**
     * 表情面板切换逻辑
     */
    private EmotionInputPanel commentInputHelper;

    /**
     * Sends the comment to the server after bindVideoInfo's send handler has already added it to
     * the local list, so the callbacks only show a failure or success toast and never touch the
     * list.
     */
    private void postComment(String content) {
        ApiRequest request = new ApiRequest("api/video/add_video_comment");
        request.addParam("video_id", video.getId());
        request.addParam("content", content);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
                BitmapUtil.showToastResIdWithDuration(R.string.s4, Toast.LENGTH_SHORT);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.showToastResIdWithDuration(R.string.u4, Toast.LENGTH_SHORT);
            }
        }).sendRequest(1);
    }

    /**
     * Reports a praise for the current video; both callbacks are empty, so the counter shown on
     * screen is never corrected from the server reply.
     */
    private void supportVideo() {
        if (video == null) {
            return;
        }
        ApiRequest request = new ApiRequest("api/video/support_videos");
        request.addParam("video_id", video.getId());
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
            }
        }).sendRequest(1);
    }

    /**
     * 播放剧集
     *
     * @param episodeVideoId 剧集视频id
     * @param fromEpisode    是否选集
     */
    private void playEpisode(long episodeVideoId, boolean fromEpisode) {
        // Tapping the episode or recommendation already playing does nothing. The field starts at
        // 0, so a launch intent without video_id (default 0) also returns here before anything
        // loads.
        if (episodeVideoId == videoId) {
            return;
        }
        videoId = episodeVideoId;
        // Clears any resume point saved when a preview ended, so it is not applied to the newly
        // chosen episode.
        playbackStartPosition = 0;
        // Moves the highlight in the episode strip before the new info loads, so the selection
        // changes at once.
        episodeAdapter.setSelectedEpisode(videoId);
        videoLayout.onPause();
        // fromEpisode is passed as loadVideoInfo's silent flag: a pick from the episode strip
        // skips the progress dialog and keeps the already loaded episode list.
        loadVideoInfo(fromEpisode);
        loadRecommendVideos(videoId);
        // Each switch builds a new data source (page size 10) for the new id, so a load-more on
        // the old list cannot append comments of another video.
        commentDataSource = new VideoCommentDataSource(10, videoId);
        commentDataSource.setListener(this);
        commentDataSource.loadData(true);
        // Play counts are reported on every switch, before the video info reply arrives.
        reportPlayTimes(videoId);
        StatsTracker.recordVideoPlay(videoId);
        // Resets the praise icon and flag, and re-enables the button, since onClick disables it
        // once a praise is given.
        praiseButton.setImageResource(R.drawable.b1);
        isPraised = false;
        if (!praiseButton.isClickable()) {
            praiseButton.setClickable(true);
        }
    }

    /**
     * When showing, the panel is made VISIBLE before the slide animation so the animation has
     * something to draw. When hiding, it only goes GONE in onAnimationEnd; setting it earlier
     * would cut the exit animation off.
     */
    private void toggleCommentPanel() {
        boolean currentlyVisible = commentPanel.getVisibility() == View.VISIBLE;
        if (!currentlyVisible) {
            commentPanel.setVisibility(View.VISIBLE);
        } else {
            // Closing the panel also hides the emotion panel so the keyboard or emoji area doesn't
            // stay open on its own.
            commentInputHelper.hideEmotionPanel(true);
        }
        // Animation b is the hide animation and c the show animation; currentlyVisible is captured
        // before any change so the listener knows which direction ran.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), currentlyVisible ? R.anim.b : R.anim.c);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentlyVisible) {
                    commentPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        commentPanel.startAnimation(animation);
    }

    /**
     * Chooses between two labels: while a series is still running the newest episode number is
     * shown, once complete the total. For example newest 5 of total 10 formats R.string.dr with 5,
     * while newest 10 of total 10 formats R.string.er with 10.
     */
    private void updateSeriesCount(int newestSetNum, int totalSetNum) {
        String text;
        if (newestSetNum < totalSetNum) {
            text = getString(R.string.dr, newestSetNum);
        } else {
            text = getString(R.string.er, totalSetNum);
        }
        // The view update is posted through BitmapUtil.runOnWorker, the same route every network
        // callback in this class uses before touching views.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                TextView view = (TextView) findViewById(R.id.CC);
                view.setText(text);
            }
        });
    }

    /**
     * Called after loadVideoInfo stores a new video; it decides the purchase overlay, starts the
     * player, fills the texts and tags, and shows or hides the series area.
     */
    private void bindVideoInfo() {
        // An authorize value of 0 means the panel may be needed, depending on charge type: 1 shows
        // it only to non-VIP users; 2 shows it to everyone; 3 shows it to everyone without the VIP
        // button; 4 shows it only to non-VIP users without the buy button. Any other charge type
        // leaves the panel as it is.
        if (video.getAuthorize() == 0) {
            boolean isVipUser = SessionManager.getInstance().isLoggedIn()
                    && SessionManager.getInstance().getCurrentUserOrRestore().getVip() == 1;
            switch (video.getChargeType()) {
                case 1:
                    if (!isVipUser) {
                        purchasePanel.setVisibility(View.VISIBLE);
                        titleTextView.setText(R.string.rr);
                    }
                    break;
                case 2:
                    purchasePanel.setVisibility(View.VISIBLE);
                    titleTextView.setText(R.string.sr);
                    break;
                case 3:
                    purchasePanel.setVisibility(View.VISIBLE);
                    vipButton.setVisibility(View.GONE);
                    titleTextView.setText(R.string.tr);
                    break;
                case 4:
                    if (!isVipUser) {
                        purchasePanel.setVisibility(View.VISIBLE);
                        titleTextView.setText(R.string.ur);
                        buyButton.setVisibility(View.GONE);
                    }
                    break;
            }
            // VIP users never see the VIP button, whatever the charge type.
            if (isVipUser) {
                vipButton.setVisibility(View.GONE);
            }
            // Without a preview path there is nothing to play in preview, so the preview button is
            // hidden.
            if (CommonUtils.isEmptyText(video.getVideoPathPreview())) {
                previewButton.setVisibility(View.GONE);
            }
        } else {
            purchasePanel.setVisibility(View.GONE);
        }
        // The replay overlay from a previous playback end is always cleared when new info is
        // bound.
        purchaseOverlay.setVisibility(View.GONE);
        setTitle(video.getName());
        // playbackStartPosition is set by onPlayEnd when a preview ends; it is used once and
        // cleared so later binds start at the beginning.
        if (playbackStartPosition != 0) {
            videoLayout.setStartPosition(playbackStartPosition);
            playbackStartPosition = 0;
        }
        videoLayout.setVideoUrl(video.getVideoUrl(), video.getShotUrl(), false, false);
        praiseCountTextView.setText(video == null ? "" : CountFormatter.formatCappedCount(video.getPraiseTimes()));
        introTextView.setText(video.getIntro());
        channelTextView.setText(video.getChannelName());
        channelTextView.setOnClickListener(this);
        //发送评论
        sendCommentButton.setOnClickListener(new OnNoMultiClickListener(this) {

            @Override
            public void onNoMultiClick(View v) {
                if (!SessionManager.getInstance().isLoggedIn()) {
                    ToastUtils.showToastRes(R.string.He);
                    return;
                }
                // Empty input is ignored silently; input that is only whitespace after trimming
                // ideographic spaces gets a toast instead.
                if (commentInput.getEditableText() != null && commentInput.getEditableText().length() > 0) {
                    String content = commentInput.getEditableText().toString();
                    if (PathUtils.isEmpty(StringUtils.trimIdeographicSpaces(content))) {
                        ToastUtils.showToastWithContext(getContext(), VideoPlayingActivity.this.getResources().getString(R.string.t4));
                        return;
                    }
                    // The comment is built locally from the session user, so it appears at once
                    // without waiting for the server.
                    SocialContact user = SessionManager.getInstance().getCurrentUserOrRestore();
                    if (user != null) {
                        VideoCommentModel commentModel = new VideoCommentModel();
                        commentModel.setId(user.getUserId());
                        commentModel.setHeadIcon(user.getHeadIcon());
                        commentModel.setTime(new Date());
                        commentModel.setUserName(user.getNickname());
                        commentModel.setContent(content);
                        commentInput.setText("");
                        // If no page has loaded yet (for example the first request failed), an
                        // empty list with no more pages is created so the new comment has
                        // somewhere to go.
                        if (commentDataSource.getDataList() == null) {
                            VideoCommentDataList dataList = new VideoCommentDataList();
                            dataList.setDataList(new ArrayList<VideoCommentModel>());
                            dataList.setHasMore(false);
                            commentDataSource.setDataList(dataList);
                        }
                        // Inserted at index 0 and the list scrolled to the top, so the user's own
                        // comment is the first visible row.
                        commentDataSource.getDataList().getDataList().add(0, commentModel);
                        commentAdapter.setItems(commentDataSource.getDataList().getDataList());
                        episodeListView.setSelection(0);
                        commentInputHelper.hideEmotionPanel(true);
                        postComment(content);
                    }
                }
            }
        });
        // Tag style 1 is passed to VideoTagManager; the container is filled from the video's tags
        // on each bind.
        VideoTagManager.showTagsStyled(getApplicationContext(), tagsContainer, video.getTags(), 1);
        // The episode area is only toggled on a real change of visibility, so the margin of view
        // HC is written only on transitions: 93dp leaves room for the episode strip, 13dp is used
        // without it.
        if (video.getSeriesId() > 0) {
            if (episodeRecyclerView.getVisibility() != View.VISIBLE) {
                episodeRecyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.DC).setVisibility(View.VISIBLE);
                findViewById(R.id.JC).setVisibility(View.VISIBLE);
                findViewById(R.id.CC).setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) findViewById(R.id.HC).getLayoutParams()).topMargin = BitmapUtil.dpToPx(93);
            }
        } else if (episodeRecyclerView.getVisibility() != View.GONE) {
            episodeRecyclerView.setVisibility(View.GONE);
            findViewById(R.id.DC).setVisibility(View.GONE);
            findViewById(R.id.JC).setVisibility(View.GONE);
            findViewById(R.id.CC).setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) findViewById(R.id.HC).getLayoutParams()).topMargin = BitmapUtil.dpToPx(13);
        }
    }

    /**
     * 获取余额信息
     */
    private void getBalance() {
        // The reply body is decrypted with AppConfig.baseKeyTwo rather than read as a plain data
        // model.
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setResponseClass(VIPChargeReturnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                final VIPChargeReturnModel balanceModel = (VIPChargeReturnModel) request.decryptModel(AppConfig.baseKeyTwo);
                // A null result (failed decryption or empty body) is only logged; the cached
                // balance stays as it was.
                if (balanceModel == null) {
                    Logger.error("api/account/get_balance result is null");
                    return;
                } else {
                    //缓存余额信息
                    VipBalanceManager.setCachedBalance(balanceModel);
                }
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }).execute();
    }

    /**
     * Sent without a callback, so the outcome is never checked. resource_type 1 and terminal_type
     * "app" describe the resource and client to the server.
     */
    private void reportPlayTimes(long id) {
        ApiRequest request = new ApiRequest("api/video/play_times");
        request.addParam("resource_id", id);
        request.addParam("resource_type", 1);
        request.addParam("terminal_type", "app");
        request.sendRequest(1);
    }

    /**
     * Dispatches by payment type: 0 is virtual coin, 2 Alipay, 4 WeChat, and any other value does
     * nothing. purchaseDialog only ever passes 0.
     */
    private void onPurchaseTypeSelected(int type, int cost) {
        switch (type) {
            case 0:
                rewardWithVcoin(cost);
                break;
            case 2:
                buyWithAlipay(cost);
                break;
            case 4:
                buyWithWeChat(cost);
                break;
        }
    }

    /**
     * Set when a WeChat order is created and read by PayResultReceiver to query that order once
     * the payment result broadcast arrives.
     */
    private String wechatOrderId;

    /**
     * 支付宝购买
     *
     * @param cost
     */
    private void buyWithAlipay(int cost) {
        // Builds a business order; type 2 selects Alipay. The other parameters are the same as in
        // buyWithWeChat, with the channel id as income_id and cost as vcoin.
        ApiRequest apiRequest = new ApiRequest("api/account/generate_business_order");
        apiRequest.addParam("type", 2);
        apiRequest.addParam("small_type", 1);
        apiRequest.addParam("order_type", 6);
        apiRequest.addParam("content_id", video.getId());
        apiRequest.addParam("client", 2);
        apiRequest.addParam("income_id", video.getChannelId());
        apiRequest.addParam("vcoin", cost);
        apiRequest.setResponseClass(AlipayTradeInfoModel.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                AlipayTradeInfoModel alipayTradeInfoModel = (AlipayTradeInfoModel) request.getDataModel();
                // Without trade info no payment is started, and the failure callback stays silent.
                if (alipayTradeInfoModel == null) {
                    return;
                }
                // PayHelper runs the Alipay flow; only success dismisses the dialog, failure shows
                // a toast and cancel does nothing.
                PayHelper.payWithAlipay(VideoPlayingActivity.this, alipayTradeInfoModel, new PayHelper.PayCallback() {
                    @Override
                    public void onFailure(final String reason) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getResources().getString(R.string.ne));
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        purchaseDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        apiRequest.sendRequest(1);
    }

    /**
     * 虚拟币购买
     *
     * @param cost
     */
    private void rewardWithVcoin(final int cost) {
        ApiRequest rewardUserRequest = new ApiRequest("api/account/reward_resource_code");
        rewardUserRequest.setResponseClass(VIPChargeReturnModel.class);
        rewardUserRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
            }

            @Override
            public void requestFinished(ApiRequest request) {

                // The result is decrypted with AppConfig.baseKeyTwo like getBalance's.
                final VIPChargeReturnModel vipChargeReturnModel = (VIPChargeReturnModel) request.decryptModel(AppConfig.baseKeyTwo);
                // The reply is rejected if its value time is more than 10 minutes from the device
                // clock in either direction (1000 * 60 * 10 = 600000 ms). For example a valueTime
                // 11 minutes old gives a difference of 660000, which is logged and dropped without
                // dismissing the dialog.
                if (vipChargeReturnModel == null || Math.abs(System.currentTimeMillis() - vipChargeReturnModel.getValueTime()) > 1000 * 60 * 10) {
                    Logger.error("urlRequest %s error vipChargeReturnModel == null", request.getUrl());
                    return;
                }
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        purchaseDialog.dismiss();
                        ToastUtils.showToastWithContext(VideoPlayingActivity.this, getResources().getString(R.string.bg));
                    }
                });
            }
        });
        // The parameters are added after the callback but before sendRequest, which is all the
        // request needs; income_uid here is the channel id, the same value the order APIs send as
        // income_id.
        rewardUserRequest.addParam("income_uid", video.getChannelId());
        rewardUserRequest.addParam("small_type", 1);
        rewardUserRequest.addParam("content_id", video.getId());
        rewardUserRequest.addParam("vcoin", cost);
        rewardUserRequest.sendRequest(1);
    }

    /**
     * 切换横竖屏
     */
    private void switchOrientation() {
        // Requests the opposite of the current orientation; the layout change itself happens in
        // onConfigurationChanged.
        setRequestedOrientation(getResources()
                .getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Fullscreen is set when the configuration reads portrait and cleared otherwise.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 微信购买
     *
     * @param cost
     */
    private void buyWithWeChat(int cost) {
        // Same order request as buyWithAlipay, except that type 4 selects WeChat and the reply is
        // parsed as WeChatTradeInfoModel.
        ApiRequest apiRequest = new ApiRequest("api/account/generate_business_order");
        apiRequest.addParam("type", 4);
        apiRequest.addParam("small_type", 1);
        apiRequest.addParam("order_type", 6);
        apiRequest.addParam("content_id", video.getId());
        apiRequest.addParam("client", 2);
        apiRequest.addParam("income_id", video.getChannelId());
        apiRequest.addParam("vcoin", cost);
        apiRequest.setResponseClass(WeChatTradeInfoModel.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.Pf));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                final WeChatTradeInfoModel weChatTradeInfoModel = (WeChatTradeInfoModel) request.getDataModel();
                if (weChatTradeInfoModel != null) {
                    // The order id must be stored and the receiver registered before the payment
                    // is launched, or a quick result broadcast would have no listener and no order
                    // to query.
                    wechatOrderId = weChatTradeInfoModel.getId();
                    AppBroadcaster.getInstance().registerReceiver(payResultReceiver);
                    PayHelper.payWithWeChat(VideoPlayingActivity.this, weChatTradeInfoModel);
                }
            }
        });
        apiRequest.sendRequest(1);
    }

    /**
     * 支付状态广播接收器
     */
    class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra defaults to -1 and is treated like the -1 case.
            int result = intent.getIntExtra("result", -1);
            switch (result) {
                case 0:
                    // Only result 0 checks the order with the server; the final state comes from
                    // that query, not from the broadcast.
                    if (CommonUtils.isNotEmptyText(wechatOrderId)) {
                        PayHelper.queryOrder(wechatOrderId, new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(getResources().getString(R.string.N1));
                                    }
                                });
                            }

                            @Override
                            public void requestFinished(ApiRequest request) {
                                // Order state 2 counts as paid and closes the dialog; state 1 gets
                                // a different toast; any other state shows nothing.
                                final OrderCheckInfoModel orderInfo = (OrderCheckInfoModel) request.getDataModel();
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (orderInfo.getState() == 2) {
                                            purchaseDialog.dismiss();
                                            ToastUtils.showToast(getResources().getString(R.string.qe));
                                        } else if (orderInfo.getState() == 1) {
                                            ToastUtils.showToast(getResources().getString(R.string.se));
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                case -1:
                    ToastUtils.showToast(getResources().getString(R.string.ne));
                    break;
                case -2:
                    ToastUtils.showToast(getResources().getString(R.string.me));
                    break;
                default:
                    break;
            }
            // Unregisters after any result, so each WeChat payment needs its own registration in
            // buyWithWeChat.
            AppBroadcaster.getInstance().unregisterReceiver(payResultReceiver);
        }
    }

    /**
     * 支付结果广播接收器
     */
    private PayResultReceiver payResultReceiver = new PayResultReceiver();

    /**
     * Horizontal strip of episode-number cells; it remembers the selected episode by id, not by
     * position, so the highlight stays right when the list is replaced.
     */
    public static class EpisodeRecyclerAdapter extends BaseRecyclerAdapter<BaseViewHolder, VideoEpisodeModel> implements OnClickListener {

        /**
         * Id of the highlighted episode; 0 until playEpisode sets one.
         */
        private long selectedEpisodeId = 0;

        public EpisodeRecyclerAdapter(Context context) {
            super(context);
        }

        /**
         * Both the old and the new position are refreshed so the old cell loses its highlight and
         * the new one gains it. indexOfEpisode gives -1 for an id not in the list, for example
         * before the episodes have loaded.
         */
        public void setSelectedEpisode(long selectedEpisodeId) {
            final long previouslySelectedId = this.selectedEpisodeId;
            this.selectedEpisodeId = selectedEpisodeId;
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(indexOfEpisode(previouslySelectedId));
                    notifyItemChanged(indexOfEpisode(EpisodeRecyclerAdapter.this.selectedEpisodeId));
                }
            });
        }

        /**
         * Linear search by episode id; an empty or null list, or no match, gives -1.
         */
        private int indexOfEpisode(long id) {
            if (CommonUtils.isEmptyCollection(items)) {
                return -1;
            }
            for (int i = 0; i < items.size(); i++) {
                if (id == ((VideoEpisodeModel) items.get(i)).getId()) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            VideoEpisodeModel item = (VideoEpisodeModel) getItem(position);
            TextView textView = (TextView) holder.itemView;
            textView.setText(String.valueOf(item.getNumInSeries()));
            // The adapter position is stored on the view so onClick can report which item was
            // tapped without a lookup.
            textView.setTag(R.id.KD, position);
            boolean selected = item.getId() == selectedEpisodeId;
            // The XOR is true only when the cell's selected state differs from what it should be,
            // so the background is rebuilt only on a change. A recycled cell with no highlight
            // bound to an unselected item keeps its stroke background untouched.
            if (textView.isSelected() ^ selected) {
                textView.setSelected(selected);
                if (selected) {
                    textView.setBackgroundResource(R.drawable.C2);
                } else {
                    BitmapUtil.setRoundBackgroundWithStroke(textView, 0, context.getResources().getColor(R.color.f), 1, BitmapUtil.dpToPx(4));
                }
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a plain TextView 45dp by 30dp with a 1px stroke in color f and 4dp
            // corners, which is the unselected look onBindViewHolder restores.
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(13);
            textView.setTextColor(context.getResources().getColor(R.color.f));
            BitmapUtil.setRoundBackgroundWithStroke(textView, 0, context.getResources().getColor(R.color.f), 1, BitmapUtil.dpToPx(4));
            textView.setLayoutParams(new RecyclerView.LayoutParams(BitmapUtil.dpToPx(45), BitmapUtil.dpToPx(30)));
            BaseViewHolder holder = new BaseViewHolder(textView);
            textView.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored by onBindViewHolder; a click is ignored when no listener
            // is set.
            int position = (int) v.getTag(R.id.KD);
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }
    }

    /**
     * Adds the given space to the left of every item except the first, so gaps appear only between
     * cells. With 10dp, item 0 has offset 0 and items 1, 2, … have offset 10dp.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = space;
            } else {
                outRect.left = 0;
            }
        }
    }

    /**
     * 试看结束时的播放位置，重新加载视频信息后从此处继续播放
     */
    private long playbackStartPosition = 0;

    /**
     * Fills the episode strip and the episode count label for a series; it is only called by
     * loadVideoInfo when not silent, so picking an episode does not reload the list.
     */
    private void loadSeriesEpisodes(long seriesId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", seriesId);
        ApiRequest request = new ApiRequest("/api/series/get-series-info-with-videos", params);
        request.setResponseClass(VideoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                JSONObject data = request.getDataObject();
                if (data != null) {
                    JSONObject seriesInfo = data.getJSONObject("series_info");
                    // getIntValue yields 0 for a missing key, which then counts as equal in
                    // updateSeriesCount.
                    int totalSetNum = seriesInfo.getIntValue("total_set_num");
                    int newestSetNum = seriesInfo.getIntValue("newest_num");
                    updateSeriesCount(newestSetNum, totalSetNum);
                    List<VideoEpisodeModel> episodes = JSON.parseArray(data.getString("list"), VideoEpisodeModel.class);
                    // setItems replaces the list; the highlight follows from selectedEpisodeId
                    // during binding.
                    episodeAdapter.setItems(episodes);
                }
            }
        }).execute();
    }

    /**
     * 加载视频信息
     *
     * @param silent 是否是选集换剧，此情况下不加载关联剧集
     */
    private void loadVideoInfo(final boolean silent) {
        // Without silent a progress dialog is shown, and both callbacks dismiss it; silent reloads
        // (episode picks and the return from purchase) show none.
        if (!silent) {
            showProgress();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", videoId);
        ApiRequest request = new ApiRequest("api/video/get_video_info", params);
        request.setResponseClass(VideoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
                dismissProgress();
            }

            @Override
            public void requestFinished(ApiRequest request) {
                VideoModel loaded = (VideoModel) request.getDataModel();
                // A null model leaves the previous video and its screen unchanged.
                if (loaded != null) {
                    // The field is replaced before binding is posted, so bindVideoInfo and later
                    // clicks see the new video.
                    video = loaded;
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            bindVideoInfo();
                        }
                    });
                    if (!silent && video.getSeriesId() > 0) {
                        loadSeriesEpisodes(video.getSeriesId());
                    }
                }
                dismissProgress();
            }
        }).execute();
    }

    /**
     * 初始化视图相关
     */
    private void initViews() {
        // Wires all views once; it must run before playEpisode, which uses episodeAdapter,
        // videoLayout and praiseButton.
        videoLayout = (VideoLayout) findViewById(R.id.px);
        RelativeLayout.LayoutParams lpVideo = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        if (lpVideo != null) {
            // Sets a 16:9 player height from the screen width, for example 1080 * 9 / 16 = 607
            // with integer division.
            lpVideo.height = ScreenInfo.width * 9 / 16;
            videoLayout.setLayoutParams(lpVideo);
        }
        videoLayout.setActivity(this);
        videoLayout.setVideoListener(new VideoLayout.VideoListener() {
            @Override
            public void onPlayEnd(long lastPlayPosition) {
                // At the end of playback an unauthorized video (authorize 0) saves where the
                // preview stopped and brings back the purchase panel; an authorized one shows the
                // replay overlay instead.
                if (video.getAuthorize() == 0) {
                    playbackStartPosition = lastPlayPosition;
                    purchasePanel.setVisibility(View.VISIBLE);
                    purchaseOverlay.setVisibility(View.GONE);
                } else {
                    purchaseOverlay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFullClicked(VideoLayout videoLayout) {
                switchOrientation();
            }
        });

        episodeListView = (XListView) findViewById(R.id.SB);
        episodeListView.setXListViewListener(this);
        episodeListView.setPullRefreshEnable(false);
        episodeListView.setPullLoadEnable(false);
        commentAdapter = new LiveListViewAdapter(this);
        episodeListView.setAdapter(commentAdapter);
        introTextView = (TextView) findViewById(R.id.jA);
        channelTextView = (TextView) findViewById(R.id.iA);
        episodeRecyclerView = (RecyclerView) findViewById(R.id.IC);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        episodeRecyclerView.setLayoutManager(layoutManager);
        episodeRecyclerView.addItemDecoration(new SpacesItemDecoration(BitmapUtil.dpToPx(10)));
        episodeAdapter = new EpisodeRecyclerAdapter(getApplicationContext());
        // Tapping an episode cell plays that episode as an episode pick (silent load, series list
        // kept).
        episodeAdapter.setListener(new ItemListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                VideoEpisodeModel episodeModel = (VideoEpisodeModel) episodeAdapter.getItem(position);
                if (episodeModel != null) {
                    playEpisode(episodeModel.getId(), true);
                }
            }
        });
        episodeRecyclerView.setAdapter(episodeAdapter);
        tagsContainer = (LinearLayout) findViewById(R.id.KC);
        recommendContainer = (LinearLayout) findViewById(R.id.GC);
        sendCommentButton = (Button) findViewById(R.id.xl);
        praiseButton = (ImageView) findViewById(R.id.Ef);
        praiseCountTextView = (TextView) findViewById(R.id.EC);
        bottomContainer = (LinearLayout) findViewById(R.id.I9);
        // commentInput must be found before EmotionInputPanel is created below, since the helper
        // receives it.
        initCommentInput();
        // Returns false so touches pass through to the list's own scrolling.
        episodeListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        praiseButton.setOnClickListener(this);
        commentPanel = (RelativeLayout) findViewById(R.id.BC);
        panelCloseIcon = (ImageView) findViewById(R.id.FC);
        panelCloseIcon.setOnClickListener(this);

        emotionButton = (ImageView) findViewById(R.id.G8);
        emotionLayout = (EmotionLayout) findViewById(R.id.PB);
        // Coordinates the emoji layout, its toggle button, the input field and the bottom bar;
        // reply mode 1 is passed to it.
        commentInputHelper = new EmotionInputPanel(this, emotionLayout, emotionButton, commentInput, bottomContainer);
        commentInputHelper.setReplyMode(1);
        purchaseOverlay = (LinearLayout) findViewById(R.id.RC);
        purchaseOverlay.setOnClickListener(this);
        purchasePanel = (LinearLayout) findViewById(R.id.MC);
        // The purchase panel gets the same 16:9 height as the player so it covers it exactly.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) purchasePanel.getLayoutParams();
        if (lp != null) {
            lp.height = ScreenInfo.width * 9 / 16;
            purchasePanel.setLayoutParams(lp);
        }
        purchasePanel.setOnClickListener(this);
        buyButton = (Button) findViewById(R.id.OC);
        vipButton = (Button) findViewById(R.id.NC);
        previewButton = (Button) findViewById(R.id.PC);
        previewButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        vipButton.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.QC);
        favoriteButton = (ImageView) findViewById(R.id.LC);
        favoriteButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.AC);
        closeButton.setOnClickListener(this);
        purchaseDialog = new RechargeDialog(this);
        // Any amount confirmed in the dialog goes to payment type 0, the virtual-coin path.
        purchaseDialog.setOnConfirmListener(new RechargeDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int cost) {
                onPurchaseTypeSelected(0, cost);
            }
        });
    }

    /**
     * Request code for PurchaseVideoActivity; onActivityResult reloads the video when this request
     * returns result code 1.
     */
    private static final int REQUEST_NORM = 101;

    /**
     * 初始化评论输入框
     */
    private void initCommentInput() {
        commentInput = (EditTextPreIme) findViewById(R.id.j3);
    }

    /**
     * 填充推荐视频列表
     *
     * @param context
     * @param videos
     */
    private void fillRecommendVideos(Context context, List videos) {
        // The container is cleared before the empty check, so an empty reply also removes the old
        // recommendations.
        recommendContainer.removeAllViews();
        if (CommonUtils.isEmptyCollection(videos)) {
            return;
        }
        for (Object videoModel : videos) {
            VideoModel model = (VideoModel) videoModel;
            View item = View.inflate(context, R.layout.N6, null);
            item.setOnClickListener(this);
            // The video id tag is what onClick's RelativeLayout branch reads to switch to this
            // recommendation.
            item.setTag(R.id.KD, model.getId());
            WebImageView recommendVideoCover =
                    (WebImageView) item.findViewById(R.id.qD);
            recommendVideoCover.setImageUrl(model.getShotUrl());
            TextView episodeDurationTimeTextView
                    = (TextView) item.findViewById(R.id.rD);
            // Duration is formatted into R.string.nr; comment and praise counts go through
            // CountFormatter.formatCappedCount.
            episodeDurationTimeTextView.setText(getString(R.string.nr, model.getTimeDuration()));
            TextView recommendVideoTitle =
                    (TextView) item.findViewById(R.id.sD);
            recommendVideoTitle.setText(model.getIntro());
            TextView commentCount =
                    (TextView) item.findViewById(R.id.oD);
            commentCount.setText(CountFormatter.formatCappedCount(model.getCommentNum()));
            TextView praiseCount =
                    (TextView) item.findViewById(R.id.pD);
            praiseCount.setText(CountFormatter.formatCappedCount(model.getPraiseTimes()));

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParams.topMargin = BitmapUtil.dpToPx(10);
            recommendContainer.addView(item, itemParams);
        }
    }

    /**
     * 加载推荐视频
     *
     * @param videoId
     */
    private void loadRecommendVideos(long videoId) {
        // Asks for page 1 with 3 recommendations of type 1 for the given video.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", videoId);
        params.put("type", 1);
        params.put("page", 1);
        params.put("per_page", 3);
        ApiRequest request = new ApiRequest("api/video/get_recommend_videos_by_video", params);
        request.setResponseClass(VideoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                JSONObject data = request.getDataObject();
                // A missing data object or missing list leaves the current recommendations
                // untouched.
                JSONArray dataList = data == null ? null : data.getJSONArray("list");
                if (dataList != null) {
                    final List videos = JSON.parseArray(dataList.toString(), VideoModel.class);
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            fillRecommendVideos(getApplicationContext(), videos);
                        }
                    });
                }
            }
        }).execute();
    }

    @Override
    public void onLoadMore() {
        // false asks the data source for the next page instead of a reload.
        commentDataSource.loadData(false);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.n1;
    }

    @Override
    protected List myTitleBarMenus() {
        // Menu order matters: index 0 (icon i1) is share and index 1 (icon T) is the second action
        // in onTitleBarMenuClicked.
        List menus = new ArrayList<>();
        LabelItem shareTitleBarMenu =
                new LabelItem(R.drawable.i1);
        LabelItem collectTitleBarMenu =
                new LabelItem(R.drawable.T);
        menus.add(shareTitleBarMenu);
        menus.add(collectTitleBarMenu);
        return menus;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful purchase the video info is reloaded silently; playbackStartPosition
        // still holds the preview end point, so bindVideoInfo resumes from there.
        if (requestCode == REQUEST_NORM && resultCode == 1) {
            loadVideoInfo(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: comment panel, then emotion panel (which also clears the
        // input), then landscape mode, and only then leaves the activity.
        if (commentPanel.getVisibility() == View.VISIBLE) {
            toggleCommentPanel();
        } else if (commentInputHelper != null && commentInputHelper.isShowingEmotion()) {
            commentInput.setText("");
            commentInputHelper.resetEmotionPanel();
        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            switchOrientation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == praiseButton) {
            if (video != null) {
                if (!SessionManager.getInstance().isLoggedIn()) {
                    ToastUtils.showToastRes(R.string.He);
                    return;
                }
                // Praising swaps the icon and adds 1 to the count; undoing subtracts 1. For
                // example a count of 12 becomes 13 on praise.
                if (!isPraised) {
                    praiseButton.setImageResource(R.drawable.c1);
                } else {
                    praiseButton.setImageResource(R.drawable.b1);
                }
                video.setPraiseTimes(video.getPraiseTimes() + (isPraised ? -1 : 1));
                praiseCountTextView.setText(video == null ? "" : CountFormatter.formatCappedCount(video.getPraiseTimes()));
                isPraised = !isPraised;
                // Once praised, the button stops taking clicks, so the undo branch can only run if
                // clicking is re-enabled; playEpisode does that for each new video.
                if (isPraised) {
                    praiseButton.setClickable(false);
                }
                supportVideo();
            }
        } else if (v == channelTextView) {
            ActivityNavigator.noOpWithIdAndFlag(this, video.getChannelId(), false);
        } else if (v == sendCommentButton) {
            // 发送评论由其自身的点击监听处理
        } else if (v == previewButton) {
            purchasePanel.setVisibility(View.GONE);
            // If the player already has a URL (the full one set by bindVideoInfo) it simply
            // resumes; otherwise the preview path is loaded.
            if (!CommonUtils.isEmptyText(videoLayout.getVideoUrl())) {
                videoLayout.doResume();
            } else if (!CommonUtils.isEmptyText(video.getVideoPathPreview())) {
                videoLayout.setVideoUrl(video.getVideoPathPreview(), video.getShotUrl(), false, false);
            }
        } else if (v == buyButton) {
            if (!SessionManager.getInstance().isLoggedIn()) {
                ActivityNavigator.openLoginScreen();
            } else {
                if (video != null) {
                    // The video is passed to the purchase screen; its result returns to
                    // onActivityResult under REQUEST_NORM.
                    Intent intent = new Intent(VideoPlayingActivity.this, PurchaseVideoActivity.class);
                    intent.putExtra("video", video);
                    startActivityForResult(intent, REQUEST_NORM);
                }
            }
        } else if (v == vipButton) {
            if (!SessionManager.getInstance().isLoggedIn()) {
                ActivityNavigator.openLoginScreen();
            } else {
                ActivityNavigator.openVipMeal(this, 1);
            }
        } else if (v == favoriteButton) {
            if (SessionManager.getInstance().isLoggedIn()) {
                purchaseDialog.show();
            } else {
                ActivityNavigator.openLoginScreen();
            }
        } else if (v == closeButton || v == panelCloseIcon) {
            toggleCommentPanel();
        } else if (v instanceof RelativeLayout) {
            playEpisode((long) v.getTag(R.id.KD), false);
        } else if (v == purchaseOverlay) {
            purchaseOverlay.setVisibility(View.GONE);
            videoLayout.doResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // videoLayout is null-checked here; the refresh call at the end assumes it is set.
        ViewGroup.MarginLayoutParams lpVideo = null;
        if (videoLayout != null) {
            lpVideo = (ViewGroup.MarginLayoutParams) videoLayout.getLayoutParams();
        }
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            if (lpVideo != null) {
                // Landscape gives the player the full height and hides the bottom comment bar and
                // the title bar; portrait restores the 16:9 height, the bar and the title.
                lpVideo.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayout.setLayoutParams(lpVideo);
            }
            if (bottomContainer != null) {
                bottomContainer.setVisibility(View.GONE);
            }
            dismissTitle();
        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            if (lpVideo != null) {
                lpVideo.height = ScreenInfo.width * 9 / 16;
                videoLayout.setLayoutParams(lpVideo);
            }
            if (bottomContainer != null) {
                bottomContainer.setVisibility(View.VISIBLE);
            }
            showTitle();
        }
        // The player is told the final orientation so it can size its surface to the new layout.
        videoLayout.refreshSurfaceViewSize(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set before super.onCreate, so it is already on when the
        // content view is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.fr));
        initViews();
        // The id from the launching intent goes through playEpisode, the same path used for later
        // video switches.
        long videoId = getIntent().getLongExtra("video_id", 0);
        playEpisode(videoId, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoLayout != null) {
            // Releases the player; it runs after super.onDestroy.
            videoLayout.onDestroy();
        }
    }

    @Override
    public void onLoadMoreDataFinish(DataSource source, final boolean successful, final int code, final String errorTip) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (successful) {
                    // Each finished page replaces the adapter items with the data source's full
                    // list, and load-more stays enabled only while the source reports more pages.
                    commentAdapter.setItems(commentDataSource.getDataList().getDataList());
                    episodeListView.setPullLoadEnable(commentDataSource.isHasMore());
                } else {
                    // On failure the error text is shown, and the load-more spinner is stopped in
                    // both cases.
                    BitmapUtil.showToastWithDuration(errorTip, Toast.LENGTH_SHORT);
                }
                episodeListView.stopLoadMore();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoLayout != null) {
            videoLayout.onPause();
            // The position is read after pausing so onResume can seek back to it; a value of 0
            // means nothing is restored.
            savedPlayPosition = videoLayout.getCurrentPosition();
        }
        // An open emotion panel is closed so it is not shown over a paused screen.
        if (commentInputHelper.isEmotionVisible()) {
            commentInputHelper.hideEmotionPanel(true);
        }
    }

    @Override
    public void onRefresh() {
        // true reloads from the first page, replacing the list.
        commentDataSource.loadData(true);
    }

    @Override
    public void onReloadDataFinish(DataSource source, final boolean successful, final int code, final String errorTip) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (successful) {
                    // A reload can succeed with no list, in which case null is passed to the
                    // adapter.
                    commentAdapter.setItems(commentDataSource.getDataList() == null ? null : commentDataSource.getDataList().getDataList());
                    episodeListView.setPullLoadEnable(commentDataSource.isHasMore());
                    // Pull-to-refresh starts disabled in initViews and is only enabled after the
                    // first successful load.
                    episodeListView.setPullRefreshEnable(true);
                } else {
                    BitmapUtil.showToastWithDuration(errorTip, Toast.LENGTH_SHORT);
                }
                episodeListView.stopRefresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoLayout != null) {
            videoLayout.onResume();
            // Seeks back only when onPause saved a non-zero position.
            if (savedPlayPosition != 0) {
                videoLayout.setCurrentPosition(savedPlayPosition);
            }
        }
        // If the purchase dialog is still open (for example after returning from a payment app),
        // the balance is fetched again so the cache reflects the payment.
        if (purchaseDialog.isShowing()) {
            getBalance();
        }
    }

    @Override
    protected void onTitleBarMenuClicked(int titleBarMenuIndex) {
        // checkLoggedIn(true) decides whether any menu action runs at all; share (index 0) also
        // needs video to be loaded.
        if (SessionManager.getInstance().checkLoggedIn(true)) {
            if (titleBarMenuIndex == 0 && video != null) {
                // 分享
                ActivityNavigator.openSocialPublish(this, 2, video);
            }
            if (titleBarMenuIndex == 1) {
                MovieModel movieModel = new MovieModel();
                movieModel.setCover(video.getShotUrl());
                movieModel.setId(video.getId() + "");
                movieModel.setIntro(video.getIntro());
                movieModel.setUrl(video.getVideoUrl());
                movieModel.setName(video.getName());
                movieModel.setDuration(video.getDuration());
            }
        }
    }
}
