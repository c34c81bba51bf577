/*
 * Shows a full-screen prompt for screen-sharing with an anchor, in one of three modes: resuming an
 * unfinished session, a wall entry (type 0), or a won competition (type 2). Any other type closes
 * the screen at once. Each mode fills the avatars, the nickname and a rule panel from its model,
 * then fetches the anchor's profile for the follow button and the stats. Except for type 2, it
 * also fetches the coin balance that gates paid actions. The action button either checks the
 * balance, asks for confirmation and sends a wall report through ScreenWallChargeManager, or goes
 * straight to the audio-permission request. A charge-manager message of class 0 with detail 6072
 * also reaches that request, and once permission is granted requestSS starts the share and closes
 * the screen.
 */
package com.fenvirel.screenwall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.WalletActivity;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.screenwall.model.SSCompeteResultModel;
import com.fenvirel.screenwall.model.SSUnfinishedModel;
import com.fenvirel.screenwall.model.SSWallModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import app.permission.PermissionInterceptor;

import app.screenshare.DisplayModes;
import app.screenshare.ScreenWallChargeManager;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.EmojiHelper;
import app.util2.PrefsStore;
import app.util2.ToastUtils;
import app.util2.VipBalanceManager;

import chatroom.ChatRoomManager;
import chatroom.RoomEventListener;

import java.util.HashMap;
import java.util.List;

/**
 * 同屏挑战 上墙后的弹出框
 */

public class SSPreviewActivity extends BaseActivity {

    /**
     * Mode from the "type" extra: 0 is a wall entry, 2 is a competition result, and anything else
     * makes onCreate finish. It is ignored when unfinishedFlag is set.
     */
    private int type;
    private SSWallModel wallModel; // 用于wall弹出框
    /**
     * Pricing rule for the current mode, taken from whichever model was loaded. While it is null,
     * the action button does nothing.
     */
    private SSWallRuleModel rule;
    private WebImageView mainAvatarView, backgroundAvatarView, selfAvatarView;
    private TextView nicknameView, followButton, anchorDescriptionView, actionButton, fansCountView, followingsCountView, likesCountView, synchsCountView,
            ruleDescriptionView, durationView, renewLabelView, startPriceView, startPriceLabelView, renewPriceView, tipView;
    /**
     * Anchor profile from anchor_info. It stays null when that request fails, and the follow
     * button then ignores taps.
     */
    private SSAnchorInfoModel anchorInfo;
    private SSUnfinishedModel unfinishedModel; // 未完成的弹出框
    private SSCompeteResultModel competeResult; // 抢购弹出框
    /**
     * Competition history id from the "historyId" extra. Type 2 needs it, both to load the result
     * and to start the call.
     */
    private String historyId;
    /**
     * Coin balance, where -1 means not loaded yet. getBalance sets it, and onActivityResult
     * updates it after a wallet visit. hasEnoughBalance refuses every paid action while it is -1.
     */
    private int balance = -1;
    /**
     * When true, the unfinished-session path wins over type: listen() is never registered, and the
     * action button follows its own branch.
     */
    private boolean unfinishedFlag;

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.activity_ss_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before any mode fills them, because showUnfinished can run right
        // away below.
        initViews();
        type = getIntent().getIntExtra("type", -1);
        historyId = getIntent().getStringExtra("historyId");
        unfinishedFlag = getIntent().getBooleanExtra("unfinished", false);

        // An unfinished session comes either as a serialized model in the intent or, if that is
        // absent, is loaded from the server by the "history_id" extra.
        if (unfinishedFlag) {
            unfinishedModel = (SSUnfinishedModel) getIntent().getSerializableExtra("model");
            if (unfinishedModel == null) {
                loadUnfinished(getIntent().getStringExtra("history_id"));
            } else {
                showUnfinished();
            }
            // The balance is fetched in this branch as well, because renewing a type 3 rule needs
            // hasEnoughBalance.
            getBalance();
            return;
        }

        // Only wall and competition modes listen for charge-manager messages, so only they can
        // reach the permission request from a server reply.
        listen();

        // The competition path returns before getBalance, because its action goes straight to the
        // permission request without a balance check.
        if (type == 2) { // 抢购弹出框
            if (CommonUtils.isEmptyText(historyId)) {
                finish();
                return;
            }
            loadCompeteResult(historyId);
            return;
        } else if (type == 0) {
            wallModel = (SSWallModel) getIntent().getSerializableExtra("model");
            if (wallModel == null) {
                finish();
                return;
            }

            // Runs before the views are filled. For the current user's own entry it also hides the
            // follow button and the action bar.
            loadAnchorInfo(wallModel.getUserId());

            mainAvatarView.setCircleAvatarImageUrls(wallModel.getAvatar());
            backgroundAvatarView.setCircleAvatarImageUrls(wallModel.getAvatar());
            selfAvatarView.setCircleAvatarImageUrls(SessionManager.getInstance().getCurrentUserOrRestore().getHeadIcon());

            nicknameView.setText(wallModel.getUsername());
            ruleDescriptionView.setText(wallModel.getRule().getDescription());
            rule = wallModel.getRule();
            updateRuleView();
        } else {
            finish();
        }
        getBalance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener that listen() installed on the singleton manager, so it no longer
        // calls back into this finished activity.
        ScreenWallChargeManager.getInstance().setMsgListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the wallet launch in hasEnoughBalance. The returned "data" JSON
        // carries the new charge, which replaces the cached balance so the next tap sees it.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            String stringExtra = data.getStringExtra("data");
            if (CommonUtils.isNotEmptyText(stringExtra)) {
                VIPChargeReturnModel vipChargeReturnModel = JSON.parseObject(stringExtra, VIPChargeReturnModel.class);
                if (vipChargeReturnModel != null) {
                    this.balance = vipChargeReturnModel.getCharge();
                }
            }
        }

    }

    private void initViews() {

        // The more button is always hidden, and closing simply finishes without any cleanup.
        findViewById(R.id.preview_close).setOnClickListener(v -> finish());
        findViewById(R.id.preview_more).setVisibility(View.GONE);

        mainAvatarView = (WebImageView) findViewById(R.id.preview_avatar);
        backgroundAvatarView = (WebImageView) findViewById(R.id.preview_avatar_bg);
        selfAvatarView = (WebImageView) findViewById(R.id.preview_self_avatar);
        nicknameView = (TextView) findViewById(R.id.preview_nickname);
        anchorDescriptionView = (TextView) findViewById(R.id.preview_description);
        fansCountView = (TextView) findViewById(R.id.preview_fans);
        followingsCountView = (TextView) findViewById(R.id.preview_followings);
        likesCountView = (TextView) findViewById(R.id.preview_likes);
        synchsCountView = (TextView) findViewById(R.id.preview_synchs);
        ruleDescriptionView = (TextView) findViewById(R.id.preview_rule_description);
        durationView = (TextView) findViewById(R.id.preview_duration);
        renewLabelView = (TextView) findViewById(R.id.preview_renew_label);
        startPriceView = (TextView) findViewById(R.id.preview_start_price);
        startPriceLabelView = (TextView) findViewById(R.id.preview_start_price_label);
        renewPriceView = (TextView) findViewById(R.id.preview_renew_price);
        tipView = (TextView) findViewById(R.id.preview_tip);

        followButton = (TextView) findViewById(R.id.preview_follow);
        followButton.setOnClickListener(v -> {
            if (anchorInfo == null) {
                return;
            }
            // Any isFollow value other than 1 counts as not followed, so a tap follows. A value of
            // 1 unfollows.
            if (anchorInfo.getIsFollow() != 1) {
                followUser(anchorInfo.getUserId());
            } else {
                unfollowUser(anchorInfo.getUserId());
            }
        });

        actionButton = findViewById(R.id.preview_action);
        actionButton.setOnClickListener(v -> {
            if (rule == null) {
                return;
            }

            // Resuming needs a balance check only for rule type 3, the renew price. Every other
            // rule type resumes with no charge prompt.
            if (unfinishedFlag) { // 未完成扣费弹出
                if (unfinishedModel == null) {
                    return;
                }

                // Example: with renewPrice 20 and balance 15, hasEnoughBalance shows the top-up
                // dialog and no confirmation appears.
                if (rule.getType() == 3) {
                    if (hasEnoughBalance(rule.getRenewPrice())) {
                        String remind = String.format(getString(R.string.ss_renew_confirm), rule.getRenewPrice());
                        DialogUtils.showSimpleDialog(SSPreviewActivity.this, remind, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestWithPermission();
                            }
                        });
                    }
                } else {
                    requestWithPermission();
                }
                return;
            }

            // A won competition is already settled, so it asks for the permission directly with no
            // price prompt.
            if (type == 2) { // 抢购弹框
                if (competeResult == null) {
                    return;
                }
                requestWithPermission();
                return;
            }

            // Wall mode: type 2 checks the start price and type 3 the renew price before
            // confirming. Type 4 reports at once. Any other rule type does nothing on tap. The
            // report itself does not start the share; a later charge-manager message does, through
            // listen().
            if (rule.getType() == 2) {
                if (hasEnoughBalance(rule.getStartPrice())) {
                    // Minutes come from integer division of tpDuration by 60, so a tpDuration of
                    // 300 gives 5 and 90 gives 1.
                    String remind = String.format(getString(R.string.ss_start_confirm), rule.getStartPrice(), rule.getTpDuration() / 60);
                    DialogUtils.showSimpleDialog(SSPreviewActivity.this, remind, (dialog, which) -> {
                        ScreenWallChargeManager.getInstance().sendWallReport(wallModel.getId(), wallModel.getHistoryId());
                    });
                    return;
                }
                return;
            } else if (rule.getType() == 3) {
                if (hasEnoughBalance(rule.getRenewPrice())) {
                    String remind = String.format(getString(R.string.ss_renew_confirm), rule.getRenewPrice());
                    DialogUtils.showSimpleDialog(SSPreviewActivity.this, remind, (dialog, which) -> {
                        ScreenWallChargeManager.getInstance().sendWallReport(wallModel.getId(), wallModel.getHistoryId());
                    });
                    return;
                }
                return;
            } else if (rule.getType() == 4) {
                ScreenWallChargeManager.getInstance().sendWallReport(wallModel.getId(), wallModel.getHistoryId());
                return;
            }
        });

        TextView ignore = findViewById(R.id.preview_ignore);
        // The ignore button appears only when the caller sets "show_ignore".
        if (getIntent().getBooleanExtra("show_ignore", false)) {
            ignore.setVisibility(View.VISIBLE);
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    // finish() does not stop this handler, so the history id is still stored. It
                    // records the loaded unfinished session's id under last_ignore_history_id.
                    if (unfinishedModel != null) {
                        PrefsStore.putString("last_ignore_history_id", unfinishedModel.getHistoryId());
                    }
                }
            });
        }
    }


    /**
     * An empty id sends no history_id parameter, so the endpoint receives only an empty map.
     */
    private void loadUnfinished(String syncHistoryId) {
        HashMap<String, Object> map = new HashMap<>();
        if (CommonUtils.isNotEmptyText(syncHistoryId)) {
            map.put("history_id", syncHistoryId);
        }
        new ApiRequest("api/synch/unfinished_synch", map).setResponseClass(SSUnfinishedModel.class).setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                // A failed load leaves nothing to show, so the screen closes.
                BitmapUtil.runOnWorker(() -> finish());
            }

            @Override
            public void requestFinished(ApiRequest request) {
                SSUnfinishedModel unfinishedModel = (SSUnfinishedModel) request.getDataModel();
                SSPreviewActivity.this.unfinishedModel = unfinishedModel;

                // 主播端不应该显示
                if (unfinishedModel != null) {
                    // Only a non-anchor user is shown the resume prompt. If isAnchor is not 0, the
                    // screen stays open with rule null, so the action button does nothing.
                    if (unfinishedModel.getIsAnchor() == 0) {
                        BitmapUtil.runOnWorker(() -> showUnfinished());
                    }
                } else {
                    BitmapUtil.runOnWorker(() -> finish());
                }
            }
        }).execute();
    }

    private void showUnfinished() {
        // 加载本人头像和主播的头像，主播昵称，右侧内容区域
        rule = unfinishedModel.getRule();
        mainAvatarView.setCircleAvatarImageUrls(unfinishedModel.getHeadIcon());
        backgroundAvatarView.setCircleAvatarImageUrls(unfinishedModel.getHeadIcon());
        selfAvatarView.setCircleAvatarImageUrls(SessionManager.getInstance().getCurrentUserOrRestore().getHeadIcon());
        nicknameView.setText(unfinishedModel.getUserName());
        loadAnchorInfo(unfinishedModel.getUserId());

        if (rule == null) {
            finish();
            return;
        }

        updateRuleView();
        // updateRuleView runs first and writes the quality name. The branches below then overwrite
        // the description with time left, or with a hint for types 3 and 4.
        int type = unfinishedModel.getRule().getType();
        if (type == 1) {
            // Example: paidDuration 600 and currentDuration 240 give a remaining value of 360 in
            // the format.
            ruleDescriptionView.setText(String.format(getString(R.string.ss_remaining_format), (unfinishedModel.getPaidDuration() - unfinishedModel.getCurrentDuration())));
        } else if (type == 2) {
            // For type 2, the remaining value is measured against the rule's tpDuration instead of
            // a paid duration.
            ruleDescriptionView.setText(String.format(getString(R.string.ss_remaining_format), (unfinishedModel.getRule().getTpDuration() - unfinishedModel.getCurrentDuration())));
        } else if (type == 3 || type == 4) {
            ruleDescriptionView.setText(R.string.ss_unfinished_hint);
        }
    }


    /**
     * 加载本人头像和主播的头像，主播昵称，右侧内容区域
     */
    private void showCompeteResult(SSCompeteResultModel competeResult) {
        // Stored so the action button's type 2 branch, which returns while this is null, can go on
        // to request permission.
        this.competeResult = competeResult;
        rule = competeResult.getRule();
        updateRuleView();
        loadAnchorInfo(competeResult.getAnchorUserId());
        mainAvatarView.setCircleAvatarImageUrls(competeResult.getAnchorAvatar());
        backgroundAvatarView.setCircleAvatarImageUrls(competeResult.getAnchorAvatar());
        selfAvatarView.setCircleAvatarImageUrls(SessionManager.getInstance().getCurrentUserOrRestore().getHeadIcon());
        nicknameView.setText(competeResult.getAnchorNickname());
        // Set after updateRuleView, so the rule description replaces the quality-name text that
        // method wrote.
        ruleDescriptionView.setText(competeResult.getRule().getDescription());

    }

    private void updateRuleView() {
        // 刷新view显示
        int type = rule.getType();
        // The quality name is looked up by the rule type and used as the default description.
        // Callers may overwrite it afterwards.
        String qualityName = DisplayModes.getQualityName(getApplicationContext(), type);
        ruleDescriptionView.setText(qualityName);
        (findViewById(R.id.preview_timed_notice)).setVisibility(View.GONE);
        String priceText;
        // Cases 1 and 6 show duration and renew price. Case 2 shows duration and a one-time start
        // price. Cases 3 and 7 show a per-minute price taken from renewPrice. Cases 4 and 5 hide
        // every price row and show the timed notice. Any other type leaves the layout's defaults.
        switch (type) {
            case 1:
            case 6:
                // A renew price of 0 or less shows the free label instead of a coin amount.
                if (rule.getRenewPrice() > 0) {
                    priceText = CommonUtils.formatCoins(rule.getRenewPrice()) + "/次";
                } else {
                    priceText = getString(R.string.ss_free);
                }
                durationView.setText(getString(R.string.ss_duration_prefix) + rule.getTpDuration() / 60 + getString(R.string.unit_minute));
                renewLabelView.setText(R.string.ss_renew_label);
                renewPriceView.setText(getString(R.string.ss_renew_price_prefix) + priceText);
                tipView.setText(R.string.ss_renew_tip);
                startPriceView.setVisibility(View.GONE);
                startPriceLabelView.setVisibility(View.GONE);
                break;
            case 2:
                durationView.setText(getString(R.string.ss_duration_prefix) + rule.getTpDuration() / 60 + getString(R.string.unit_minute));
                renewLabelView.setVisibility(View.GONE);
                startPriceView.setText(getString(R.string.ss_price_prefix) + CommonUtils.formatCoins(rule.getStartPrice()) + "/次");
                startPriceLabelView.setText(R.string.ss_price_label);
                renewPriceView.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                break;
            case 3:
            case 7:
                startPriceView.setText(getString(R.string.ss_price_prefix) + CommonUtils.formatCoins(rule.getRenewPrice()) + "/" + getString(R.string.unit_minute));
                startPriceLabelView.setText(R.string.ss_price_label);
                durationView.setVisibility(View.GONE);
                renewLabelView.setVisibility(View.GONE);
                renewPriceView.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                break;
            case 4:
            case 5:
                (findViewById(R.id.preview_timed_notice)).setVisibility(View.VISIBLE);
                durationView.setVisibility(View.GONE);
                renewLabelView.setVisibility(View.GONE);
                renewPriceView.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                startPriceView.setVisibility(View.GONE);
                startPriceLabelView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns whether balance covers needPay. Example: balance 100 with needPay 120 gives false
     * and opens the top-up dialog. Balance 120 gives true with no dialog.
     */
    private boolean hasEnoughBalance(int needPay) {
        if (balance == -1) {
            BitmapUtil.showToastResId(R.string.balance_not_ready);
            return false;
        }
        // The comparison is inclusive, so a balance exactly equal to the price passes.
        boolean result = balance >= needPay;

        if (!result) {
            DialogUtils.showTitleDialog(SSPreviewActivity.this, R.string.balance_insufficient, (dialog, which) -> {
                // Request code 1 is what onActivityResult matches to read back the new balance.
                startActivityForResult(new Intent(SSPreviewActivity.this, WalletActivity.class), 1);
            });
        }
        return result;
    }


    /**
     * Sharing needs microphone access. requestSS runs only from onGranted, so without the
     * permission no call or room join starts.
     */
    private void requestWithPermission() {
        XXPermissions.with(this)
                // 申请单个权限
                .permission(Permission.RECORD_AUDIO)
                .interceptor(new PermissionInterceptor(R.string.permission_record_audio_hint))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        requestSS();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When the user chose never to be asked again, the system permission
                        // screen is opened. Otherwise only a toast is shown.
                        if (never) {
                            XXPermissions.startPermissionActivity(SSPreviewActivity.this, Permission.RECORD_AUDIO);
                        } else {
                            ToastUtils.showRes(R.string.permission_denied);
                        }
                    }
                });
    }


    /**
     * The SimpleUser built here is the peer shown in the waiting UI. If neither the resume branch
     * nor a matching mode applies, the method returns without finishing.
     */
    private void requestSS() {
        SimpleUser user = new SimpleUser();
        // Resuming restores the charge manager's elapsed duration, paid section, history id and
        // rule before the call, so billing continues from where it stopped.
        if (unfinishedFlag && unfinishedModel != null) { // 恢复显示
            user.setUserId(unfinishedModel.getUserId());
            user.setAvatarUrl(unfinishedModel.getHeadIcon());
            user.setUserName(unfinishedModel.getUserName());

            ScreenWallChargeManager.getInstance().restore(unfinishedModel.getCurrentDuration(), unfinishedModel.getPaidSection(),
                    unfinishedModel.getHistoryId(), unfinishedModel.getRule());
            ScreenWallChargeManager.getInstance().setUnfinished(unfinishedModel);
        } else {
            if (type == 0 && wallModel != null) { // 上墙
                user.setUserId(wallModel.getUserId());
                user.setAvatarUrl(wallModel.getAvatar());
                user.setUserName(wallModel.getUsername());

                // The last flag is true when the rule names a multi-person room (multiRoomId above
                // 0). It matches the room branch taken below.
                ScreenWallChargeManager.getInstance().startCallWithoutUser(wallModel.getHistoryId(), wallModel.getRule(), false, rule.getMultiRoomId() > 0);
            } else if (type == 2 && competeResult != null) {
                user.setUserId(competeResult.getAnchorUserId());
                user.setAvatarUrl(competeResult.getAnchorAvatar());
                user.setUserName(competeResult.getAnchorNickname());

                ScreenWallChargeManager.getInstance().startCallWithoutUser(historyId, rule, false, rule.getMultiRoomId() > 0);
            } else {
                return;
            }
        }

        // 多人房间：先进入房间再开始同屏
        if (rule.getMaxMember() > 2) {
            // A rule with more than two members but no room id (0 or less) starts nothing, yet the
            // screen still finishes below.
            long roomId = rule.getMultiRoomId();
            if (roomId > 0) {
                // The listener is registered before onResult(15, roomId) is called. It keeps
                // references to user and roomId after this activity finishes.
                ChatRoomManager.getInstance().registerCallBack(roomId, new RoomEventListener() {
                    @Override
                    public void onRoomCreated(int errCode, int subCode, ChatRoomModel roomModel) {

                    }

                    @Override
                    public void onRoomInfoGot(int errCode, int subCode, ChatRoomModel roomModel) {
                        // Joining is attempted only when the share controller is not busy.
                        if (ScreenShareController.getInstance().checkNotBusy()) {
                            // With 4 or more members, only the room owner may still join. Everyone
                            // else gets the room-full toast.
                            if (roomModel.getMemberNumber() >= 4) {
                                if (roomModel.getOwner().getUserId() != SessionManager.getInstance().getUserId()) {
                                    BitmapUtil.showToastResId(R.string.ss_room_full);
                                    return;
                                }
                            }
                            // The join request is sent with the current user's id. Its reply
                            // arrives in onJoinInOut below.
                            ChatRoomManager.getInstance().sendMemberInOut(15, SessionManager.getInstance().getUserId(), roomId, true);
                        }
                    }

                    @Override
                    public void onJoinInOut(int errCode, int subCode, ChatRoomModel roomModel) {
                        // Starts multi-person mode with the room's id, owner and member list, then
                        // shows the waiting UI for the peer built above.
                        BitmapUtil.runOnWorker(() -> {
                            ScreenShareController.getInstance().startMultiMode(true, false, true, roomModel.getId(),
                                    roomModel.getOwner().getUserId(), roomModel.getMembers(), null);
                            ScreenShareController.getInstance().showWaitingUi(true, false, user);
                        });
                    }
                });
                ChatRoomManager.getInstance().onResult(15, roomId);
            }
        } else {
            // Rules with two or fewer members use a direct one-to-one call with the peer.
            ScreenShareController.getInstance().startCall(user, true, false, 0, false, true);
        }
        // The screen closes right after the start is set in motion. The room callbacks above may
        // still fire later.
        finish();
    }


    // 加载主播信息
    private void loadAnchorInfo(long anchorUserId) {
        // When viewing your own entry, the follow and action controls are hidden, but the profile
        // is still fetched to fill the stats.
        if (anchorUserId == SessionManager.getInstance().getUserId()) {
            followButton.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            findViewById(R.id.preview_action_bar).setVisibility(View.GONE);
        }

        // The request carries the anchor id, the region code and the session's status code.
        HashMap<String, Object> map = new HashMap<>();
        map.put("anchor_uid", anchorUserId);
        map.put("area", AppConfig.getRegionCode());
        map.put("os", SessionManager.getInstance().getStatusCode());

        new ApiRequest("api/synchos/anchor_info", map)
                .setResponseClass(SSAnchorInfoModel.class).setCallback(new ApiRequest.RequestCallback2() {
            // A failure is silent: anchorInfo keeps its previous value, and the stats keep their
            // layout defaults.
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before the refresh, because refreshAnchorInfoViews returns early
                        // on null and the follow handler reads this field.
                        anchorInfo = (SSAnchorInfoModel) request.getDataModel();
                        refreshAnchorInfoViews();
                    }
                });
            }
        }).execute();
    }

    /**
     * Replaces any listener already on the singleton manager. onDestroy clears it again.
     */
    private void listen() {
        ScreenWallChargeManager.getInstance().setMsgListener(new ScreenWallChargeManager.MessageListener() {
            @Override
            public void onMsgReceived(int class_code, int detail_code, RoomMemberModel member,
                                      JSONObject dataObj) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Every code only shows a toast, except class 0 with detail 6072, which
                        // continues into the permission request and so starts the share after a
                        // wall report.
                        switch (class_code) {
                            case 0:
                                if (detail_code == 6072) {
                                    requestWithPermission();
                                }
                                break;
                            case 501:
                                if (detail_code == 6002) {
                                    ToastUtils.showText("上一次报价尚未完成");
                                } else if (detail_code == 6072) {
                                    ToastUtils.showText("没有抢到本次同屏机会");
                                }
                                break;
                            case 1001:
                                ToastUtils.showRes(R.string.operation_failed);
                                break;
                            case 1004:
                                ToastUtils.showRes(R.string.operation_failed);
                                break;
                            case 1112:
                                ToastUtils.showRes(R.string.ss_request_refused);
                                break;
                            case 3015:
                                ToastUtils.showRes(R.string.ss_compete_error);
                                break;
                            case 3001: // 总价低于最高价,报价失败
                                ToastUtils.showText("总价低于最高价，报价失败");
                                break;
                            case 3002:
                                ToastUtils.showText("抢购已结束");
                                break;
                            case 3104:
                                ToastUtils.showText("同屏竞聊按段续费信息查询失败");
                                break;
                            case 3105:
                                ToastUtils.showText("同屏竞聊按段续费重复，该段已付费");
                                break;
                            case 3106:
                                ToastUtils.showText("同屏竞聊按段续费价格与数据库中不一致, 匹配失败");
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * A failure closes the screen. A null body returns without finishing, leaving rule null so the
     * action button does nothing.
     */
    private void loadCompeteResult(String historyId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("history_id", historyId);
        new ApiRequest("api/synch/synch_result", map)
                .setResponseClass(SSCompeteResultModel.class).setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.runOnWorker(() -> {
                    finish();
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                SSCompeteResultModel competeResultModel = (SSCompeteResultModel) request.getDataModel();
                if (competeResultModel == null) {
                    return;
                }
                BitmapUtil.runOnWorker(() -> showCompeteResult(competeResultModel));
            }
        }).execute();
    }

    private void refreshAnchorInfoViews() {
        if (anchorInfo == null) {
            return;
        }

        // Mutual follow takes precedence over a plain follow. For example, isMutual 1 shows the
        // mutual label even when isFollow is 0.
        followButton.setText(anchorInfo.getIsMutual() == 1 ? R.string.follow_mutual : anchorInfo.getIsFollow() == 1 ? R.string.follow_done :
                R.string.follow_add);
        fansCountView.setText("" + anchorInfo.getFans());
        likesCountView.setText("" + anchorInfo.getLikes());
        followingsCountView.setText("" + anchorInfo.getFollowings());
        synchsCountView.setText("" + anchorInfo.getSynchs());
        anchorDescriptionView.setText(EmojiHelper.buildEmojiSpannable(this, anchorInfo.getDescription()));
    }

    /**
     * Sent through sendRequest(1). Only when it succeeds is the local follow state changed, so a
     * failure leaves the button as it was.
     */
    private void followUser(long anchorUserId) {
        ApiRequest request = new ApiRequest("api/synch/follow");
        request.addParam("follow_uid", anchorUserId);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToastResId(R.string.operation_failed);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        anchorInfo.setIsFollow(1);
                        // The mutual flag comes from the reply's is_mutual field, because
                        // following can make the relation mutual.
                        anchorInfo.setIsMutual(request.getDataObject().getIntValue("is_mutual"));
                        followButton.setText(anchorInfo.getIsMutual() == 1 ? R.string.follow_mutual : anchorInfo.getIsFollow() == 1 ? R.string.follow_done : R.string.follow_add);
                    }
                });
            }
        }).sendRequest(1);
    }

    private void unfollowUser(long anchorUserId) {
        ApiRequest request = new ApiRequest("api/synch/unfollow");
        request.addParam("follow_uid", anchorUserId);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToastResId(R.string.operation_failed);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Unfollowing always clears both flags, so the button returns to the add
                        // label.
                        anchorInfo.setIsFollow(0);
                        anchorInfo.setIsMutual(0);
                        followButton.setText(R.string.follow_add);
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * Loads the coin balance through a response decrypted with AppConfig.baseKeyTwo. A failure, or
     * an empty result, leaves balance at -1 and blocks every paid action.
     */
    private void getBalance() {

        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setResponseClass(VIPChargeReturnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                VIPChargeReturnModel returnModel = (VIPChargeReturnModel) request.decryptModel(AppConfig.baseKeyTwo);
                if (returnModel == null) {
                    return;
                }
                VipBalanceManager.setCachedBalance(returnModel);
                // The same model is cached in VipBalanceManager first, so other screens can read
                // it too.
                balance = returnModel.getCharge();
            }
        });
        request.execute();
    }


}
