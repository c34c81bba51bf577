/*
 * Runs the bidding ("compete chat") screen for one screen-share wall. onCreate reads an
 * SSWallModel from the "model" extra and finishes unless its rule has type 1. It then builds a
 * two-page pager (bid list, chat) and registers with ChatRoomManager and ScreenWallChargeManager.
 * Room callbacks drive the flow. onJoinInOut asks for room info. onRoomInfoGot decides ownership,
 * announces entry and fetches the balance for non-owners. onMsgReceived turns result and type
 * codes into list updates, price refreshes and toasts, and on a win starts a screen-share call.
 * onRoomDisbanded starts a per-second countdown that closes the screen, and onDestroy undoes the
 * registrations.
 */
package com.fenvirel.screenwall;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.charge.model.BalanceInfoModel;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.screenwall.model.SSCompeteModel;
import com.fenvirel.screenwall.model.SSWallModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ViewPagerTab;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.gift.svga.models.GiftDataModel;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.screenshare.ScreenWallChargeManager;
import app.security.NotificationCenter;

import chatroom.ChatRoomManager;
import chatroom.ResultCallback;
import chatroom.RoomActionListener;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.EmojiHelper;
import app.util2.KeyboardHeightWatcher;
import app.util2.Logger;
import app.util2.ToastUtils;
import app.util2.VipBalanceManager;

/**
 * 同屏竞聊界面
 */
public class SSCompeteActivity extends BaseActivity implements RoomActionListener, ScreenWallChargeManager.MessageListener {

    private ViewPager viewPager;
    private ViewPagerTab tabBar;
    private BaseFragmentPagerAdapter pagerAdapter;
    private SSCompeteChatFragment chatFragment;
    private SSCompeteListFragment listFragment;
    private TextView countdownText;
    private SSWallModel wallModel;
    private SSWallRuleModel ruleModel;
    /**
     * Set only in onRoomInfoGot. It stays false until room info arrives, which decides whether
     * onDestroy announces leaving.
     */
    private boolean isOwner;
    /**
     * Null until onRoomInfoGot. requestSS dereferences it, so a win must come after room info.
     */
    private RoomMemberModel ownerMember;
    /**
     * Captured once when the activity object is constructed.
     */
    private long myUserId = SessionManager.getInstance().getUserId();
    /**
     * Taken from the wall model. It keys the chat room registration, every room message and every
     * bid.
     */
    private long roomId;
    private SSCompeteModel selectedCompete;
    private String wallId;
    private String historyId;
    private WebImageView anchorAvatar;
    private TextView anchorNameText;
    private TextView followButton;
    private TextView descriptionText;
    private TextView fansText;
    private TextView likesText;
    private TextView followingsText;
    private TextView synchsText;
    private SSAnchorInfoModel anchorInfo;
    /**
     * This fixed room type is passed to ChatRoomManager in onCreate, onDestroy and chat sends. The
     * room callbacks forward the type they receive instead.
     */
    private final int chatRoomType = 14;
    private TextView priceText;
    private TextView titleText;

    /**
     * 获取余额
     */
    private void getBalance() {
        // Used only for non-owners, from onRoomInfoGot. A failed request is ignored, so the prices
        // stay as they were.
        ApiRequest balanceRequest = new ApiRequest("api/account/get_balance_code");
        balanceRequest.setResponseClass(VIPChargeReturnModel.class);
        balanceRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(final ApiRequest apiRequest) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // A null decrypt result still refreshes the list with a fresh model's
                        // default charge and frozen values. Only a non-null result is cached in
                        // VipBalanceManager.
                        VIPChargeReturnModel model = (VIPChargeReturnModel) apiRequest.decryptModel(AppConfig.baseKeyTwo);
                        if (model == null) {
                            model = new VIPChargeReturnModel();
                        } else {
                            VipBalanceManager.setCachedBalance(model);
                        }
                        listFragment.showPrices(model.getCharge(), model.getFrozen());
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest apiRequest, int errorStatus, String message) {
            }
        }).execute();
    }

    /**
     * 加关注
     */
    private void followAnchor(long anchorId) {
        ApiRequest followRequest = new ApiRequest("api/synch/follow");
        followRequest.addParam("follow_uid", anchorId);
        followRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int errorStatus, String message) {
                // A failed follow only shows a toast; anchorInfo and the button stay unchanged.
                BitmapUtil.showToastResId(R.string.ge);
            }

            @Override
            public void requestFinished(final ApiRequest finishedRequest) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // The follow flag is forced to 1, and mutual status comes from the
                        // response's "is_mutual". The label then chooses mutual over following
                        // over neither, in the same order as updateAnchorViews.
                        anchorInfo.setIsFollow(1);
                        anchorInfo.setIsMutual(finishedRequest.getDataObject().getIntValue("is_mutual"));
                        followButton.setText(anchorInfo.getIsMutual() == 1 ? R.string.Bd : (anchorInfo.getIsFollow() == 1 ? R.string.l7 : R.string.S6));
                    }
                });
            }
        }).sendRequest(1);

    }

    /**
     * 加载主播信息
     */
    private void loadAnchorInfo(long userId) {
        // The follow button is hidden when the wall belongs to the current user. The request is
        // still sent so the stats fill in.
        if (userId == SessionManager.getInstance().getUserId())
            followButton.setVisibility(View.GONE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("anchor_uid", userId);
        map.put("area", AppConfig.getRegionCode());
        map.put("os", SessionManager.getInstance().getStatusCode());
        ApiRequest anchorInfoRequest = new ApiRequest("api/synchos/anchor_info", map);
        anchorInfoRequest.setResponseClass(SSAnchorInfoModel.class);
        anchorInfoRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(final ApiRequest apiRequest) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces anchorInfo with the response model. If it is null,
                        // updateAnchorViews returns early and the follow button's click does
                        // nothing.
                        anchorInfo = (SSAnchorInfoModel) apiRequest.getDataModel();
                        updateAnchorViews();
                    }
                });

            }

            @Override
            public void requestFailed(ApiRequest apiRequest, int errorStatus, String message) {

            }
        }).execute();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        findViewById(R.id.xt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.yt);
        anchorAvatar = (WebImageView) findViewById(R.id.Gt);
        // Avatar and name come straight from the wall model. The fan, like and other counts wait
        // for loadAnchorInfo.
        anchorAvatar.setCircleAvatarImageUrls(wallModel.getAvatar());
        anchorNameText = (TextView) findViewById(R.id.Bt);
        anchorNameText.setText(wallModel.getUsername());
        descriptionText = (TextView) findViewById(R.id.Ht);
        fansText = (TextView) findViewById(R.id.Ct);
        followingsText = (TextView) findViewById(R.id.Dt);
        likesText = (TextView) findViewById(R.id.Et);
        synchsText = (TextView) findViewById(R.id.Ft);
        priceText = (TextView) findViewById(R.id.zt);
        if (ruleModel != null) {
            String rpText;
            // A positive renew price gives a per-use coin text, for example 50 gives "50金币/次".
            // Zero or less gives the not-renewable text.
            if (ruleModel.getRenewPrice() > 0) {
                rpText = ruleModel.getRenewPrice() + "金币/次";
            } else {
                rpText = "不可续费。";
            }
            // The duration is divided by 60 with integer division, for example 300 becomes 5 and
            // 330 also becomes 5. The arguments fill the format in the order duration, start
            // price, renew text.
            priceText.setText(String.format(getString(R.string.mp), ruleModel.getTpDuration() / 60, ruleModel.getStartPrice(), rpText));
        }
        followButton = (TextView) findViewById(R.id.At);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchorInfo == null) return;
                // The click toggles: when not following it follows, otherwise it unfollows. Each
                // request updates anchorInfo and the label on success.
                if (anchorInfo.getIsFollow() != 1) followAnchor(anchorInfo.getUserId());
                else unfollowAnchor(anchorInfo.getUserId());
            }
        });
        viewPager = (ViewPager) findViewById(R.id.gt);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The header view fades as the pager moves from page 0 to page 1. Position 0 with
                // offset 0.25 gives alpha 0.75, and resting on page 1 gives 1 - 0 - 1 = 0.
                findViewById(R.id.Os).setAlpha(1.0f - positionOffset - position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabBar = ((ViewPagerTab) findViewById(R.id.ft));
        chatFragment = new SSCompeteChatFragment();
        chatFragment.setSendCallback(new ResultCallback() {
            @Override
            public void onResult(boolean success, long msgId, String body) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", msgId);
                map.put("content", body);
                // The success flag chooses between two message codes. The message id and body
                // travel in the map to this room.
                ChatRoomManager.getInstance().sendRoomMessage(success ? 11021 : 11011,
                        chatRoomType, roomId, 0L, map);
            }
        });
        listFragment = new SSCompeteListFragment();
        listFragment.setCompeteListener(new SSCompeteListFragment.CompeteListener() {
            @Override
            public void onBidSelected(int dollars) {
                // The bid goes to ScreenWallChargeManager with the wall, history and room ids. Its
                // outcome comes back as codes in onMsgReceived.
                ScreenWallChargeManager.getInstance().sendVcoin(dollars, wallId, historyId, roomId);
                BitmapUtil.hideKeyboard(SSCompeteActivity.this);
            }

            @Override
            public void onTopBidderChanged(SSCompeteModel bidder) {
                // Stores the bidder reported by the list fragment.
                selectedCompete = bidder;
            }
        });
        // The bid list is page 0 and the chat is page 1. The alpha formula above depends on this
        // order.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(listFragment);
        fragmentList.add(chatFragment);
        pagerAdapter = new BaseFragmentPagerAdapter(fragmentList,
                getSupportFragmentManager(), getResources().getStringArray(R.array.j));
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 1 keeps both fragments alive while the user switches between
        // them.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
        tabBar.setViewPager(viewPager);

        countdownText = (TextView) findViewById(R.id.Ns);
        // Must run after chatFragment is created, because the keyboard callbacks dereference it.
        initChatInput();
    }

    private void initChatInput() {
        // Forwards keyboard show and hide events, with the keyboard height, to the chat fragment's
        // emotion controller.
        KeyboardHeightWatcher keyboardHeightWatcher = new KeyboardHeightWatcher(findViewById(android.R.id.content), this);
        keyboardHeightWatcher.addListener(new KeyboardHeightWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardShown(int height) {
                chatFragment.getEmotionController().onKeyboardShown(height);
            }

            @Override
            public void onKeyboardHidden() {
                chatFragment.getEmotionController().onKeyboardHidden();
            }
        });
    }

    private void updateAnchorViews() {
        if (anchorInfo == null) return;
        followButton.setText(anchorInfo.getIsMutual() == 1 ? R.string.Bd : (anchorInfo.getIsFollow() == 1 ? R.string.l7 : R.string.S6));
        // Concatenating with "" turns each count into text for setText.
        fansText.setText("" + anchorInfo.getFans());
        likesText.setText("" + anchorInfo.getLikes());
        followingsText.setText("" + anchorInfo.getFollowings());
        synchsText.setText("" + anchorInfo.getSynchs());
        descriptionText.setText(EmojiHelper.buildEmojiSpannable(this, anchorInfo.getDescription()));
    }

    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Shared between onRoomDisbanded, which sets it, and the timer ticks, which count it down.
     */
    private int countdownSeconds;

    private void startCountdown() {
        // Cancels any running timer first, so a second disband event restarts the countdown
        // instead of running two.
        stopCountdown();
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // The post-decrement shows the value and then lowers it. Starting at 2,
                        // the ticks show 2, 1 and 0, and the fourth tick sees -1, stops the timer,
                        // shows a toast and finishes.
                        if (countdownSeconds >= 0) {
                            countdownText.setText(CommonUtils.formatDurationDetail(countdownSeconds * 1000, false));
                        }
                        if (countdownSeconds-- < 0) {
                            stopCountdown();
                            // With more than two members, the top (maxMember - 1) bidders win. For
                            // example, 4 gives "前3名". Otherwise only the highest bidder wins.
                            if (ruleModel.getMaxMember() > 2) {
                                ToastUtils.showText("竞聊结束，前" + (ruleModel.getMaxMember() - 1) + "名出价者获得同屏机会");
                            } else {
                                ToastUtils.showText("竞聊结束，出价最高者获得同屏机会");
                            }
                            finish();
                        }
                    }
                });
            }
        };
        // The first tick runs immediately and later ticks run every 1000 ms. Each tick hands its
        // work to BitmapUtil.runOnWorker.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    private void stopCountdown() {
        // The fields are nulled after cancelling, so later calls do nothing and startCountdown can
        // create a fresh pair.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTask.cancel();
            countdownTimer = null;
            countdownTask = null;
        }
    }

    /**
     * 取消关注
     */
    private void unfollowAnchor(long userId) {
        ApiRequest followRequest = new ApiRequest("api/synch/unfollow");
        followRequest.addParam("follow_uid", userId);
        followRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int errorStatus, String message) {
                BitmapUtil.showToastResId(R.string.ge);
            }

            @Override
            public void requestFinished(ApiRequest finishedRequest) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Unfollowing clears both flags, so the label is set straight to the
                        // not-following string.
                        anchorInfo.setIsFollow(0);
                        anchorInfo.setIsMutual(0);
                        followButton.setText(R.string.S6);
                    }
                });
            }
        }).sendRequest(1);
    }

    @Override
    public void onRoomCreated(int type, int retCode, ChatRoomModel room) {

    }

    @Override
    public void onRoomDisbanded(long id) {
        if (ruleModel != null) {
            // The difference is treated as milliseconds and truncated to whole seconds. For
            // example, a deadline of 1,000,000 and an id of 940,000 give 60.
            countdownSeconds = (int) ((ruleModel.getCompeteDeadline() - id) / 1000);
            startCountdown();
        }
    }

    @Override
    public void onRoomClosed(int state) {

    }

    @Override
    public void onMemberKicked(int type, RoomMemberModel member) {

    }

    @Override
    public void onGiftSent(int retCode, int type, int hotCount, long id) {
        // Passes the result code and hot count on to the chat fragment, which updates the message
        // matching id.
        chatFragment.updateMessageStatus(retCode, hotCount, id);
    }

    @Override
    public void onGiftReceived(int type, RoomMemberModel sender, GiftDataModel model) {

    }

    @Override
    public void onMicStateChanged(int type, final RoomMemberModel member, long micRemain, final boolean isCameraOn, final boolean isMuted) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Only a member whose camera is on triggers the "joined" toast.
                if (isCameraOn) ToastUtils.showText(member.getUserName() + " 加入");
            }
        });
    }

    @Override
    public void onNoticeReceived(int type, String notice) {

    }

    @Override
    public void onVideoCallReceived(int type, RoomMemberModel sender, MsgVideoCall messsage) {

    }

    @Override
    public void onUserStatusChanged(int retCode, long id) {

    }

    @Override
    public void onCountChanged(int count, int friendCount) {

    }

    @Override
    public void onMemberExtraUpdated(int retCode, int type, long id, RoomMemberModel model, HashMap extras) {

    }

    @Override
    public void onSeatChanged(int type, int oldSeat, int newSeat, long userId) {

    }

    @Override
    public void onGiftPlayed(int retCode, int type, RoomMemberModel model, GiftDataModel gift) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or wrong extra throws here, for example a null wallModel causes a
        // NullPointerException. The activity then closes, and the return skips all setup.
        try {
            wallModel = (SSWallModel) getIntent().getSerializableExtra("model");
            ruleModel = wallModel.getRule();
            roomId = wallModel.getRoomId();
            wallId = wallModel.getId();
            historyId = wallModel.getHistoryId();
        } catch (Exception e) {
            finish();
            return;
        }
        // Only rule type 1 is handled by this screen; any other rule closes it.
        if (ruleModel == null || ruleModel.getType() != 1) {
            finish();
            return;
        }
        // Must come before the lines below, because they use titleText and listFragment, which
        // initViews creates.
        initViews();
        if (ruleModel.getMaxMember() > 2) {
            titleText.setText(R.string.d7);
        }
        loadAnchorInfo(wallModel.getUserId());
        listFragment.setRuleModel(ruleModel);
        listFragment.setCompeteId(roomId);
        listFragment.setCategory(wallId);
        // Both listeners are registered before onResult, so this room's callbacks can reach this
        // activity.
        ScreenWallChargeManager.getInstance().setMsgListener(this);
        ChatRoomManager.getInstance().registerCallBack(roomId, this);
        ChatRoomManager.getInstance().onResult(chatRoomType, roomId);
        // Registered under the key "SSCompeteActivity", which onDestroy uses to remove it.
        NotificationCenter.getInstance().addListener("SSCompeteActivity", new NotificationCenter.NotifyListener() {
            @Override
            public void onEvent(int type, String from, String to, String data, int code, long time) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Owners do not announce leaving. isOwner stays false if room info never arrived, so the
        // leave message is still sent in that case.
        if (!isOwner) ChatRoomManager.getInstance().sendMemberInOut(chatRoomType, myUserId, roomId, false);
        // Stops the countdown and clears each listener that onCreate set up.
        stopCountdown();
        ScreenWallChargeManager.getInstance().setMsgListener(null);
        ChatRoomManager.getInstance().unregisterCallBack(String.valueOf(roomId));
        NotificationCenter.getInstance().removeListener("SSCompeteActivity");
    }

    @Override
    public void onJoinInOut(int retCode, int type, ChatRoomModel model) {
        // Only a zero result proceeds. Room info arrives later in onRoomInfoGot, and the list
        // reloads at the same time.
        if (retCode == 0) {
            ChatRoomManager.getInstance().sendRoomInfoRequest(type, roomId);
            listFragment.loadData(true);
        }
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    public void onMsgReceived(final int retCode, final int type, RoomMemberModel sender, final JSONObject jsonObject) {
        // Dispatch is two-level: retCode 0 switches on the message type, and any other retCode
        // maps to a toast. Codes not listed are ignored.
        Logger.info("SSC onMsgReceived code:" + retCode + ",type:" + type);
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                switch (retCode) {
                    case 0: {
                        switch (type) {
                            case 6003: {//出价成功
                                // The casts require "clock" to be a Long and "total_vcoin" to be
                                // an Integer in the parsed JSON; any other boxed type throws.
                                long localId = (long) jsonObject.get("clock");
                                int currVcoin = (int) jsonObject.get("total_vcoin");
                                String wallId = (String) jsonObject.get("wall_id");
                                // The new bid row combines the total from the message with the
                                // sender's icon, name and id.
                                SSCompeteModel compete = new SSCompeteModel();
                                compete.setBid(currVcoin);
                                compete.setIcon(sender.getHeadIcon());
                                compete.setName(sender.getUserName());
                                compete.setUserId(sender.getUserId());
                                listFragment.addModel(compete);
                                ToastUtils.showText("有人出价:" + currVcoin);
                            }
                            break;
                            case 6002: {//价格变更
                                String accountStr = jsonObject.getString("account");
                                // An empty "account" string is skipped. Otherwise it is parsed as
                                // BalanceInfoModel, and its charge and frozen values refresh the
                                // list.
                                if (CommonUtils.isNotEmptyText(accountStr)) {
                                    final BalanceInfoModel model = JSON.parseObject(accountStr, BalanceInfoModel.class);
                                    if (model != null) {
                                        BitmapUtil.runOnWorker(new Runnable() {
                                            @Override
                                            public void run() {
                                                listFragment.showPrices(model.getCharge(), model.getFrozen());
                                            }
                                        });
                                    }
                                }
                            }
                            break;
                            case 6072: {//胜出
                                // Winning needs microphone permission. When granted, the
                                // screen-share call starts and this screen closes.
                                XXPermissions.with(SSCompeteActivity.this).permission(Manifest.permission.RECORD_AUDIO).request(new OnPermissionCallback() {
                                            @Override
                                            public void onGranted(List<String> list, boolean all) {
                                                requestSS();
                                                BitmapUtil.runOnWorker(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions, boolean never) {
                                                // If the permission was denied for good, the app
                                                // settings page opens. Otherwise only a toast is
                                                // shown, and the call is not started.
                                                if (never) {
                                                    XXPermissions.startPermissionActivity(SSCompeteActivity.this,new String[]{Manifest.permission.RECORD_AUDIO});
                                                } else {
                                                    ToastUtils.showTextRes(R.string.u9);
                                                }
                                            }
                                        });
                            }
                            break;
                            case 5000: {
                                int subType = jsonObject.getIntValue("s_type");
                                switch (subType) {
                                    // Sub-type 2000 means the host left the wall, so the screen
                                    // closes. Other sub-types are ignored.
                                    case 2000: {
                                        BitmapUtil.runOnWorker(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showText("Fun主下墙了！");
                                                finish();
                                            }
                                        });
                                        break;
                                    }
                                    default: {
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                    case 501: {
                        // For code 501, type 6002 means the previous bid is still pending and type
                        // 6072 means this screen-share chance was lost.
                        if (type == 6002) {
                            ToastUtils.showText("上一次报价尚未完成");
                        } else if (type == 6072) {
                            ToastUtils.showText("没有抢到本次同屏机会");
                        }
                    }
                    break;
                    case 1001: {
                        ToastUtils.showTextRes(R.string.ge);
                    }
                    break;
                    case 1004: {
                        ToastUtils.showTextRes(R.string.ge);
                    }
                    break;
                    case 3015: {
                        // Code 3015 means the balance is too low. Codes 3001 and 3002 mean the
                        // total is below the top bid, or bidding has ended.
                        ToastUtils.showText("余额不足");
                    }
                    break;
                    case 3001: {
                        ToastUtils.showText("总价低于最高价，报价失败");
                    }
                    break;
                    case 3002: {
                        ToastUtils.showText("抢购已结束");
                    }
                    break;
                    case 1112: {
                        ToastUtils.showText("找不到数据");
                    }
                    break;
                    case 3104: {
                        // Codes 3104 to 3106 report failures in per-segment renewal: the lookup
                        // failed, the segment was already paid, or the price did not match.
                        ToastUtils.showText("同屏竞聊按段续费信息查询失败");
                    }
                    break;
                    case 3105: {
                        ToastUtils.showText("同屏竞聊按段续费重复，该段已付费");
                    }
                    break;
                    case 3106: {
                        ToastUtils.showText("同屏竞聊按段续费价格与数据库中不一致, 匹配失败");
                    }
                    break;
                }
            }
        });
    }

    /**
     * 发送同屏请求
     */
    public void requestSS() {
        // Depends on ownerMember from onRoomInfoGot; the owner becomes the peer of the
        // screen-share call.
        SimpleUser ownerUser = new SimpleUser();
        ownerUser.setUserId(ownerMember.getUserId());
        ownerUser.setAvatarUrl(ownerMember.getHeadIcon());
        ownerUser.setUserName(ownerMember.getUserName());
        // The last flag is true only when the rule has a multi-room id above zero.
        ScreenWallChargeManager.getInstance().startCallWithoutUser(historyId, ruleModel, false,ruleModel.getMultiRoomId()>0L);
        ScreenShareController.getInstance().startCall(ownerUser, true, false, 0, false, true);
    }

    @Override
    public void onRoomInfoGot(int retCode, int type, final ChatRoomModel room) {
        ownerMember = room.getOwner();
        // Ownership is decided by comparing user ids. Entry is announced with the room type this
        // callback received.
        isOwner = ownerMember.getUserId() == myUserId;
        ChatRoomManager.getInstance().sendMemberInOut(type, myUserId, roomId, true);
        // Only non-owners fetch a balance, and the owner's bidding panels are hidden.
        if (!isOwner) getBalance();
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                listFragment.setPanelsHidden(isOwner);
            }
        });
    }


    public SSCompeteChatFragment getChatFragment() {
        // Returns null if called before initViews has run.
        return chatFragment;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.J0;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open emotion panel. Only a press with no panel open leaves
        // the screen.
        if (chatFragment != null && chatFragment.getEmotionController() != null && chatFragment.getEmotionController().isPanelShown()) {
            chatFragment.getEmotionController().hidePanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMessageReceived(int retCode, int type, RoomMemberModel sender, String message) {
        // Chat messages from ScreenWallChargeManager are passed straight to the chat fragment.
        chatFragment.onMessageReceived(retCode, sender, message);
    }
}
