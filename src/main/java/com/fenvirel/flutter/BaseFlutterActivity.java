/*
 * Hosts a Flutter screen and answers every call the Flutter side makes on the chat method channel:
 * it opens native screens, asks for permissions, starts calls and screen-sharing sessions, and
 * replies with values such as login state, friend ids or location. onCreate fetches an engine from
 * FlutterManager keyed by the intent's "entry" extra. configureFlutterEngine registers that
 * engine's Dart executor under the same key and installs this activity as the channel handler, and
 * onDestroy unregisters the key. onMethodCall first drops a quick repeat of a listed method, then
 * dispatches on the method name. Charged flows keep state in fields between calls: a wall stored
 * by one call is read later when the charge manager's listener reports success, and a game target
 * id is held until the game picker returns.
 */
package com.fenvirel.flutter;

import app.dialog.ProfileDialog;
import app.dialog.RechargeDialog;
import app.dialog.ShareDialog;
import app.dialog.InputDialog;
import app.dialog.ConfirmDialog2;
import app.dialog.SplashAdDialog;
import app.dialog.SvgaSplashDialog;
import app.dialog.OptionListDialog;

import app.order.dialog.RenewConfirmDialog;
import app.order.dialog.ChatOrderDialog;

import app.util2.DebugLog;
import app.common.DeviceCapabilityChecker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.activity.ZXingCaptureActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.charge.ChargeSaleActivity;
import com.fenvirel.charge.WalletActivity;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.chatroom.cinema.CinemaRoomHelper;
import com.fenvirel.chatroom.cinema.CinemaPushWallActivity;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.GameModel;
import com.fenvirel.chatroom.model.MatchResultModel;
import com.fenvirel.chatroom.model.PlayRoomModel;
import com.fenvirel.chatroom.playroom.GameListActivity;
import com.fenvirel.chatroom.playroom.PlayPushWallActivity;
import com.fenvirel.chatroom.playroom.PlayRoomActivity;
import com.fenvirel.im.activity.ImAddFriendAndTroopActivity;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.im.activity.ImFriendListActivity;
import com.fenvirel.im.activity.ImSearchActivity;
import com.fenvirel.im.activity.RoomConversationChatActivity;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.customsgs.CustomMessageManager;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.lover.LoverService;
import com.fenvirel.lover.models.LoverConfiguration;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.BuyVIpInfo;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.sale.SaleWebActivity;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.SSCompeteActivity;
import com.fenvirel.screenwall.SSPreviewActivity;
import com.fenvirel.screenwall.SSPublishActivity;
import com.fenvirel.screenwall.SSPushWallActivity;
import com.fenvirel.screenwall.model.ChatWithUserInfo;
import com.fenvirel.screenwall.model.SSWallContentModel;
import com.fenvirel.screenwall.model.SSWallModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.screenwall.model.SSWallRuleWithUserModel;
import com.fenvirel.screenwall.order.ChatOrderInfo;
import com.fenvirel.screenwall.order.ChatOrderManager;
import com.fenvirel.screenwall.order.OrderUserInfo;
import com.fenvirel.screenwall.toolkit.ToolKitActivity2;
import com.fenvirel.setting.EditUserAvatarActivity;
import com.fenvirel.setting.EditUserNameActivity;
import com.fenvirel.setting.EditUserSignActivity;
import com.fenvirel.setting.SettingActivity;
import com.fenvirel.setting.TagChooseActivity;
import com.fenvirel.setting.UserInformationActivity;
import com.fenvirel.setting.verify.AnchorCertificationActivity;
import com.fenvirel.setting.verify.RealNameCertificationActivity;
import com.fenvirel.setting.verify.RecordVoiceActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.WebActivity;
import com.fenvirel.web.NetWorkManager;
import com.fenvirel.web.ApiRequest;

import app.permission.PermissionInterceptor;

import v4.WeChatSender;

import app.audio.Mp3RecordManager;
import app.crypto.AesCipher;
import app.display.ScreenMetricsUtil;
import app.lover.sensor.LoverDataStore;
import app.strategy.NetworkAccessManager;
import app.screenshare.ScreenShareTipCounter;
import app.screenshare.ScreenWallChargeManager;

import ad.reward.AdSdkInitializer;
import ad.reward.RewardAdManager;

import chatroom.ChatRoomManager;
import chatroom.RoomEventListener;

import app.util2.ActivityNavigator;
import app.util2.AnchorInfoCache;
import app.util2.BitmapUtil;
import app.util2.ChatOrderCache;
import app.util2.CommonUtils;
import app.util2.ContentPayHelper;
import app.util2.DarkModeUtil;
import app.util2.DialogUtils;
import app.util2.LocaleHelper;
import app.util2.LocationHelper;
import app.util2.Logger;
import app.util2.LoverInfoReporter;
import app.util2.PrefsStore;
import app.util2.ScreenInfo;
import app.util2.VipPayHelper;
import app.util2.ToastUtils;
import app.util2.VipBalanceManager;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MethodCallHandler so that configureFlutterEngine can install the activity itself as
 * the channel handler. Direct answers go back through the Result passed with each call. Events
 * that are not answers to a call, such as onAddMessage or onRewardSuccess, are pushed through
 * FlutterManager.sendMsg.
 */
public class BaseFlutterActivity extends FlutterFragmentActivity implements MethodChannel.MethodCallHandler {

    /**
     * Created lazily by showPermissionNameRemind and reused on later calls.
     * requestWindowPermission dismisses it, if it is showing, once the overlay request settles,
     * whether the permission was granted or denied.
     */
    public ConfirmDialog2 mDialog = null;

    // 方法名,每次过段时间后,同样的指令不重复执行
    private String lastMethodName;

    /**
     * Time in milliseconds of the last call that got past the throttle in onMethodCall. Together
     * with lastMethodName it decides whether a new call is a repeat that falls inside the 400 ms
     * window.
     */
    private long lastJumpTime;

    /**
     * Methods subject to the 400 ms repeat filter in onMethodCall. A method not listed here is
     * dispatched however fast it repeats; this includes the getters that reply with a value. Most
     * listed entries open a screen, a dialog or a permission prompt, so a fast double tap on the
     * Flutter side would otherwise open two of them.
     */
    private String[] filterNames = new String[]{

            "newContentPage","newTongpingPage","newTongpingYingshiPage","newTongpingYouxiPage",
            "competePage","settingPage","openH5","walletPage","pageSettingEditing","onSearchClick",
            "onContactsClick","onCreateRoomConversation"
            ,"onCreateConversation"
            ,"onAddContact","onScan","openConversation","onConversationLongClick_0",
            "onConversationLongClick_2","onConversationLongClick_1","openRoomConversation"
            ,"onUnfinishedSync","toolBoxPage","showQrCode","gift","shareContent","addFriend"
            ,"needLogin","requestConversationUpdate","matchRequestMatch","matchGameResult"
            ,"matchSynchResult", "openFloatS","openFloatShareCode"
            ,"requestScreenShare","requestCinema","sendStringToWX","sendStringToPHONE"
            ,"openVoiceSetting","openNickNameSetting","openDescSetting","openTagsSetting"
            ,"openAvatarSetting","openIdcardSetting","chooseOneFriend"
            ,"openExtendNear","loverMap","loverMovie","loverSynch","loverYinyue","loverYouxi"
            ,"openAudioCall","audioRecordStart","audioRecordStop"
    };


    /**
     * Last known coin balance; -1 means it is not known yet. It is set from the response in
     * getBalance and from a wallet result in onActivityResult under request code 1.
     * hasEnoughBalance reads it and treats -1 as "still loading".
     */
    private int balance = -1;

    /**
     * Wall chosen in competePage when its rule needs a charge. requireChance reads it first, and
     * requestSS reads it later, after the charge manager reports success. It therefore has to
     * outlive the call that set it.
     */
    private SSWallModel wallModel;

    /**
     * Rule of wallModel, stored alongside it. requireChance picks its confirm text from the rule
     * type. requestSS reads the room id and the member cap from it to choose between the group
     * flow and the one-to-one flow.
     */
    private SSWallRuleModel ruleModel;
    private boolean isInChatPage;

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is installed again on every resume, and onPause clears it. This activity
        // therefore reacts to charge-manager messages only while it is in the resumed state.
        listen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the listener that listen() set. That callback shows toasts and dialogs on this
        // activity and can start a permission request. Removing it keeps those actions from
        // running against a paused screen.
        ScreenWallChargeManager.getInstance().setMsgListener(null);
    }

    /**
     * Reuses the single ConfirmDialog2 and overwrites its title, message and positive button on
     * every call, so a second call replaces the text of the first. The message is the
     * permission_remind_message format with permissionName filled in. The positive button runs the
     * caller's listener; in requestLocationPermission, that listener opens the system permission
     * page.
     */
    void showPermissionNameRemind(String permissionName, DialogInterface.OnClickListener listener) {
        if (mDialog == null) {
            mDialog = new ConfirmDialog2(this);
        }
        mDialog.setShowCancel(true);
        mDialog.setTitle(R.string.permission_remind_title);
        mDialog.setMessage(getString(R.string.permission_remind_message, permissionName));
        mDialog.setPositiveButton(R.string.permission_remind_go_setting, listener);

        mDialog.show();
    }

    /**
     * Fetches the balance and decrypts the response with AppConfig.baseKeyTwo. A null model from
     * the decrypt leaves balance unchanged. On success the model is first cached in
     * VipBalanceManager, and then balance takes its charge value. A failed request does nothing,
     * so balance can stay at -1.
     */
    private void getBalance() {
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setResponseClass(VIPChargeReturnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                VIPChargeReturnModel model = (VIPChargeReturnModel) request.decryptModel(AppConfig.baseKeyTwo);
                if (model == null) {
                    return;
                }
                VipBalanceManager.setCachedBalance(model);
                balance = model.getCharge();
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String message) {

            }
        }).execute();
    }

    /**
     * Returns true only when balance is known and at least price. Example: balance 50 and price 80
     * give false and offer the wallet, which is started with request code 1 so onActivityResult
     * can refresh balance from it. Balance -1 gives false with a "still querying" toast and no
     * dialog.
     */
    private boolean hasEnoughBalance(int price) {
        if (balance == -1) {
            BitmapUtil.showToast("正在查询余额，请稍后再试…");
            return false;
        }
        boolean enough = balance >= price;
        if (!enough) {
            DialogUtils.showSimpleDialog(this, "余额不足，是否前往充值?",
                    (dialog, which) -> startActivityForResult(new Intent(BaseFlutterActivity.this, WalletActivity.class), 1)
            );
        }
        return enough;
    }

    long lastStartLoverServiceTime = 0;

    /**
     * Starts the lover data service from a JSON configuration. It returns without asking anything
     * when the JSON gives no config, when its startType is 0, or when no user is logged in.
     * Otherwise it requests fine, coarse and background location together, and starts LoverService
     * only when all of them are granted; a partial grant starts nothing. Exceptions from parsing
     * or from the request are printed and swallowed.
     */
    private void startLoverCollectService(String jsonStr) {
        try {
            LoverConfiguration config = JSON.parseObject(jsonStr, LoverConfiguration.class);
            if (config == null || config.getStartType() == 0) {
                return;
            }
            if (SessionManager.getInstance().getCurrentUser() == null) {
                return;
            }
            XXPermissions.with(this).permission(Permission.ACCESS_FINE_LOCATION)
                    .permission(Permission.ACCESS_COARSE_LOCATION)
                    .permission("android.permission.ACCESS_BACKGROUND_LOCATION")
                    .interceptor(new PermissionInterceptor(R.string.permission_tip_lover_location))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                if (config != null) {
                                    LoverService.startLoverService(BaseFlutterActivity.this, config);
                                }

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the update JSON unchanged through CustomMessageManager.sendLoverCurrentData.
     * Nothing here parses it; the loverCollectUpdate case only filters out empty text before
     * calling this.
     */
    private void updateLoverCollectService(String jsonStr) {
        try {
            CustomMessageManager.sendLoverCurrentData(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops LoverService. Called from loverCollectStop, and only when
     * LoverDataStore.gpsReportEnabled is true; any exception is printed and ignored.
     */
    private void stopLoverCollectService() {
        try {
            LoverService.stopLoverService(BaseFlutterActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks CinemaRoomHelper for the map room that belongs to targetId. It then opens
     * PlayRoomActivity on the returned room id with the "map" flag set. A failed lookup only shows
     * a toast and opens nothing.
     */
    private void onLoverMap(long targetId) {
        CinemaRoomHelper.getMapRoom(targetId, new CinemaRoomHelper.RoomCallback() {
            @Override
            public void onGetRoomId(long id) {
                startActivity(new Intent(BaseFlutterActivity.this, PlayRoomActivity.class)
                        .putExtra("room_id", id).putExtra("map", true));
            }

            @Override
            public void onGetError() {
                BitmapUtil.showToast("获取地图信息失败");
            }


        });
    }

    /**
     * Creates a chat room on the server and, on success, records it locally and offers a share
     * dialog. An empty roomName is simply left out of the request as room_name. The response must
     * carry a non-empty url. Without one, the failure toast is shown and no local conversation is
     * created.
     */
    public void createRoomConversation(String roomName) {
        HashMap<String, String> param = new HashMap<>();
        if (CommonUtils.isNotEmptyText(roomName)) {
            param.put("room_name", roomName);
        }

        new ApiRequest("api/room/generate_chat_room", param).setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                String url = (String) request.getDataObject().get("url");
                if (CommonUtils.isEmptyText(url)) {
                    BitmapUtil.showToastResId(R.string.operation_failed);
                    return;
                }
                long roomId = request.getDataObject().getLongValue("room_id");
                // The room id comes from the same response, and the local conversation takes the
                // current user's avatar as its only icon. The conversation is created before
                // FlutterManager is told to refresh room conversations, so the refreshed list
                // already contains it.
                ManagerConversation.getInstance().createNewRoomConversation(roomId, roomName, new String[]{SessionManager.getInstance().getCurrentUser().getHeadIcon()});

                FlutterManager.getManager().updateRoomConversations();

                // The share dialog is built inside the BitmapUtil.runOnWorker hop. This class uses
                // the same hop before showing any dialog from a network or SDK callback.
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Share text is the room_share_content format with the nickname shortened
                        // by CommonUtils.truncateToByteWidth at width 12. ShareDialog receives
                        // share type 6, the room id and the url from the response.
                        String shareContent = String.format(getString(R.string.room_share_content), CommonUtils.truncateToByteWidth(12, SessionManager.getInstance().getCurrentUser().getNickname()));
                        String shareTitle = getString(R.string.room_share_title);
                        String intro = getString(R.string.room_share_intro);
                        new ShareDialog(BaseFlutterActivity.this, intro, url, "", shareContent, shareTitle, 6, roomId).show();
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                BitmapUtil.showToastResId(R.string.operation_failed);
            }
        }).sendRequest(0);

    }

    /**
     * A non-null argument that CommonUtils.isTruthy accepts asks SessionManager.checkLogin for a
     * forced check. A null argument always means a normal check. The boolean that checkLogin
     * returns is the reply.
     */
    public void isUserLogin(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Object arguments = call.arguments;
        boolean forceCheck = arguments != null && CommonUtils.isTruthy(arguments);
        result.success(SessionManager.getInstance().checkLogin(forceCheck));
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

        // The time is read once, so the throttle comparison and the stored lastJumpTime use the
        // same value.
        long now = System.currentTimeMillis();


        try {

            // A call with no method name is dropped before any state is touched.
            if (call.method == null) {
                return;
            }
            // A call is dropped only when all three hold: it repeats the last method name, it
            // arrives less than 400 ms after the last accepted call, and it is listed in
            // filterNames. A dropped call does not update lastMethodName or lastJumpTime, so the
            // window counts from the last call that ran. Example: onScan at 0, 300 and 500 ms runs
            // at 0, is dropped at 300 (300 < 400), and runs at 500, because 500 - 0 is not below
            // 400.
            if (call.method.equals(lastMethodName)) {
                if (now - lastJumpTime < 400) {
                    for (String filterName : filterNames) {
                        if (call.method.equals(filterName)) {
                            Logger.info("FlutterManager onMethodCall 调用方法过快");
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // If the throttle check itself throws, the error is printed and the call still goes on
            // to dispatch.
            e.printStackTrace();
        }


        // Every dispatched call becomes the new reference point, whether or not it is listed. An
        // unlisted method arriving in between therefore resets the repeat check for a listed one.
        lastMethodName = call.method;
        lastJumpTime = now;

        // The switch body is a single scope. Variables declared in one case, such as arguments,
        // intent, obj and param, are reassigned in later cases, so removing or moving the
        // declaring case breaks the later ones. A break inside a case's try block leaves the whole
        // switch. Cases that only open screens never answer result.
        switch (call.method) {

            // An optional "params" JSON string overrides the static ad settings before the dialog
            // opens. Each field read passes the field's current value as the fallback, with two
            // exceptions: the first weight field is set to 0 on every call, and one other weight
            // falls back to 0 instead. The try covers only the parsing. A malformed "params" is
            // therefore printed and skipped, and the dialog is still shown with the current
            // settings.
            case "openFullScreenAd"://显示全屏广告
                try {
                    if(call.arguments!=null){
                        Map<String,Object> arguments = (Map<String, Object>) call.arguments;
                        if(arguments!=null){
                            String  params = CommonUtils.toStringOr(arguments.get("params"),"");
                            DebugLog.debugFormat("sloth->ad......params: %s",params);
                            if(CommonUtils.isNotEmptyText(params)){
                                JSONObject obj = JSONObject.parseObject(params);
                                AdSdkInitializer.baiduWeight = 0;
                                AdSdkInitializer.csjWeight = CommonUtils.parseIntObjectOr(obj.get("csj"),AdSdkInitializer.csjWeight);
                                AdSdkInitializer.gdtWeight = CommonUtils.parseIntObjectOr(obj.get("gdt"),0);

                                AdSdkInitializer.firstSplashPro = CommonUtils.parseIntObjectOr(obj.get("first_splash_pro"),AdSdkInitializer.firstSplashPro);

                                AdSdkInitializer.baiduSplashId = CommonUtils.toStringOr(obj.get("baidu_splash_id"),AdSdkInitializer.baiduSplashId);
                                AdSdkInitializer.csjSplashId= CommonUtils.toStringOr(obj.get("csj_splash_id"),AdSdkInitializer.csjSplashId);
                                AdSdkInitializer.baiduRewardId = CommonUtils.toStringOr(obj.get("baidu_reward_id"),AdSdkInitializer.baiduRewardId);
                                AdSdkInitializer.csjRewardId = CommonUtils.toStringOr(obj.get("csj_reward_id"),AdSdkInitializer.csjRewardId);

                                AdSdkInitializer.rewardTimesByDay = CommonUtils.parseIntObjectOr(obj.get("reward_times_by_day"),AdSdkInitializer.rewardTimesByDay);
                                AdSdkInitializer.rewardDuration = CommonUtils.parseIntObjectOr(obj.get("reward_duration"),AdSdkInitializer.rewardDuration);

                                RewardAdManager.movieDuration = CommonUtils.parseIntObjectOr(obj.get("movie_duration"),RewardAdManager.movieDuration);
                                RewardAdManager.synchDuration = CommonUtils.parseIntObjectOr(obj.get("synch_duration"),RewardAdManager.synchDuration);


                                DebugLog.debugFormat("sloth->ad, 重新设置权重参数baidu: %d, csj: %d, gdt: %d baidu_id: %s, csj_id: %s",AdSdkInitializer.baiduWeight,AdSdkInitializer.csjWeight,AdSdkInitializer.gdtWeight,AdSdkInitializer.baiduSplashId, AdSdkInitializer.csjSplashId);
                                DebugLog.debugFormat("sloth->ad, 重新设置reward_baidu: %s, reward_csj: %s, times: %d dration: %d",AdSdkInitializer.baiduRewardId,AdSdkInitializer.csjRewardId
                                        ,AdSdkInitializer.rewardTimesByDay,AdSdkInitializer.rewardDuration);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // showFullScreenAdDialog guards itself with the static mShowing flag. A repeat
                // call while an ad or SVGA dialog is up shows nothing more.
                showFullScreenAdDialog();
                break;
            case "getFullAdStatus"://查询是否需要展示全屏广告
                // Replies 1 when AdSdkInitializer.needShowFullAd() is true, otherwise 0.
                result.success(AdSdkInitializer.needShowFullAd() ? 1 : 0);
                break;

            case "openRewardVideoAd"://显示激励广告
                // "withVcoin" defaults to 1 and becomes the boolean passed to showRewardAd. Any
                // value above 0 gives true; 0 or a negative value gives false. The "params"
                // overrides below work exactly as in openFullScreenAd.
                int withCoin = 1;
                try {
                    if(call.arguments!=null){
                        Map<String,Object> arguments = (Map<String, Object>) call.arguments;
                        if(arguments!=null){
                            String  params = CommonUtils.toStringOr(arguments.get("params"),"");
                            withCoin = CommonUtils.parseIntObjectOr(arguments.get("withVcoin"),1);
                            DebugLog.debugFormat("sloth->ad......params: %s",params);
                            if(CommonUtils.isNotEmptyText(params)){
                                JSONObject obj = JSONObject.parseObject(params);
                                AdSdkInitializer.baiduWeight = 0;
                                AdSdkInitializer.csjWeight = CommonUtils.parseIntObjectOr(obj.get("csj"),AdSdkInitializer.csjWeight);
                                AdSdkInitializer.gdtWeight = CommonUtils.parseIntObjectOr(obj.get("gdt"),0);

                                AdSdkInitializer.firstSplashPro = CommonUtils.parseIntObjectOr(obj.get("first_splash_pro"),AdSdkInitializer.firstSplashPro);

                                AdSdkInitializer.baiduSplashId = CommonUtils.toStringOr(obj.get("baidu_splash_id"),AdSdkInitializer.baiduSplashId);
                                AdSdkInitializer.csjSplashId= CommonUtils.toStringOr(obj.get("csj_splash_id"),AdSdkInitializer.csjSplashId);
                                AdSdkInitializer.baiduRewardId = CommonUtils.toStringOr(obj.get("baidu_reward_id"),AdSdkInitializer.baiduRewardId);
                                AdSdkInitializer.csjRewardId = CommonUtils.toStringOr(obj.get("csj_reward_id"),AdSdkInitializer.csjRewardId);

                                AdSdkInitializer.rewardTimesByDay = CommonUtils.parseIntObjectOr(obj.get("reward_times_by_day"),AdSdkInitializer.rewardTimesByDay);
                                AdSdkInitializer.rewardDuration = CommonUtils.parseIntObjectOr(obj.get("reward_duration"),AdSdkInitializer.rewardDuration);

                                RewardAdManager.movieDuration = CommonUtils.parseIntObjectOr(obj.get("movie_duration"),RewardAdManager.movieDuration);
                                RewardAdManager.synchDuration = CommonUtils.parseIntObjectOr(obj.get("synch_duration"),RewardAdManager.synchDuration);


                                DebugLog.debugFormat("sloth->ad->reward, 重新设置权重参数baidu: %d, csj: %d, gdt: %d baidu_id: %s, csj_id: %s",AdSdkInitializer.baiduWeight,AdSdkInitializer.csjWeight,AdSdkInitializer.gdtWeight,AdSdkInitializer.baiduSplashId, AdSdkInitializer.csjSplashId);
                                DebugLog.debugFormat("sloth->ad->reward, 重新设置reward_baidu: %s, reward_csj: %s, times: %d dration: %d",AdSdkInitializer.baiduRewardId,AdSdkInitializer.csjRewardId
                                        ,AdSdkInitializer.rewardTimesByDay,AdSdkInitializer.rewardDuration);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in openFullScreenAd, the ad is requested even when parsing failed, using
                // whatever settings are current at that point.
                showRewardAd(withCoin > 0);
                break;
            case "getRewardVideoAdStatus"://查询是否需要展示激励广告
                // Passes RewardAdManager.getRewardAdStatus() back to Flutter unchanged.
                result.success(RewardAdManager.getRewardAdStatus());
                break;



            case "openFullScreenSVGA":
                try {
                    if(call.arguments!=null){
                        Map<String,Object> arguments = (Map<String, Object>) call.arguments;
                        if(arguments!=null){
                            String  params = CommonUtils.toStringOr(arguments.get("params"),"");
                            DebugLog.debugFormat("sloth->ad......params: %s",params);
                            if(CommonUtils.isNotEmptyText(params)){
                                JSONObject obj = JSONObject.parseObject(params);
                                // play_times defaults to 1 and play_url to empty text. An empty
                                // url makes showFullScreenSvgaGiftDialog return at once. Nothing
                                // is shown at all unless the "params" string is present and
                                // non-empty.
                                int times = CommonUtils.parseIntObjectOr(obj.get("play_times"),1);
                                String  playUrl = CommonUtils.toStringOr(obj.get("play_url"),"");

                                showFullScreenSvgaGiftDialog(playUrl,times);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "onDownWall"://放下
                AnalyticsUtils.trackEvent("tp_down_wall");
                // Any non-null argument triggers the teardown; its value is never read. The charge
                // manager then stops the wall, refreshes the order setting and clears the wall
                // state, in that order.
                if (call.arguments != null) {
                    ScreenWallChargeManager.getInstance().stopWall();
                    ScreenWallChargeManager.getInstance().refreshOrderSetting();
                    ScreenWallChargeManager.getInstance().clearWallState();
                }

                break;
            case "newContentPage"://新建内容
                AnalyticsUtils.trackEvent("tp_publish");
                try {
                    // Publish mode defaults to 1. A non-empty argument is parsed with
                    // CommonUtils.parseInt, so "2" opens SSPublishActivity in mode 2. Any
                    // exception, from parsing or from starting the activity, is swallowed without
                    // feedback to the user.
                    int publishMode = 1;
                    if (call.arguments != null && CommonUtils.isNotEmptyText(call.arguments.toString())) {
                        publishMode = CommonUtils.parseInt(call.arguments.toString());
                    }
                    startActivity(new Intent(this, SSPublishActivity.class).
                            putExtra("publishMode",publishMode));
                } catch (Exception ignored) {

                }


                break;

            case "newCompleteTaskPage":
                // The task type comes from the argument's text. Type 1 opens
                // UserInformationActivity, 3 and 5 open SSPublishActivity, and 6 opens
                // AnchorCertificationActivity. Types 7 and 8 open ChargeSaleActivity, 9 opens
                // SSPushWallActivity and 10 opens CinemaPushWallActivity. Any other number does
                // nothing.
                int taskType = CommonUtils.parseInt(call.arguments.toString());
                switch (taskType) {
                    case 1:
                        startActivity(new Intent(this, UserInformationActivity.class));
                        break;
                    case 3:
                    case 5:
                        startActivity(new Intent(this, SSPublishActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(this, AnchorCertificationActivity.class));
                        break;
                    case 7:
                    case 8:
                        startActivity(new Intent(this, ChargeSaleActivity.class));
                        break;
                    case 9:
                        startActivity(new Intent(this, SSPushWallActivity.class));
                        break;
                    case 10:
                        startActivity(new Intent(this, CinemaPushWallActivity.class));
                        break;
                    default:
                        break;
                }
                break;

            case "callSynchRule":
                try {
                    if (call.arguments != null) {
                        DebugLog.debug("sloth......callTimeRule call.arguments: "+call.arguments);
                        AnalyticsUtils.trackEventWithValue("tp_compete", "type", 3);

                        // The checks run in this order: a call already in progress, then the
                        // overlay and audio permissions, then parsing.
                        // checkSynchFunctionPermission returns false while its request is still
                        // pending. After the user grants the permission, the Flutter side has to
                        // call again.
                        if (VideoCallManager.isBusy()) {
                            ToastUtils.show("当前正在通话中…");
                            break;
                        }
                        if(!checkSynchFunctionPermission()){
                            ToastUtils.showRes(R.string.permission_denied);
                            break;
                        }

                        SSWallRuleWithUserModel model = JSON.parseObject((String) call.arguments, SSWallRuleWithUserModel.class);
                        // The charge conversation is set up before the confirm dialog, so it
                        // exists even when the user declines. The confirm text is
                        // renew_charge_confirm filled with the rule's renew price. Confirming
                        // calls requireSynchChance2 with the model's uid.
                        ManagerConversation.getInstance().initNewChargeConv(model.getUid(), model.getAvatar(), model.getUsername(), model.getAnchor_type());
                        DialogUtils.showSimpleDialog(this,
                                String.format(getString(R.string.renew_charge_confirm), model.getRenewPrice()),
                                (dialog, which) -> requireSynchChance2(model.getUid(), model)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case "callTimeRule":
                try {
                    if (call.arguments != null) {
                        if (VideoCallManager.isBusy()) {
                            ToastUtils.show("当前正在通话中…");
                            break;
                        }
                        ChatWithUserInfo model = JSON.parseObject((String) call.arguments, ChatWithUserInfo.class);
                        ManagerConversation.getInstance().initNewChargeConv(model.getUid(), model.getAvatar(), model.getUsername(), model.getAnchor_type());

                        // Types 8, 9 and 10 each confirm with their own price text before
                        // requireAudioVideoChance charges on the server and starts the voice call,
                        // the video call or the cinema invitation. Any other type only gets the
                        // charge conversation set up.
                        if (model.getType() == 8) {
                            DialogUtils.showSimpleDialog(this,
                                    String.format(getString(R.string.anchor_voice_price_confirm), model.getPrice()),
                                    (dialog, which) -> {
                                        AnalyticsUtils.trackEvent("im_chat_anchor_voice");
                                        requireAudioVideoChance(model.getUid(), 8, model.getPrice(), model.getAvatar(), model.getUsername());
                                    }
                            );
                        } else if (model.getType() == 9) {
                            DialogUtils.showSimpleDialog(this,
                                    String.format(getString(R.string.anchor_video_price_confirm), model.getPrice()),
                                    (dialog, which) -> {
                                        AnalyticsUtils.trackEvent("im_chat_anchor_video");
                                        requireAudioVideoChance(model.getUid(), 9, model.getPrice(), model.getAvatar(), model.getUsername());
                                    }
                            );
                        } else if (model.getType() == 10) {
                            DialogUtils.showSimpleDialog(this,
                                    String.format(getString(R.string.anchor_cinema_price_confirm), model.getPrice()),
                                    (dialog, which) -> {
                                        AnalyticsUtils.trackEvent("im_chat_anchor_cinema");
                                        requireAudioVideoChance(model.getUid(), 10, model.getPrice(), model.getAvatar(), model.getUsername());
                                    }
                            );
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case "callFreeTimeRule":
                try {
                    if (call.arguments != null) {

                        if (VideoCallManager.isBusy()) {
                            ToastUtils.show("当前正在通话中…");
                            break;
                        }
                        ChatWithUserInfo model = JSON.parseObject((String) call.arguments, ChatWithUserInfo.class);

                        ManagerConversation.getInstance().initNewChargeConv(model.getUid(), model.getAvatar(), model.getUsername(), model.getAnchor_type());


                        // Types 28 and 29 skip both the confirm dialog and the server charge and
                        // go straight to a voice or video call with the charge flag off. Any other
                        // type only sets up the conversation.
                        if (model.getType() == 28) {
                            AnalyticsUtils.trackEvent("im_chat_free_voice");
                            requireFreeAudioVideoChance(model.getUid(), 28);
                        } else if (model.getType() == 29) {
                            AnalyticsUtils.trackEvent("im_chat_free_video");
                            requireFreeAudioVideoChance(model.getUid(), 29);
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case "chargeForVip":
                // The "vcoin" entry of the argument map is passed as need_coin to
                // ChargeSaleActivity. A null argument map opens nothing.
                Map<String, Object> arguments = (Map<String, Object>) call.arguments;
                if (arguments != null) {
                    int coin = (int) arguments.get("vcoin");
                    startActivity(new Intent(this, ChargeSaleActivity.class).putExtra("need_coin", coin));
                }
                break;
            case "joinVipSuccess":
                // The argument is ignored. SessionManager.refreshUserInfo is called with null as
                // its argument.
                SessionManager.refreshUserInfo(null);
                break;
            case "buyVipByPayMoney":
                try {
                    // The purchase proceeds only when meal id, coin and pay type are all positive.
                    // Pay types 1 and 2 pick between ContentPayHelper's two order methods; any
                    // other pay type does nothing. A parse failure is printed and ignored.
                    BuyVIpInfo vipInfo = JSON.parseObject((String) call.arguments, BuyVIpInfo.class);
                    if (vipInfo != null && vipInfo.getVipMealId() > 0 && vipInfo.getCoin() > 0 && vipInfo.getPayType() > 0) {
                        if (vipInfo.getPayType() == 1) {
                            ContentPayHelper.startAlipayOrder(this, vipInfo.getVipMealId(), vipInfo.getCoin());
                        } else if (vipInfo.getPayType() == 2) {
                            ContentPayHelper.startWeChatOrder(this, vipInfo.getVipMealId(), vipInfo.getCoin());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "buySynchVipByPayMoney":
                try {
                    // The same checks and the same pay-type split as buyVipByPayMoney, but the
                    // orders go through VipPayHelper instead of ContentPayHelper.
                    BuyVIpInfo vipInfo = JSON.parseObject((String) call.arguments, BuyVIpInfo.class);
                    if (vipInfo != null && vipInfo.getVipMealId() > 0 && vipInfo.getCoin() > 0 && vipInfo.getPayType() > 0) {
                        if (vipInfo.getPayType() == 1) {
                            VipPayHelper.startAlipayOrder(this, vipInfo.getVipMealId(), vipInfo.getCoin());
                        } else if (vipInfo.getPayType() == 2) {
                            VipPayHelper.startWeChatOrder(this, vipInfo.getVipMealId(), vipInfo.getCoin());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "toolBoxPage":
                AnalyticsUtils.trackEvent("tp_tool_box_manager");
                startActivity(new Intent(this, ToolKitActivity2.class));
                break;

            case "newTongpingPage"://同屏
                // The busy check comes first. Without overlay permission, requestWindowPermission
                // runs and nothing opens, so the user has to tap again after granting. With
                // permission, the argument's raw text is passed as the "model" extra for
                // SSPushWallActivity; a null argument opens nothing.
                if (VideoCallManager.isBusy()) {
                    ToastUtils.showRes(R.string.call_busy);
                    return;
                }

                if (XXPermissions.isGranted(this, Permission.SYSTEM_ALERT_WINDOW)) {
                    if (call.arguments != null) {
                        AnalyticsUtils.trackEvent("tp_push");
                        startActivity(new Intent(this, SSPushWallActivity.class).putExtra("model", call.arguments.toString()));
                    }

                } else {
                    requestWindowPermission();
                }


                break;
            case "newTongpingYingshiPage"://同屏-影视
                AnalyticsUtils.trackEvent("tp_movie_push");
                startActivity(new Intent(this, CinemaPushWallActivity.class));

                break;
            case "newTongpingYouxiPage"://同屏-游戏
                AnalyticsUtils.trackEvent("tp_game_push");
                startActivity(new Intent(this, PlayPushWallActivity.class));
                break;


            case "competePage"://同屏竞聊
                // The argument is parsed as an SSWallModel. Wall type 1 opens SSCompeteActivity or
                // goes through the charge flow, type 2 opens a cinema room, and type 3 opens a
                // PlayRoomActivity. Any other type does nothing.
                Object wallArg = call.arguments;
                if (wallArg != null) {
                    SSWallModel wallModel = JSON.parseObject(wallArg.toString(), SSWallModel.class);
                    if (wallModel != null) {
                        switch (wallModel.getType()) {
                            case 1:
                                AnalyticsUtils.trackEventWithValue("tp_compete", "type", wallModel.getRule().getType());
                                // Rule type 1 opens SSCompeteActivity with the whole model. Other
                                // rule types go through the charge flow: the model and its rule
                                // are stored in the fields for the later callback, and
                                // requireChance asks for confirmation. The local wallModel shadows
                                // the field, which is why the assignment names this.wallModel.
                                if (wallModel.getRule().getType() == 1) {
                                    startActivity(new Intent(this, SSCompeteActivity.class).putExtra("model", wallModel));
                                } else {
                                    if (VideoCallManager.isBusy()) {
                                        ToastUtils.showRes(R.string.call_busy);
                                        return;
                                    }
                                    this.wallModel = wallModel;
                                    ruleModel = wallModel.getRule();
                                    requireChance();
                                }
                                break;
                            case 2:
                                // getAudioPermission is true only when audio is already granted.
                                // Otherwise it starts a request and this call ends, so the room
                                // opens only on a later call.
                                if (!getAudioPermission()) {
                                    break;
                                }
                                ActivityNavigator.openCinemaRoom(this, wallModel.getRule().getMultiRoomId(), wallModel.getRule().getMaxMember(), wallModel.getId(), wallModel.getHistoryId());
                                AnalyticsUtils.trackEvent("tp_click_movie_page");

                                break;
                            case 3:
                                if (!getAudioPermission()) {
                                    break;
                                }
                                startActivity(new Intent(this, PlayRoomActivity.class).putExtra("room_id", wallModel.getRule().getMultiRoomId()).putExtra("wall_id", wallModel.getId()));
                                AnalyticsUtils.trackEvent("tp_click_game_page");
                                break;
                        }
                    } else {
                        // A parse that yields null is only logged; nothing opens.
                        Logger.error("解析error pageCompete " + call.arguments.toString());
                    }
                }
                break;


            case "settingPage"://设置
                AnalyticsUtils.trackEvent("tp_setting");
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case "openH5":
                // The argument is JSON with a url, an optional id and an optional title flag. The
                // title bar is shown unless "title" is present and false. URLs containing
                // "/app_activity/01" go to SaleWebActivity, which receives only the url. All
                // others go to WebActivity with the title flag and, when non-empty, the id as
                // urlId. An empty url opens nothing.
                String data = call.arguments.toString();
                if (CommonUtils.isNotEmptyText(data)) {
                    JSONObject json = JSON.parseObject(data);
                    if (json != null) {
                        String url = json.getString("url");
                        String urlId = json.getString("id");
                        boolean showTitle = true;
                        if (json.containsKey("title")) {
                            showTitle = json.getBooleanValue("title");
                        }

                        if (CommonUtils.isNotEmptyText(url)) {
                            if (url.contains("/app_activity/01")) {
                                startActivity(new Intent(this, SaleWebActivity.class).putExtra("url", url));
                            } else {

                                Intent intent = new Intent(this, WebActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("needTitleBar", showTitle);
                                if (CommonUtils.isNotEmptyText(urlId)) {
                                    intent.putExtra("urlId", urlId);
                                }
                                startActivity(intent);
                            }


                        }

                    }


                }

                break;

            case "walletPage"://钱包充值
                AnalyticsUtils.trackEvent("tp_wallet");
                startActivity(new Intent(this, WalletActivity.class));
                break;


            case "pageSettingEditing"://个人资料
                AnalyticsUtils.trackEvent("home_start_user_setting");
                startActivity(new Intent(this, UserInformationActivity.class));
                break;

            case "onSearchClick":
                AnalyticsUtils.trackEvent("home_im_search");
                startActivity(new Intent(this, ImSearchActivity.class));
                break;
            case "onContactsClick":
                AnalyticsUtils.trackEvent("home_im_friend_list");
                // Any positive parsed argument selects pager 2, and anything else selects 0.
                // Example: "1" and "3" both give 2, while "0" or no argument give 0.
                int initPager = 0;
                Object arg = call.arguments;
                if (arg != null) {
                    String pagerStr = arg.toString();
                    initPager = CommonUtils.parseInt(pagerStr);
                }

                Intent intent = new Intent(this, ImFriendListActivity.class);
                intent.putExtra("initPager", initPager > 0 ? 2 : 0);
                startActivity(intent);
                break;
            case "onCreateRoomConversation":
                AnalyticsUtils.trackEvent("room_chat_create");
                // A non-empty argument is used directly as the room name. Otherwise an input
                // dialog asks for one. Confirming with empty text still creates the room, just
                // without room_name. obj, declared here, is reassigned by later cases.
                Object obj = call.arguments;
                if (obj != null) {
                    String roomName = obj.toString();
                    if (CommonUtils.isNotEmptyText(roomName)) {
                        createRoomConversation(call.arguments.toString());
                        break;
                    }
                }

                // The dialog dismisses itself before reading its text and handing it to
                // createRoomConversation. The negative button only dismisses it.
                final InputDialog inputDialog = new InputDialog(this);
                inputDialog.setTitle(getString(R.string.create_room_title));
                inputDialog.setHint(getString(R.string.create_room_hint));
                inputDialog.setPositiveButton(R.string.confirm, (dialog, which) -> {
                    inputDialog.dismiss();
                    String text = ((InputDialog) dialog).getInputText().toString();
                    createRoomConversation(text);
                });
                inputDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    inputDialog.dismiss();
                });
                inputDialog.show();
                inputDialog.showKeyboard();


                break;

            case "onUnfinishedSync":
                if (VideoCallManager.isBusy()) {
                    ToastUtils.show("你正在通话中…");
                    return;
                }
                // The argument, converted with CommonUtils.toStringOrEmpty, becomes history_id,
                // and the "unfinished" flag tells SSPreviewActivity to resume. The busy check runs
                // before anything opens.
                startActivity(new Intent(this,
                        SSPreviewActivity.class)
                        .putExtra("unfinished", true)
                        .putExtra("history_id", CommonUtils.toStringOrEmpty(call.arguments)));
                break;


            case "onCreateConversation"://创建会话
                AnalyticsUtils.trackEvent("home_im_new_conv");
                // Opens the friend picker with request code 2.
                startActivityForResult(new Intent(this, ImFriChooseActivity.class), 2);
                break;
            case "onScan":
                AnalyticsUtils.trackEvent("home_im_chat_scan");
                // The scanner needs the camera permission. It opens only when every requested
                // permission is granted and the user is logged in. Display metrics are applied
                // just before the scanner starts, and its result returns with request code 21. A
                // permanent denial opens the app's permission page; a plain denial shows a toast.
                XXPermissions.with(this).permission(Permission.CAMERA)
                        .interceptor(new PermissionInterceptor(R.string.permission_tip_camera_scan)).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            if (SessionManager.getInstance().isLogin()) {
                                ScreenMetricsUtil.applyDisplayMetrics(BaseFlutterActivity.this);
                                startActivityForResult(new Intent(BaseFlutterActivity.this, ZXingCaptureActivity.class), 21);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                            return;
                        }
                        ToastUtils.showRes(R.string.permission_denied);
                    }
                });


                break;
            case "onAddContact"://添加好友
                AnalyticsUtils.trackEvent("home_im_add_friend");
                startActivity(new Intent(this, ImAddFriendAndTroopActivity.class));
                break;
            case "openConversation"://打开会话
                // Accepts two argument shapes. When parseLongObjectOr gives a non-zero value, the
                // argument is treated as a conversation id. Otherwise it is cast to a map carrying
                // id, name, icon, anchor_type and ai_type.
                if (call.arguments != null) {
                    AnalyticsUtils.trackEvent("home_im_start_conv");
                    if (CommonUtils.parseLongObjectOr(call.arguments, 0) != 0) {
                        long id = CommonUtils.parseLongObjectOr(call.arguments, 0);
                        if (id > 0) {
                            // For a positive id, getConversation is called first and its result
                            // discarded. The chat then opens with request code 1, even when the id
                            // is negative.
                            ManagerConversation.getInstance().getConversation(id);
                        }
                        ActivityNavigator.openChatForResult(this, CommonUtils.parseLongObjectOr(call.arguments, 0), 1);
                    } else {
                        try {
                            Map<String, Object> map = (Map<String, Object>) call.arguments;
                            long uid = CommonUtils.parseLongObjectOr(map.get("id"), 0);
                            // A friend goes straight to the chat. For anyone else, three things
                            // are required: uid above 0, a non-empty name and a non-empty icon.
                            // Without them nothing opens, although Flutter still receives 0.
                            if (ManagerContact.instance.hasFriend(uid)) {
                                ActivityNavigator.openChatForResult(this, uid, 1);
                            } else {
                                String name = CommonUtils.toStringOrEmpty(map.get("name"));
                                String icon = CommonUtils.toStringOrEmpty(map.get("icon"));
                                int anchorType = CommonUtils.parseIntObjectOr(map.get("anchor_type"),0);
                                int aiType = CommonUtils.parseIntObjectOr(map.get("ai_type"),0);
                                if (uid > 0 && CommonUtils.isNotEmptyText(name) && CommonUtils.isNotEmptyText(icon)) {
                                    if (ManagerContact.getInstance().hasFriend(uid)) {
                                        Conversation conversation = ManagerConversation.getInstance().getConversation(uid);
                                        if(conversation != null){
                                            if(aiType == 1 && conversation.getMsgType() != 3){
                                                conversation.setMsgType(3);
                                                ManagerConversation.getInstance().updateConversation(conversation, false);
                                            }
                                        }
                                    }else{
                                        // An unknown uid is saved as a special contact of kind 2
                                        // with its anchorType. A known stranger whose reserve1
                                        // differs from a positive anchorType gets reserve1
                                        // updated, and the write runs on the IM database pool.
                                        Contact contact = ManagerContact.getInstance().getStranger(uid);
                                        if (contact == null) {
                                            ManagerContact.getInstance().saveSpecialContact(uid, name, icon, 2, anchorType);
                                        } else if (anchorType > 0 && contact.getReserve1()!= anchorType) {
                                            contact.setReserve1(anchorType);
                                            SlothChat.getInstance().imDbOperaThreadPool.submit(()->{
                                                ImDbOpera.getInstance().updateFriend(contact);
                                            });

                                        }

                                        Conversation conversation = ManagerConversation.getInstance().getConversation(uid);
                                        // The message type is forced to 1 and saved with true,
                                        // then set to 3 and saved with false when ai_type is 1.
                                        // Example: a new stranger with ai_type 1 ends with message
                                        // type 3 after two updates; with ai_type 0 it stays at 1.
                                        if(conversation.getMsgType() != 1){
                                            conversation.setMsgType(1);
                                            ManagerConversation.getInstance().updateConversation(conversation, true);
                                        }
                                        if(aiType == 1 && conversation.getMsgType() != 3){
                                            conversation.setMsgType(3);
                                            ManagerConversation.getInstance().updateConversation(conversation, false);
                                        }

                                    }
                                    // Opens the AI chat with request code 1 and the ai type, only
                                    // after the local contact and conversation records are
                                    // updated.
                                    ActivityNavigator.openAiChat(this, uid, 1, aiType);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Replies 0 for any non-null argument, whichever path ran and whether or not a
                    // chat opened.
                    result.success(0);
                }
                break;
            case "onConversationLongClick_0":
                // Long-press menu for a private conversation; obj is the variable declared in
                // onCreateRoomConversation. The first item toggles pinning: when isTop is 1 it
                // shows the untop label, and choosing it sets 0. Any other index deletes.
                obj = call.arguments;
                if (obj != null) {
                    long convId = CommonUtils.parseLongObjectOr(obj, 0);
                    Conversation conversation = ManagerConversation.getInstance().getConversation(convId);
                    if (conversation != null) {
                        boolean isTop = conversation.getIsTop() == 1;
                        OptionListDialog oDialog = new OptionListDialog(this, new int[]{isTop ?
                                R.string.conversation_untop :
                                R.string.conversation_top, R.string.conversation_delete});

                        // Both choices write on the IM database pool. Pinning saves the
                        // conversation and broadcasts it. Deleting removes it by id and then
                        // broadcasts that id.
                        oDialog.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {
                            @Override
                            public void onItemSelect(Dialog dialog, int which) {
                                if (which == 0) {
                                    conversation.setIsTop(isTop ? 0 : 1);
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().updateConv(conversation);
                                            SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationBroadcast((conversation)));
                                        }
                                    });
                                } else {
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ManagerConversation.getInstance().deleteConversation(conversation.getConversationId());
                                            ManagerConversation.getInstance().sendConvBroadCast(conversation.getConversationId());
                                        }
                                    });


                                }
                            }
                        });
                        oDialog.show();

                    }
                }
                break;
            case "onConversationLongClick_1":
                obj = call.arguments;
                if (obj != null) {
                    long convId = CommonUtils.parseLongObjectOr(obj, 0);
                    RoomConversation conversation = ManagerConversation.getInstance().getRoomConversation(convId);
                    if (conversation != null) {
                        // After a non-cancelable confirm, a member in/out signal of type 10 with
                        // false is sent for the room first, and only then is the local room
                        // conversation deleted. A successful delete refreshes the Flutter room
                        // list; a failed one is only logged.
                        DialogUtils.showNonCancelableDialog(this, R.string.room_conversation_delete_confirm, (dialog, which) -> {
                            ChatRoomManager.getInstance().sendMemberInOut(10,
                                    SessionManager.getInstance().getUserId(),
                                    conversation.getConversationId(),
                                    false
                            );
                            if (ManagerConversation.getInstance().deleteRoomConversation(conversation.getConversationId())) {
                                FlutterManager.getManager().updateRoomConversations();
                            } else {
                                Logger.error("deleteRoomConversation false");
                            }
                        }, true);


                    }
                }
                break;
            case "onConversationLongClick_2":
                obj = call.arguments;
                if (obj != null) {
                    long convId = CommonUtils.parseLongObjectOr(obj, 0);
                    Conversation conversation = ManagerConversation.getInstance().getConversation(convId);
                    if (conversation != null) {
                        // The confirmed delete runs on the IM database pool: delete by id, then
                        // broadcast the id, the same as the long-press menu.
                        DialogUtils.showTitleDialog(this, R.string.conversation_delete_confirm,
                                (dialog, which) -> SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        ManagerConversation.getInstance().deleteConversation(conversation.getConversationId());
                                        ManagerConversation.getInstance().sendConvBroadCast(conversation.getConversationId());
                                    }
                                }));


                    }
                }
                break;
            case "openRoomConversation"://打开房间会话
                if (call.arguments != null) {
                    AnalyticsUtils.trackEvent("home_im_room_start_conv");
                    // intent is the variable declared in onContactsClick. con_id is the argument
                    // parsed as a long, and Flutter receives 0 once the screen is started.
                    intent = new Intent(this, RoomConversationChatActivity.class);
                    intent.putExtra("con_id", CommonUtils.parseLongObjectOr(call.arguments, 0));
                    startActivity(intent);
                    result.success(0);
                }
                break;

            case "gift":
            case "shareContent":
                // gift and shareContent share the parsing; a null argument is parsed from empty
                // text. When parsing gives no model, neither case does anything.
                obj = call.arguments;
                String content = "";
                if (obj != null) {
                    content = obj.toString();
                }
                SSWallContentModel model = JSON.parseObject(content, SSWallContentModel.class);
                if (model != null) {
                    if (call.method.equals("shareContent")) {
                        AnalyticsUtils.trackEvent("tp_share");
                        // When logged in, the share text is the nickname shortened at width 10
                        // plus the sharing suffix; otherwise it is content_share_default_text. The
                        // link is built from AppConfig.apiHost and the content id, and ShareDialog
                        // gets share type 7 with id 0.
                        String shareContent = SessionManager.getInstance().isLogin() ?
                                CommonUtils.truncateToByteWidth(10, SessionManager.getInstance().getCurrentUser().getNickname()) + "的分享:" :
                                getString(R.string.content_share_default_text);
                        String shareUrl = "http://" + AppConfig.apiHost + "/sync-content/?id=" + model.getId();
                        new ShareDialog(this, getString(R.string.content_share_title), shareUrl, model.getCoverUrl(),
                                shareContent, model.getTitle(), 7, 0).show();
                    } else {
                        AnalyticsUtils.trackEvent("tp_reward");
                        // RechargeDialog returns the chosen coin amount. confirmVCoin sends it and
                        // receives the dialog so it can dismiss it on success; after a failure the
                        // dialog stays open.
                        RechargeDialog rechargeDialog = new RechargeDialog(this);
                        rechargeDialog.setOnConfirmListener(new RechargeDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(int coin) {
                                confirmVCoin(model.getId(), coin, rechargeDialog);
                            }
                        });
                        rechargeDialog.show();
                    }

                }

                break;

            case "needLogin":
                DebugLog.debug("sloth.....flutter->needLogin");
                // logout runs before startLogin, so the login flow begins with no session left.
                SessionManager.getInstance().logout();
                SessionManager.getInstance().startLogin();
                break;

            case "getUserBaseInfo":
                if (SessionManager.getInstance().isLogin()) {
                    // The reply is the JSON of getUserBaseInfo when logged in and "" otherwise, so
                    // Flutter can tell the two states apart by the empty text.
                    result.success(JSON.toJSONString(SessionManager.getInstance().getUserBaseInfo()));
                } else {
                    result.success("");
                }
                break;
            case "isLogin":
                isUserLogin(call, result);
                break;
            case "getChargeRecord":
                // Replies 1 when rechargeRecordStatus is at least 1, otherwise 0. Example: a
                // status of 2 gives 1.
                result.success(VipBalanceManager.rechargeRecordStatus >= 1 ? 1 : 0);
                break;
            case "getAccessNet":
                result.success(JSON.toJSONString(NetworkAccessManager.getStrategyModel()));
                break;

            case "encode":
                try {
                    // Encrypts the argument's text with AesCipher under AppConfig.baseKeyOne. On
                    // failure it replies with error code "1" and the exception text. decode uses
                    // the same key and the same error reply.
                    result.success(AesCipher.encrypt(call.arguments.toString(), AppConfig.baseKeyOne));
                } catch (Exception e) {
                    result.error("1", e.toString(), "");
                    e.printStackTrace();
                }

                break;
            case "decode":
                try {
                    result.success(AesCipher.decrypt(call.arguments.toString(), AppConfig.baseKeyOne));
                } catch (Exception e) {
                    result.error("1", e.toString(), "");
                    e.printStackTrace();
                }

                break;


            case "loverMap":
                // Coarse location, fine location and audio must all be granted. A partial grant or
                // a plain denial shows lover_map_permission_required, and a permanent denial opens
                // the permission page. Only a positive target_id reaches onLoverMap.
                XXPermissions.with(this).permission(Permission.ACCESS_COARSE_LOCATION)
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .permission(Permission.RECORD_AUDIO)
                        .interceptor(new PermissionInterceptor(R.string.permission_tip_nearby))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {


                                    Map<String, Object> param = (Map<String, Object>) call.arguments;
                                    if (param != null) {

                                        long targetId = CommonUtils.parseLongObjectOr(param.get("target_id"), 0);
                                        if (targetId > 0) {
                                            onLoverMap(targetId);
                                        }
                                    }

                                } else {
                                    BitmapUtil.showToastResId(R.string.lover_map_permission_required);
                                }

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (never) {
                                    XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                    return;
                                }
                                BitmapUtil.showToastResId(R.string.lover_map_permission_required);

                            }
                        });


                break;

            case "loverCollectStart":

                try {
                    // Runs only when LoverDataStore.gpsReportEnabled is true. The "param" entry of
                    // the argument map is the JSON handed to startLoverCollectService. Empty text
                    // is not passed on, and a wrong argument type is caught and printed.
                    if (LoverDataStore.gpsReportEnabled && call.arguments != null) {
                        String loverStartJsonStr = CommonUtils.toStringOr(((Map<String, Object>) call.arguments).get("param"), "");
                        DebugLog.debugFormat("sloth-->health  loverCollectStart...... loverStartJsonStr: %s", loverStartJsonStr);
                        if(CommonUtils.isNotEmptyText(loverStartJsonStr)){
                            startLoverCollectService(loverStartJsonStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "loverCollectStop":
                DebugLog.debug("sloth-->health  loverCollectStop...... ");
                if(LoverDataStore.gpsReportEnabled){
                    stopLoverCollectService();
                }
                break;

            case "loverCollectUpdate":
                try {
                    if (LoverDataStore.gpsReportEnabled && call.arguments != null) {
                        String loverUpdateJsonStr = CommonUtils.toStringOr(((Map<String, Object>) call.arguments).get("param"), "");
                        DebugLog.debugFormat("sloth-->health  loverCollectUpdate...... loverUpdateJsonStr: %s", loverUpdateJsonStr);
                        if(CommonUtils.isNotEmptyText(loverUpdateJsonStr)){
                            updateLoverCollectService(loverUpdateJsonStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case "getNetworkStatus":

                SessionManager.NetStatus status = SessionManager.getInstance().getNetStatus();
                // Replies 1 for cellular, 2 for wifi and 0 for any other status.
                if (status == SessionManager.NetStatus.CELLULAR) {
                    result.success(1);
                }
                else if (status == SessionManager.NetStatus.WIFI) {
                    result.success(2);
                }
                else {
                    result.success(0);
                }

                break;
            case "requestAddMsgUpdate":
                if (SessionManager.getInstance().isLogin()) {
                    // This is a push, not a reply. When logged in, an onAddMessage event carrying
                    // getmLinkManMsg is sent through FlutterManager.sendMsg, and result is not
                    // answered here.
                    JSONObject object = new JSONObject();
                    object.put("key", "onAddMessage");
                    object.put("value", SlothChat.getInstance().getmLinkManMsg());
                    FlutterManager.getManager().sendMsg(object, null);
                }

                break;

            case "getFriendIds":

                // Replies "" until contacts have loaded, "[]" when there are no friends, and
                // otherwise a JSON array of the allFriends keys, for example [101,205]. Flutter
                // can tell "not loaded" from "no friends" by "" against "[]".
                if (!ManagerContact.isContactLoaded) {
                    result.success("");
                    return;
                }
                if (ManagerContact.allFriends.size() == 0) {
                    result.success("[]");
                } else {
                    com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
                    array.addAll(ManagerContact.allFriends.keySet());
                    Logger.info("getFriendIds send result " + array.toJSONString());
                    result.success(array.toJSONString());
                }

                break;

            case "getFriendGroups":
                // The group values are copied into an ArrayList and sent as one JSON array.
                result.success(JSON.toJSONString(new ArrayList<>(ManagerContact.allFrendGroups.values())));
                break;

            case "reportAnchorInfo":
                // Non-empty argument text replaces the cached anchor info; empty or null text is
                // ignored.
                String infojson = CommonUtils.toStringOrEmpty(call.arguments);
                if (CommonUtils.isNotEmptyText(infojson)) {
                    AnchorInfoCache.updateMyAnchorInfo(infojson);
                }

                break;

            case "reportLoveZirInfo":
                // The argument's text, or "" when it is null, goes to LoverInfoReporter.report
                // without an emptiness check.
                LoverInfoReporter.report(CommonUtils.toStringOr(call.arguments, ""));
                break;

            case "chooseOneFriend":

                    try {
                        // Opens the friend picker with mode 3, selectType 1 and type 15.
                        // requestScreenShare and requestCinema open the same picker with types 5
                        // and 10.
                        intent = new Intent(this, ImFriChooseActivity.class);
                        intent.putExtra("mode", 3);
                        intent.putExtra("selectType", 1);
                        intent.putExtra("type", 15);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                break;

            case "openDescSetting":
                // Takes "sign" from the argument map. A missing map or a value of the wrong type
                // leaves "", and the editor still opens with request code 401.
                String oSign = "";
                try {
                    Map<String, Object> map = (Map<String, Object>) call.arguments;

                    oSign = (String) map.get("sign");

                } catch (Exception ignored) {

                }
                startActivityForResult(new Intent(this, EditUserSignActivity.class).putExtra("data", oSign), 401);
                break;

            case "openNickNameSetting":
                intent = new Intent(this, EditUserNameActivity.class);
                // The editor starts with the current nickname and request code 301.
                intent.putExtra("data", SessionManager.getInstance().getNickname());
                startActivityForResult(intent, 301);
                break;
            case "openAvatarSetting":
                startActivity(new Intent(this, EditUserAvatarActivity.class));
                break;
            case "openIdcardSetting":
                startActivity(new Intent(this, RealNameCertificationActivity.class));
                break;
            case "openVoiceSetting":
                // The url and duration are passed only when duration is positive and the url is
                // non-empty. Otherwise RecordVoiceActivity opens with no extras. Example: duration
                // 8 with an empty url opens it without extras.
                int duration = 0;
                String url = "";
                try {
                    Map<String, Object> map = (Map<String, Object>) call.arguments;
                    duration = (int) map.get("duration");
                    url = (String) map.get("url");
                } catch (Exception ignored) {

                }

                if (duration<=0 || !CommonUtils.isNotEmptyText(url)) {
                    startActivity(new Intent(this, RecordVoiceActivity.class));
                } else {
                    startActivity(new Intent(this, RecordVoiceActivity.class).putExtra("url", url).putExtra("duration", duration));
                }

                break;

            case "openAudioCall":
                // The device check runs before the id is read, and a non-positive id does nothing.
                // After the grant, a non-zero phone state or a non-zero call state blocks the call
                // with call_busy. Otherwise VoiceCallActivity starts as the initiator with the
                // SLEEP flag.
                if(!DeviceCapabilityChecker.isSupported(this))  {
                    DialogUtils.showTitleOkDialog(this,R.string.device_not_supported);
                    return;
                }

                long id = CommonUtils.parseLongObjectOr(call.arguments,0);
                if(id>0){
                    XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                            .interceptor(new PermissionInterceptor(R.string.permission_tip_audio_call))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if(SlothChatManager.getPhoneState()>0||VideoCallManager.getState()!=0){
                                        ToastUtils.showRes(R.string.call_busy);
                                        return;
                                    }
                                    startActivity(new Intent(BaseFlutterActivity.this, VoiceCallActivity.class)
                                            .putExtra("com.fenvirel.im.SLEEP",true)
                                            .putExtra("com.fenvirel.im.CONVID",id)
                                            .putExtra("com.fenvirel.im.INITIATOR",true)

                                    );

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                        return;
                                    }
                                    ToastUtils.showRes(R.string.permission_denied);

                                }
                            });
                }

                break;
            case "openTagsSetting":
                // Tags arrive as one string separated by a bar; the bar is escaped because split
                // takes a regex. Example: "a|b|c" gives [a, b, c]. Missing or empty tags give an
                // empty list. The chooser opens with updateTagDirect true and request code 501.
                List<String> oTags = new ArrayList<>();
                try {
                    Map<String, Object> map = (Map<String, Object>) call.arguments;

                    String tagStr = (String) map.get("tags");
                    if (CommonUtils.isNotEmptyText(tagStr)) {
                        String[] arr = tagStr.split("\\|");

                        if (arr != null && arr.length > 0) {
                            oTags = new ArrayList<>(Arrays.asList(arr));

                        }


                    }


                } catch (Exception ignored) {

                }

                startActivityForResult(new Intent(this, TagChooseActivity.class)
                        .putStringArrayListExtra("currentTags", (ArrayList<String>) oTags).putExtra("updateTagDirect", true), 501);
                break;

            case "requestSynchRecall":
                try {
                    if (call.arguments != null) {
                        Map<String, Object> map = (Map<String, Object>) call.arguments;
                        if (map != null) {
                            // Two independent conditions apply. A rule plus userId above 0 sends
                            // the recall signal. A rule plus non-empty userInfo shows the dialog.
                            // A call with a rule and userInfo but userId 0 therefore shows the
                            // dialog without sending the signal.
                            String chargeRuleJsonStr = CommonUtils.toStringOr(map.get("chargeRule"), "");
                            long userId = CommonUtils.parseLongObjectOr(map.get("userId"), 0);
                            String userInfoStr = CommonUtils.toStringOr(map.get("userInfo"), "");
                            DebugLog.debugFormat("sloth->order......chargeRule: %s,...id: %d, userinfo: %s", chargeRuleJsonStr, userId, userInfoStr);

                            if (CommonUtils.isNotEmptyText(chargeRuleJsonStr) && userId > 0) {
                                ChatOrderManager.sendSynchReCallSignal(userId, chargeRuleJsonStr, new SynchRecallResultHandler(this));

                            }

                            if (CommonUtils.isNotEmptyText(chargeRuleJsonStr) && CommonUtils.isNotEmptyText(userInfoStr)) {
                                SSWallRuleModel wallRuleModel = JSON.parseObject(chargeRuleJsonStr, SSWallRuleModel.class);
                                OrderUserInfo orderUserInfo = JSON.parseObject(userInfoStr, OrderUserInfo.class);
                                BitmapUtil.runOnWorker(() -> {


                                    // The dialog is bound to whatever activity was on top when it
                                    // was created, and later calls reuse that instance while that
                                    // activity is still alive.
                                    if (synchRequestDialog == null || synchRequestDialog.getOwnerActivity() == null
                                            || synchRequestDialog.getOwnerActivity().isFinishing()
                                            || synchRequestDialog.getOwnerActivity().isDestroyed()) {
                                        Activity top = SessionManager.getInstance().getTopActivity();
                                        synchRequestDialog = new RenewConfirmDialog(top, 2);
                                        synchRequestDialog.setOwnerActivity(top);
                                    }
                                    // Rebinding the reused dialog replaces the previous order and
                                    // listener before it is shown again.
                                    synchRequestDialog.bindOrder(wallRuleModel, orderUserInfo);
                                    synchRequestDialog.setPositiveListener(new EmptyDialogClickListener(this));
                                    synchRequestDialog.setCanceledOnTouchOutside(false);
                                    synchRequestDialog.show();

                                });

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "requestOrderStart":
                try {
                    if (call.arguments != null) {
                        Map<String, Object> map = (Map<String, Object>) call.arguments;
                        if (map != null) {
                            String chargeRuleJsonStr = CommonUtils.toStringOr(map.get("chargeRule"), "");
                            String userInfoStr = CommonUtils.toStringOr(map.get("userInfo"), "");
                            long userId = CommonUtils.parseLongObjectOr(map.get("userId"), 0);
                            // type is read as an int into a long. Only the value 1 turns on the
                            // flag passed to both the start signal and the dialog.
                            long type = CommonUtils.parseIntObjectOr(map.get("type"), 0);
                            DebugLog.debugFormat("sloth->order......chargeRule: %s,...id: %d....type: %d....userInfoStr: %s", chargeRuleJsonStr, userId, type, userInfoStr);
                            if (CommonUtils.isNotEmptyText(chargeRuleJsonStr) && userId > 0) {
                                // The confirm dialog opens whether or not the signal was sent; the
                                // answer reaches Flutter through ChatOrderResultHandler.
                                ChatOrderManager.sendChatOrderStartSignal(userId, (type == 1), chargeRuleJsonStr, new ChatOrderResultHandler(this));

                                BitmapUtil.runOnWorker(() -> {

                                    try {
                                        // The order dialog is created once, bound to this
                                        // activity, and rebound for each order. Unlike
                                        // synchRequestDialog, its owner's state is not checked
                                        // before reuse.
                                        if (chatOrderConfirmDialog == null) {
                                            chatOrderConfirmDialog = new ChatOrderDialog(this, 2);

                                        }
                                        ChatOrderInfo chatOrderInfo = JSON.parseObject(chargeRuleJsonStr, ChatOrderInfo.class);

                                        OrderUserInfo orderUserInfo = JSON.parseObject(userInfoStr, OrderUserInfo.class);
                                        chatOrderConfirmDialog.bindOrder(type == 1, chatOrderInfo, orderUserInfo);
                                        chatOrderConfirmDialog.setPositiveListener(new EmptyDialogClickListenerAlt(this));
                                        chatOrderConfirmDialog.setCanceledOnTouchOutside(false);
                                        chatOrderConfirmDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                });

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "destroyChatOrder":
                try {
                    // Clears every cached chat order; there is no reply.
                    ChatOrderCache.clearOrders();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "requestConversationUpdate"://更新会话
                try {
                    // Pushes private conversations first, then room conversations, to Flutter.
                    FlutterManager.getManager().updateConversations();
                    FlutterManager.getManager().updateRoomConversations();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "cleanMatchMessageDots":
                try {
                    // Resets the unread counts of all stranger conversations; exceptions are
                    // printed.
                    ManagerConversation.getInstance().resetAllStrangerMsgCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "cleanMatchConvs":
                try {
                    // On the IM database pool, every match conversation is deleted first, and only
                    // then is the update broadcast, so listeners see the list without them.
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            ManagerConversation.getInstance().deleteAllMatchConversation();
                            ManagerConversation.getInstance().updateConvBroadCast();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "getCookie":
                if (SessionManager.getInstance().isLogin()) {
                    // When logged in, replies with the API host and the cookie joined by "#": host
                    // "h" and cookie "c" give "h#c". When logged out, it replies "".
                    result.success(AppConfig.apiHost + "#" + NetWorkManager.getCookie());
                } else {
                    result.success("");
                }
                break;
            case "matchRequestMatch":
                try {
                    Map<String, Object> map = (Map<String, Object>) call.arguments;
                    int type = CommonUtils.parseIntObjectOr(map.get("pair_type"), 0);
                    int coin = CommonUtils.parseIntObjectOr(map.get("coin"), 0);
                    // Pair types 2 and 5 are refused while a call is busy. Every other pair type
                    // goes straight to requestMatch with the whole argument map.
                    if (type == 2 || type == 5) {
                        if (VideoCallManager.isBusy()) {
                            ToastUtils.showRes(R.string.call_busy);
                            return;
                        }
                    }
                    ChatRoomManager.getInstance().requestMatch(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "matchGameResult":
                //匹配对战游戏成功
                XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                        .interceptor(new PermissionInterceptor(R.string.permission_tip_game))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                try {
                                    // The room opens only through onGranted, with the room_id from
                                    // the argument map and the "match" flag. A permanent denial
                                    // opens the permission page.
                                    AnalyticsUtils.trackEvent("pair_game_succeed");
                                    Map<String, Object> map = (Map<String, Object>) call.arguments;
                                    long roomId = CommonUtils.parseLongObjectOr(map.get("room_id"), 0);
                                    startActivity(new Intent(BaseFlutterActivity.this, PlayRoomActivity.class)
                                            .putExtra("room_id", roomId).putExtra("match", true));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (never) {
                                    XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                    return;
                                }
                                ToastUtils.showRes(R.string.audio_permission_denied);
                            }
                        });
                break;
            case "matchCancelMatch":
                try {
                    Map<String, Object> map = (Map<String, Object>) call.arguments;
                    ChatRoomManager.getInstance().cancelMatch(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "matchSynchResult":
                //匹配同屏成功
                try {
                    AnalyticsUtils.trackEvent("pair_tp_succeed");
                    // The map is turned into JSON and back to bind a MatchResultModel, which must
                    // carry a user with a positive id. When showId is this user, nothing further
                    // happens. When coinId is this user, a by-time chance of type 1 with the
                    // match's coin is requested. Otherwise this user joins the room with signal
                    // 11.
                    MatchResultModel matchResultModel = JSON.parseObject(JSON.toJSONString((Map<String, Object>) call.arguments), MatchResultModel.class);
                    if (matchResultModel != null) {
                        if(matchResultModel.getUser()==null||matchResultModel.getUser().getUserId()<=0)  return;
                        SimpleUser synchUser = new SimpleUser();
                        synchUser.setUserName(matchResultModel.getUser().getUserName());
                        synchUser.setUserId(matchResultModel.getUser().getUserId());
                        synchUser.setAvatarUrl(matchResultModel.getUser().getHeadIcon());
                        if (matchResultModel.getShowId() != SessionManager.getInstance().getUserId()) {
                            if(matchResultModel.getCoinId()==SessionManager.getInstance().getUserId()){
                                ChatOrderManager.requireByTimeChance(synchUser,1,matchResultModel.getCoin());
                            }else{
                                // The room callback is registered before the join signal goes out.
                                // Synch with the matched user starts when the room reports inOut
                                // 0.
                                ChatRoomManager.getInstance().registerCallBack(matchResultModel.getRoomId(), new RoomEventListener() {
                                    @Override
                                    public void onRoomCreated(int code, int type, ChatRoomModel roomModel) {

                                    }

                                    @Override
                                    public void onJoinInOut(int inOut, int type, ChatRoomModel roomModel) {
                                        if (inOut == 0) {
                                            BitmapUtil.runOnWorker(() -> {
                                                ScreenShareController.getInstance().startSynch(synchUser, true, false, matchResultModel.getRoomId());
                                            });
                                        }
                                    }

                                    @Override
                                    public void onRoomInfoGot(int code, int type, ChatRoomModel roomModel) {

                                    }
                                });
                                ChatRoomManager.getInstance().sendMemberInOut(11, SessionManager.getInstance().getUserId(), matchResultModel.getRoomId(), true);
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Without overlay permission the request starts and no window opens. With it,
            // ScreenShareController opens the float window.
            case "openFloatS":
                // 开启悬浮窗
                if (!XXPermissions.isGranted(this, Permission.SYSTEM_ALERT_WINDOW)) {
                    requestWindowPermission();
                } else {
                    ScreenShareController.getInstance().openFloatWindow(this);
                }
                break;
            case "openFloatShareCode":
                // A non-empty share code is passed to ShareDialog in the position where
                // createRoomConversation passes the room url, with share type 40 and id 0.
                String code = CommonUtils.toStringOrEmpty(call.arguments);
                if (CommonUtils.isNotEmptyText(code)) {
                    BitmapUtil.runOnWorker(() -> {

                        String shareTitle = getString(R.string.share_code_title);
                        String desc = getString(R.string.share_code_desc);
                        String imgUrl = getString(R.string.share_code_intro);
                        new ShareDialog(this, imgUrl, code, "", shareTitle, desc, 40, 0).show();

                    });
                }

                break;
            case "requestScreenShare":
                // 发起同屏
                if (!XXPermissions.isGranted(this, Permission.SYSTEM_ALERT_WINDOW)) {
                    // Overlay permission is checked first; when it is missing, it is requested and
                    // the call ends. Then audio is requested. On that grant, a user allowed by
                    // canSynch gets the friend picker with type 5, and anyone else gets the verify
                    // dialog.
                    XXPermissions.with(this).permission(Permission.SYSTEM_ALERT_WINDOW)
                            .interceptor(new PermissionInterceptor(R.string.permission_tip_screen_share))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                        return;
                                    }
                                    ToastUtils.showRes(R.string.permission_denied);

                                }
                            });
                    return;
                }
                XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                        .interceptor(new PermissionInterceptor(R.string.permission_tip_screen_share))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                try {
                                    if (SessionManager.getInstance().canSynch()) {
                                        Intent intent = new Intent(BaseFlutterActivity.this, ImFriChooseActivity.class);
                                        intent.putExtra("mode", 3);
                                        intent.putExtra("selectType", 1);
                                        intent.putExtra("type", 5);
                                        startActivity(intent);
                                    } else {
                                        DialogUtils.showVerifyDialog(BaseFlutterActivity.this, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (never) {
                                    XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                    return;
                                }
                                ToastUtils.showRes(R.string.audio_permission_denied);

                            }
                        });

                break;

            case "requestCinema":
                XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                        .interceptor(new PermissionInterceptor(R.string.permission_tip_cinema))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                try {
                                    Intent intent = new Intent(BaseFlutterActivity.this, ImFriChooseActivity.class);
                                    intent.putExtra("mode", 3);
                                    // selectType is 1 when ChatConfig.CLOSE_TROOP_FUNCTION is set
                                    // and 0 otherwise; picker type 10 marks a cinema invite.
                                    intent.putExtra("selectType", ChatConfig.CLOSE_TROOP_FUNCTION ? 1 : 0);
                                    intent.putExtra("type", 10);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (never) {
                                    XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                    return;
                                }
                                ToastUtils.showRes(R.string.audio_permission_denied);

                            }
                        });
                break;
            case "getEntryInitDataForHost": // 进入主端, 初始化数据
                // id defaults to 0. anchor_type is added only when the intent holds a value of at
                // least 0, since -1 is the absent default. Example: no extras give {"id":0}, and
                // anchor_type 2 adds "anchor_type":2.
                JSONObject initData  = new JSONObject();
                initData.put("id",getIntent().getLongExtra("id",0));
                int anchor_type = getIntent().getIntExtra("anchor_type",-1);
                if(anchor_type>=0) {
                initData.put("anchor_type", anchor_type);
                }
                result.success(initData.toJSONString());


                break;
            case "getEntryInitDataForContent":
                // Replies with the raw "id" string extra, which is null when the intent lacks it.
                result.success(getIntent().getStringExtra("id"));

                break;

            case "getEntryInitDataForOrder":
                result.success(getIntent().getStringExtra("info"));

                break;
            case "openExtendNear":
                // The nearby page opens only when both location permissions are granted. It opens
                // in WebActivity without a title bar; otherwise nearby_permission_required is
                // shown.
                XXPermissions.with(this).permission(Permission.ACCESS_COARSE_LOCATION)
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .interceptor(new PermissionInterceptor(R.string.permission_tip_nearby))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {

                                    Intent intent = new Intent(BaseFlutterActivity.this, WebActivity.class);
                                    intent.putExtra("url", "https://www.app-host.example/synch-game/index.html?game=near_2");
                                    intent.putExtra("needTitleBar", false);
                                    startActivity(intent);
                                } else {
                                    BitmapUtil.showToastResId(R.string.nearby_permission_required);
                                }


                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (never) {
                                    XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                    return;
                                }
                                BitmapUtil.showToastResId(R.string.nearby_permission_required);

                            }
                        });
                break;
            case "loverMovie":
                // With audio already granted, the private cinema opens at once with mode 1.
                // Otherwise the request runs and onGranted opens it, and this call returns.
                Map<String, Object> movieParam = (Map<String, Object>) call.arguments;
                if (movieParam != null) {

                    long userIdLoverMovie = CommonUtils.parseLongObjectOr(movieParam.get("target_id"), 0);
                    if (userIdLoverMovie > 0) {
                        if (!XXPermissions.isGranted(this, Permission.RECORD_AUDIO)) {
                            XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                                    .interceptor(new PermissionInterceptor(R.string.permission_tip_cinema))
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            DebugLog.debug("sloth, XXPermissions isGrantedPermission......");
                                            ActivityNavigator.openCinemaPrivate(BaseFlutterActivity.this, 1, userIdLoverMovie);
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            if (never) {
                                                XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                                return;
                                            }
                                            ToastUtils.showRes(R.string.audio_permission_denied);

                                        }
                                    });
                            return;
                        }
                        ActivityNavigator.openCinemaPrivate(this, 1, userIdLoverMovie);
                    }
                }

                break;
            case "loverSynch":

                // The gates run in this order: canSynch, friendship, canSynchWithFriend, charge
                // access, overlay permission, audio permission, the agreement tip, and
                // canStartSynch. Any failing gate ends the call. A permission prompt or agreement
                // does not continue the flow, so Flutter has to call again.
                Map<String, Object> param = (Map<String, Object>) call.arguments;
                if (param != null) {

                    long targetId = CommonUtils.parseLongObjectOr(param.get("target_id"), 0);
                    if (targetId > 0) {
                        if (!SessionManager.getInstance().canSynch()) {
                            DialogUtils.showVerifyDialog(BaseFlutterActivity.this, null);
                            break;
                        }
                        if (!ManagerContact.getInstance().hasFriend(targetId)) {
                            DialogUtils.showNotFriendDialog(this, null);
                            return;
                        }
                        if (!ManagerContact.canSynchWithFriend(targetId)) {
                            DialogUtils.showCannotSynchDialog(this, null);
                            return;
                        }
                        if (!VipBalanceManager.checkChargeAccess(this)) {
                            break;
                        }
                        if (!XXPermissions.isGranted(this, Permission.SYSTEM_ALERT_WINDOW)) {
                            XXPermissions.with(this).permission(Permission.SYSTEM_ALERT_WINDOW)
                                    .interceptor(new PermissionInterceptor(R.string.permission_tip_screen_share))
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {

                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            if (never) {
                                                XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                                return;
                                            }
                                            ToastUtils.showRes(R.string.permission_denied);

                                        }
                                    });
                            break;
                        }

                        if (!XXPermissions.isGranted(this, Permission.RECORD_AUDIO)) {
                            XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                                    .interceptor(new PermissionInterceptor(R.string.permission_tip_screen_share))
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {

                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            if (never) {
                                                XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                                return;
                                            }
                                            ToastUtils.showRes(R.string.audio_permission_denied);

                                        }
                                    });
                            break;
                        }

                        // Agreeing only marks the tip as shown, and the synch itself waits for a
                        // later call.
                        if (ScreenShareTipCounter.getInstance().shouldShowTip()) {
                            DialogUtils.showAgreementDialog(BaseFlutterActivity.this, new DialogUtils.AgreeCallback() {
                                @Override
                                public void onAgree() {
                                    ScreenShareTipCounter.getInstance().markTipShown();
                                }

                                @Override
                                public void onDisAgree() {

                                }
                            });
                            break;
                        }

                        // When canStartSynch is false, nothing happens and no message is shown.
                        if (ScreenShareController.getInstance().canStartSynch()) {

                            startSynch(targetId);

                        }


                    }
                }

                break;

            case "loverYinyue":
                // param is the variable declared in loverSynch. Music opens only when audio is
                // already granted. A grant from this request opens nothing by itself, because its
                // onGranted is empty.
                param = (Map<String, Object>) call.arguments;
                if (param != null) {

                    long targetId = CommonUtils.parseLongObjectOr(param.get("target_id"), 0);
                    if (targetId > 0) {
                        if (!XXPermissions.isGranted(this, Permission.RECORD_AUDIO)) {
                            XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                            .interceptor(new PermissionInterceptor(R.string.permission_tip_music))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                        return;
                                    }
                                    ToastUtils.showRes(R.string.audio_permission_denied);

                                }
                            });
                            return;
                        }
                        ActivityNavigator.openMusicPrivate(this, 1, targetId);
                    }
                }
                break;
            case "loverYouxi":
                param = (Map<String, Object>) call.arguments;
                if (param != null) {

                    // The target is stored in the field because onActivityResult needs it when the
                    // game list returns with request code 38.
                    userIdLoverGame = CommonUtils.parseLongObjectOr(param.get("target_id"), 0);
                    if (userIdLoverGame > 0) {

                        if (!XXPermissions.isGranted(this, Permission.RECORD_AUDIO)) {
                            XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                                    .interceptor(new PermissionInterceptor(R.string.permission_tip_game))
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            startActivityForResult(new Intent(BaseFlutterActivity.this, GameListActivity.class).putExtra("isPrivate", true), 38);
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            if (never) {
                                                XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                                return;
                                            }
                                            ToastUtils.showRes(R.string.audio_permission_denied);

                                        }
                                    });
                            return;
                        }
                        startActivityForResult(new Intent(this, GameListActivity.class).putExtra("isPrivate", true), 38);
                    }
                }
                break;

            case "getWsStatus":
                try {
                    // Replies 1 when isWsConnected is true, otherwise 0.
                    result.success(SlothChatManager.getInstance().isWsConnected() ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "addFriend":
                if (call.arguments != null) {
                    try {

                        Map<String, Object> map = (Map<String, Object>) call.arguments;
                        // The "group_id" entry becomes the sendUserId argument. Both ids must be
                        // positive and icon and name non-empty, or the reply is -1 at once.
                        // Otherwise the reply comes later from the callback through the
                        // runOnWorker hop: 0 on success, -1 on failure. Any exception replies -1.
                        long sendUserId = CommonUtils.parseLongObjectOr(map.get("group_id"), 0);
                        long targetId = CommonUtils.parseLongObjectOr(map.get("user_id"), 0);
                        String icon = CommonUtils.toStringOrEmpty(map.get("icon"));
                        String name = CommonUtils.toStringOrEmpty(map.get("name"));
                        if (targetId <= 0 || sendUserId <= 0 || icon.equals("") || name.equals("")) {
                            result.success(-1);
                        } else {
                            ImUtils.sendAddFriendMsg(targetId, icon, name, sendUserId, new NetWorkManager.ResultCallback() {
                                @Override
                                public void onResult(boolean isSuccess, Object obj) {
                                    BitmapUtil.runOnWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            result.success(isSuccess ? 0 : -1);
                                        }
                                    });

                                }
                            });
                        }

                    } catch (Exception e) {
                        result.success(-1);
                        e.printStackTrace();
                    }
                }
                break;

            case "sendStringToWX":
                WeChatSender.sendText(this, 0, call.arguments.toString());
                break;
            case "sendStringToPHONE":
                try {
                    Map<String, Object> map = (Map<String, Object>) call.arguments;
                    // The number must pass PhoneNumberUtils.isGlobalPhoneNumber; an invalid number
                    // opens nothing. A valid one opens the SMS composer on an smsto: uri with the
                    // content as sms_body.
                    String number = CommonUtils.toStringOrEmpty(map.get("number"));
                    String smsContent = CommonUtils.toStringOrEmpty(map.get("content"));
                    if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                        Uri smsToUri = Uri.parse("smsto:" + number);
                        Intent intentMsg = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                        intentMsg.putExtra("sms_body", smsContent);
                        startActivity(intentMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //========================================================================================================录音相关
            case "audioRecordStart":
                XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                        .interceptor(new PermissionInterceptor(R.string.permission_tip_audio_record))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                try {
                                    // Recording starts only after the permission is granted. The
                                    // reply is the int that startRecording returns for the given
                                    // filePath. A permanent denial opens the permission page for
                                    // RECORD_AUDIO.
                                    Map<String, Object> map = (Map<String, Object>) call.arguments;
                                    if (map != null) {
                                        String filePath = CommonUtils.toStringOr(map.get("filePath"), "");
                                        DebugLog.debugFormat("sloth->audio......audioRecordStart filePath: %s", filePath);
                                        int res = Mp3RecordManager.getInstance().startRecording(filePath);
                                        result.success(res);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (never) {
                                    XXPermissions.startPermissionActivity(BaseFlutterActivity.this, new String[]{Permission.RECORD_AUDIO});
                                    return;
                                }
                                ToastUtils.showRes(R.string.audio_permission_denied);
                            }
                        });


                break;
            case "audioRecordStop":
                DebugLog.debug("sloth->audio......audioRecordStop ");
                try {
                    // Replies with whatever stopRecording returns.
                    result.success(Mp3RecordManager.getInstance().stopRecording());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "audioRecordStatus":
                try {
                    if (call.arguments != null) {
                        Map<String, Object> map = (Map<String, Object>) call.arguments;
                        if (map != null) {
                            String filePath = CommonUtils.toStringOr(map.get("filePath"), "");
                            DebugLog.debugFormat("sloth->audio......audioRecordStatus filePath: %s", filePath);
                            // The reply is the file's duration and a recording flag joined by "|".
                            // Example: getMp3Duration returning 15 while recording gives "15|1".
                            result.success(Mp3RecordManager.getInstance().getMp3Duration(filePath) + "|" + (Mp3RecordManager.getInstance().isRecording() ? 1 : 0));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "showQrCode":
                AnalyticsUtils.trackEvent("tp_qr_code");
                new ProfileDialog(this).show();
                break;


            case "getLanguage":
                result.success(AppConfig.languageType);
                break;
            case "getChannel":
                result.success(ScreenInfo.getChannel(this));
                break;
            case "getPrivacy":
                // Replies "1" when VideoHomeApplication.styleEnabled is true and "0" otherwise, as
                // a string rather than a number.
                result.success(VideoHomeApplication.styleEnabled ? "1":"0");
                break;
            case "getLocalization":
                AnalyticsUtils.trackEvent("tp_location");
                // On success, the reply is the location JSON, which is also cached under
                // last_location. On failure, the reply is the cached text, or "" when nothing is
                // cached.
                getLocation(new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object obj) {
                        if (isSuccess) {
                            result.success(obj);
                            PrefsStore.putString("last_location", obj.toString());
                            Logger.info("FlutterManager getLocalization " + obj);
                        } else {
                            result.success(PrefsStore.getString("last_location", ""));
                            Logger.info("FlutterManager getLocalization 无法获取位置");
                        }
                    }
                });
                break;
            case "getOversea":
                result.success(AppConfig.getRegionCode());

                break;

            case "getThemeMode":
                result.success(DarkModeUtil.getDarkMode());

                break;
            case "isFriend":
                if (call.arguments != null) {
                    // A non-positive id replies false without a contact lookup.
                    long oid = CommonUtils.parseLongObjectOr(call.arguments, 0);
                    if (oid > 0) {
                        result.success(ManagerContact.getInstance().hasFriend(oid));
                    } else {
                        result.success(false);
                    }
                }
                break;

            case "logEvent":
                if (call.arguments != null) {
                    // The argument is JSON with an eventKey and an optional map. Every map value
                    // is read with getString, so a number such as 3 arrives as "3".
                    JSONObject eventObj = JSON.parseObject(call.arguments.toString());
                    HashMap<String, String> eventMap = new HashMap<>();
                    JSONObject mapObj = eventObj.getJSONObject("map");
                    if (mapObj != null) {
                        for (String key : mapObj.keySet()) {
                            eventMap.put(key, mapObj.getString(key));
                        }
                    }
                    AnalyticsUtils.trackEventWithMap(eventObj.getString("eventKey"), eventMap);
                }
                break;

            case "backToNative":
                // Finishes only when the screen was opened with a non-empty entry. Without an
                // entry the call does nothing.
                if (getFlutterEntry().equals("")) {

                } else {
                    finish();
                }
                break;

        }
    }

    /**
     * Looks the user up among contacts first and then among strangers; when neither has them, it
     * returns silently. The session starts with their display name and avatar, and room id 0.
     */
    private void startSynch(long userId) {
        SimpleUser cUser = new SimpleUser();
        Contact contact = ManagerContact.getInstance().getOneContact(userId);
        if (contact == null) {
            contact = ManagerContact.getInstance().getStranger(userId);
        }
        if (contact == null) return;
        cUser.setUserName(contact.gainDisplayName());
        cUser.setAvatarUrl(contact.getHeadicon());
        cUser.setUserId(userId);
        ScreenShareController.getInstance().startSynch(cUser, true, true,0);
    }

    /**
     * Target user of loverYouxi. onActivityResult reads it under request code 38 to address the
     * game invite.
     */
    private long userIdLoverGame;


    /**
     * Static, so every instance of this activity shares it, and at most one full-screen ad or SVGA
     * dialog opens at a time. It is set when a dialog opens and cleared by that dialog's dismiss
     * listener.
     */
    static boolean mShowing;
    private void showFullScreenAdDialog() {
        BitmapUtil.runOnWorker(()->{
            // The check and the set both run inside the same posted task, so two queued calls
            // cannot both see false.
            if(mShowing)return;
            mShowing = true;
            SplashAdDialog splashAdDialog = new SplashAdDialog(BaseFlutterActivity.this);
            splashAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShowing = false;
                }
            });
            splashAdDialog.show();


        });

    }

    private void showRewardAd(boolean withCoin) {
        BitmapUtil.runOnWorker(()->{
            // Hands withCoin to RewardAdManager through the same hop used for dialogs.
            RewardAdManager.showRewardAdForCoins(this,withCoin);

        });

    }



    public void showFullScreenSvgaGiftDialog(String url,int times) {

        // An empty url returns before the hop and leaves mShowing untouched. The dialog receives
        // this window's status bar color and the play count.
        if(CommonUtils.isEmptyText(url))return;
        BitmapUtil.runOnWorker(()->{
        if(mShowing)return;
        mShowing = true;
        SvgaSplashDialog splashAdDialog = new SvgaSplashDialog(BaseFlutterActivity.this,url,getWindow().getStatusBarColor(),times);
        splashAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mShowing = false;
            }
        });
        splashAdDialog.show();
        });

    }

    /**
     * Reused across requestSynchRecall calls. It is recreated on the top activity whenever its
     * owner is gone or finishing.
     */
    RenewConfirmDialog synchRequestDialog;
    /**
     * Created on the first requestOrderStart with this activity, then reused and rebound for each
     * later order.
     */
    ChatOrderDialog chatOrderConfirmDialog;
    /**
     * Asks for both location permissions, then reads one location. The listener gets true with
     * JSON holding latitude and longitude, or false with "" on failure or denial. A permanent
     * denial also opens the permission page before the false result.
     */
    private void getLocation(NetWorkManager.ResultCallback listener) {
        XXPermissions.with(this).permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .interceptor(new PermissionInterceptor(R.string.permission_tip_location))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            LocationHelper.getLocation(BaseFlutterActivity.this, false, new LocationHelper.LocationCallback() {

                                @Override
                                public void onLocationGot(Location location) {

                                    double latitude = location.getLatitude();
                                    double longitude = location.getLongitude();
                                    Map<String, Double> map = new HashMap<>();
                                    map.put("latitude", latitude);
                                    map.put("longitude", longitude);
                                    listener.onResult(true, JSON.toJSONString(map));
                                }

                                @Override
                                public void onLocationChanged(Location location) {

                                }

                                @Override
                                public void onFailed() {
                                    listener.onResult(false, "");
                                }
                            });

                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                        }
                        listener.onResult(false, "");
                    }
                });


    }

    /**
     * Runs when the listener from listen() receives code 0 with type 6072. Audio permission is
     * requested, and requestSS runs on the grant; a permanent denial opens the permission page.
     */
    private void requestWithPermission() {
        XXPermissions.with(BaseFlutterActivity.this).permission(Permission.RECORD_AUDIO)
                .interceptor(new PermissionInterceptor(R.string.permission_tip_audio_call))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        requestSS();

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity(BaseFlutterActivity.this, Permission.RECORD_AUDIO);
                            return;
                        }
                        ToastUtils.showRes(R.string.audio_permission_denied);
                    }
                });
    }

    /**
     * Starts the screen session for the wall stored by competePage and returns when either field
     * is unset. Charging starts first in every case. After that, a rule with more than 2 members
     * uses the group flow, and a rule with at most 2 uses the one-to-one flow.
     */
    private void requestSS() {
        SimpleUser user = new SimpleUser();
        if (wallModel == null || ruleModel == null) {
            return;
        }
        user.setUserId(wallModel.getUserId());
        user.setAvatarUrl(wallModel.getAvatar());
        user.setUserName(wallModel.getUsername());
        //开始
        ScreenWallChargeManager.getInstance().startCharge(wallModel.getHistoryId(), wallModel.getRule(), false, ruleModel.getMultiRoomId() > 0);
        // In the group flow, the room info request goes out only after the callback is registered.
        // When the room id is not positive, nothing follows the charge start.
        if (ruleModel.getMaxMember() > 2) {
            long roomId = ruleModel.getMultiRoomId();
            if (roomId > 0) {
                ChatRoomManager.getInstance().registerCallBack(roomId, new RoomEventListener() {
                    @Override
                    public void onRoomCreated(int code, int type, ChatRoomModel roomModel) {

                    }

                    @Override
                    public void onJoinInOut(int code, int type, ChatRoomModel roomModel) {

                        BitmapUtil.runOnWorker(() -> {
                            ScreenShareController.getInstance().joinGroupSynch(true, false, true, roomModel.getId(), roomModel.getOwner().getUserId(), roomModel.getMembers(), null);
                            ScreenShareController.getInstance().startGroupSynch(true, false, user);
                        });

                    }

                    @Override
                    public void onRoomInfoGot(int code, int type, ChatRoomModel roomModel) {
                        //检查房间成员数是否小于4，是的话加入投屏
                        if (!ScreenShareController.getInstance().canStartSynch()) {
                            return;
                        }
                        // Example: 4 members with the caller not the owner shows
                        // group_screen_share_full. 3 members, or the owner, sends the join signal
                        // 15.
                        if (roomModel.getMemberNumber() >= 4) {
                            if (roomModel.getOwner().getUserId() != SessionManager.getInstance().getUserId()) {
                                BitmapUtil.showToastResId(R.string.group_screen_share_full);
                                return;
                            }
                        }
                        ChatRoomManager.getInstance().sendMemberInOut(15, SessionManager.getInstance().getUserId(), roomId, true);
                    }
                });
                ChatRoomManager.getInstance().sendRoomInfoRequest(15, roomId);

                return;
            }
        } else {
            // The one-to-one session starts with the wall owner as the peer and room id 0.
            ScreenShareController.getInstance().startCompeteSynch(user, true, false, 0, false, true);
        }
    }


    /**
     * Returns true only when audio is already granted. Otherwise it starts the request and returns
     * false at once, so the caller stops and the user has to retry after granting.
     */
    private boolean getAudioPermission() {
        if (XXPermissions.isGranted(this, Permission.RECORD_AUDIO)) {
            return true;
        }
        XXPermissions.with(BaseFlutterActivity.this).permission(Permission.RECORD_AUDIO)
                .interceptor(new PermissionInterceptor(R.string.permission_tip_record_audio))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                            return;
                        }
                        ToastUtils.showRes(R.string.audio_permission_denied);
                    }
                });
        return false;
    }


    /**
     * Asks only for coarse location. A permanent denial shows the reminder through mDialog, whose
     * button opens the permission page for the denied permissions. A plain denial or a grant does
     * nothing.
     */
    private void requestLocationPermission() {
        XXPermissions.with(BaseFlutterActivity.this).permission(Permission.ACCESS_COARSE_LOCATION)
                .interceptor(new PermissionInterceptor(R.string.permission_tip_location))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {


                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        if (never) {
                            showPermissionNameRemind(getString(R.string.permission_name_location), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    XXPermissions.startPermissionActivity(BaseFlutterActivity.this, denied);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Requests overlay permission. On either outcome, it dismisses mDialog if it is showing.
     */
    public void requestWindowPermission() {
        DebugLog.debug("sloth, requestWindowPermission..");
        XXPermissions.with(this).permission(Permission.SYSTEM_ALERT_WINDOW)
                .interceptor(new PermissionInterceptor(R.string.permission_tip_screen_share))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Rewards content with a coin amount. On success, it dismisses the dialog, pushes
     * onRewardSuccess with the content id to Flutter, and shows a toast. On failure, code 8304
     * shows the insufficient-balance toast and any other code shows operation_failed.
     */
    private void confirmVCoin(String id, int coin, Dialog dialog) {
        ApiRequest request = new ApiRequest("api/synch/reward_content");
        request.setResponseClass(VIPChargeReturnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", "onRewardSuccess");
                        jsonObject.put("value", id);
                        FlutterManager.getManager().sendMsg(jsonObject, null);

                        ToastUtils.showRes(R.string.reward_success);

                    }
                });

            }

            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 8304) {
                            ToastUtils.showRes(R.string.reward_balance_insufficient);
                        } else {
                            ToastUtils.showRes(R.string.operation_failed);
                        }
                    }
                });

            }
        });
        // Sends content_id and fee with sendRequest(1).
        request.addParam("content_id", id);
        request.addParam("fee", coin);
        request.sendRequest(1);
    }

    /**
     * Rule types 2 and 3 confirm first, and type 4 requests the chance directly. Any other type
     * does nothing. The outcome returns through the listener set in listen().
     */
    private void requireChance() {
        if (ruleModel.getType() == 2) {
            // The start price and tpDuration divided by 60 fill the confirm text. The division is
            // integer division, so 90 shows as 1 and 59 shows as 0.
            DialogUtils.showSimpleDialog(this,
                    String.format(getString(R.string.by_time_charge_confirm), ruleModel.getStartPrice(), ruleModel.getTpDuration() / 60),
                    (dialog, which) -> ScreenWallChargeManager.getInstance().requireChance(wallModel.getId(), wallModel.getHistoryId())
            );
        } else if (ruleModel.getType() == 3) {
            DialogUtils.showSimpleDialog(this,
                    String.format(getString(R.string.renew_charge_confirm), ruleModel.getRenewPrice()),
                    (dialog, which) -> ScreenWallChargeManager.getInstance().requireChance(wallModel.getId(), wallModel.getHistoryId())
            );
        } else if (ruleModel.getType() == 4) {
            ScreenWallChargeManager.getInstance().requireChance(wallModel.getId(), wallModel.getHistoryId());
        }
    }

    /**
     * Charges for a voice (8), video (9) or cinema (10) session with the anchor id and price. Only
     * after the server accepts does it start the matching call through the runOnWorker hop.
     */
    private void requireAudioVideoChance(long anchorId, int type, int price, String avatar, String userName) {
        ApiRequest request = new ApiRequest("api/synch/chat_by_time2");
        request.addParam("anchor_uid", anchorId);
        request.addParam("type", type);
        request.addParam("price", price);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(() -> {
                    if (type == 8) {
                        startVoiceCallFunction(anchorId, true);
                    } else if (type == 9) {
                        startVideoCallFunction(anchorId, true);
                    } else if (type == 10) {
                        startCinemaCallFunction(anchorId);
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
                // Code 8304 shows the balance_insufficient_tip dialog. Any other code shows the
                // server's message as a toast.
                if (code == 8304) {
                    BitmapUtil.runOnWorker(() -> DialogUtils.showStringOkDialog(BaseFlutterActivity.this, getString(R.string.balance_insufficient_tip)));
                } else {
                    BitmapUtil.showToast(msg);
                }
            }
        }).sendRequest(1);
    }

    /**
     * Free types start the call directly with the charge flag off: 28 starts a voice call and 29 a
     * video call. Any other type starts nothing.
     */
    private void requireFreeAudioVideoChance(long anchorId, int type) {
        BitmapUtil.runOnWorker(() -> {
            if (type == 28) {
                startVoiceCallFunction(anchorId, false);
            } else if (type == 29) {
                startVideoCallFunction(anchorId, false);
            }
        });
    }

    private void requireSynchChance2(long anchorId, SSWallRuleWithUserModel model) {
        ApiRequest request = new ApiRequest("api/synch/chat_bid2");
        JSONObject obj = new JSONObject();
        obj.put("anchor_uid", anchorId);
        obj.put("synch_type", model.getType());
        obj.put("price", model.getRenewPrice());
        try {
            // anchor_uid, synch_type and the renew price are encrypted together with
            // AppConfig.baseKeyOne, URL-encoded, and sent as the single "param" field.
            request.addParam("param", URLEncoder.encode(AesCipher.encryptJson(obj, AppConfig.baseKeyOne)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                // Both history_id and synch_rule must be present. Charging starts before the synch
                // session, with the anchor as the peer and room id 0.
                if (request.getData() != null) {
                    String historyId = request.getDataObject().getString("history_id");
                    SSWallRuleModel synchRule = request.getDataObject().getObject("synch_rule", SSWallRuleModel.class);
                    if (CommonUtils.isNotEmptyText(historyId) && synchRule != null) {
                        ScreenWallChargeManager.getInstance().startCharge(historyId, synchRule, false, false);

                        SimpleUser user = new SimpleUser();
                        user.setUserId(anchorId);
                        user.setAvatarUrl(model.getAvatar());
                        user.setUserName(model.getUsername());
                        ScreenShareController.getInstance().startSynch(user, true, false, 0);

                    }

                }
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
                if (code == 8304) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showStringOkDialog(BaseFlutterActivity.this, getString(R.string.balance_insufficient_tip));
                        }
                    });
                } else {
                    BitmapUtil.showToast(msg);
                }
            }
        }).sendRequest(1);
    }

    /**
     * Maps charge-manager results to actions. Code 0 with type 6072 leads to the permission
     * request and then requestSS. Code 501 distinguishes types 6072 and 6002, and 3015 offers the
     * wallet with request code 1. Any code not listed, including code 0 with another type, is
     * ignored.
     */
    private void listen() {
        ScreenWallChargeManager.getInstance().setMsgListener((code, type, roomModel, response) -> BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    if (type == 6072) {
                        requestWithPermission();
                    }
                } else if (code == 501) {
                    if (type == 6072) {
                        ToastUtils.show("没有抢到本次同屏机会");
                    } else if (type == 6002) {
                        ToastUtils.show("上一次报价尚未完成");
                    }

                } else if (code == 1112) {
                    ToastUtils.show("找不到数据");
                } else if (code == 1001) {
                    ToastUtils.showRes(R.string.operation_failed);
                } else if (code == 3001) {
                    ToastUtils.show("总价低于最高价，报价失败");
                } else if (code == 3002) {
                    ToastUtils.show("抢购已结束");
                } else if (code == 3015) {
                    DialogUtils.showSimpleDialog(BaseFlutterActivity.this, "余额不足，是否前往充值?",
                            (dialog1, which) -> {
                                startActivityForResult(new Intent(BaseFlutterActivity.this, WalletActivity.class), 1);
                            }
                    );
                } else if (code == 3104) {
                    ToastUtils.show("同屏竞聊按段续费信息查询失败");
                } else if (code == 3105) {
                    ToastUtils.show("同屏竞聊按段续费重复，该段已付费");
                } else if (code == 3106) {
                    ToastUtils.show("同屏竞聊按段续费价格与数据库中不一致, 匹配失败");
                } else if (code == 1004) {
                    ToastUtils.showRes(R.string.operation_failed);
                }
            }
        }));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the activity attaches, so resources load
        // in the chosen language.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, true));
    }

    @Override
    @Nullable
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Returns the engine that onCreate obtained from FlutterManager for this activity's entry.
        Logger.info("FlutterEngine provideFlutterEngine");
        return engine;
    }


    private FlutterEngine engine;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        Logger.info("FlutterEngine configureFlutterEngine");
        // The engine's Dart executor is registered with FlutterManager under the entry before the
        // channel handler is installed. The channel name comes from
        // VideoHomeApplication.flutterChatMethodChannel.
        super.configureFlutterEngine(flutterEngine);
        FlutterManager.getManager().register(flutterEngine.getDartExecutor(), getFlutterEntry());
        MethodChannel methodChannel = new MethodChannel(
                flutterEngine.getDartExecutor(),
                VideoHomeApplication.flutterChatMethodChannel);
        methodChannel.setMethodCallHandler(this);


    }

    /**
     * Returns the intent's "entry" extra, or "" when it is null or empty. The same key is used to
     * get, register and unregister the engine, and backToNative checks it.
     */
    public String getFlutterEntry() {
        String entry = getIntent().getStringExtra("entry");
        if (CommonUtils.isEmptyText(entry)) {
            return "";
        }
        return entry;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is fetched by entry after super.onCreate, and provideFlutterEngine returns
        // it.
        engine = FlutterManager.getManager().getNewFlutterEngine(this, getFlutterEntry());


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters using the same entry key that configureFlutterEngine registered.
        FlutterManager.getManager().unRegister(getFlutterEntry());
    }

    //================================================================================================================== 直聊/竞聊/语音/视频相关
    final void startVoiceCallFunction(long anchorId, boolean zhiliao) {

        // A paid call (zhiliao true) sets CHARGE and clears NEEDUSER; a free call does the
        // opposite. The id and the device are checked before the prompt. Busy state is checked
        // when the permission is granted, and a busy line shows call_busy instead.
        if (anchorId <= 0) {
            ToastUtils.show("参数错误");
            return;
        }

        if(!DeviceCapabilityChecker.isSupported(this))  {
            DialogUtils.showTitleOkDialog(this,R.string.device_not_supported);
            return;
        }

        XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                .interceptor(new PermissionInterceptor(R.string.permission_tip_voice_call))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                        if (!VideoCallManager.isBusy()) {
                            startActivity(new Intent(BaseFlutterActivity.this, VoiceCallActivity.class)
                                    .putExtra("com.fenvirel.im.CONVID", anchorId)
                                    .putExtra("com.fenvirel.im.CHARGE", zhiliao)
                                    .putExtra("com.fenvirel.im.CHARGERULE", false)
                                    .putExtra("com.fenvirel.im.CHARGE_OVERSEA", false)
                                    .putExtra("com.fenvirel.im.NEEDUSER", !zhiliao)
                                    .putExtra("com.fenvirel.im.INITIATOR", true)
                            );
                        } else {
                            ToastUtils.showRes(R.string.call_busy);
                        }
                        AnalyticsUtils.trackEvent("im_chat_voice_call");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                            return;
                        }
                        ToastUtils.showRes(R.string.permission_denied);

                    }
                });

    }

    final void startCinemaCallFunction(long cinemaId) {

        // Same checks as a voice call. On the grant, a free line opens the cinema invitation for
        // cinemaId, and a busy one shows call_busy.
        if (cinemaId <= 0) {
            ToastUtils.show("参数错误");
            return;
        }

        if(!DeviceCapabilityChecker.isSupported(this))  {
            DialogUtils.showTitleOkDialog(this,R.string.device_not_supported);
            return;
        }

        XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                .interceptor(new PermissionInterceptor(R.string.permission_tip_cinema))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                        if (!VideoCallManager.isBusy()) {
                            ActivityNavigator.openCinemaInvitation(BaseFlutterActivity.this, cinemaId);
                        } else {
                            ToastUtils.showRes(R.string.call_busy);
                        }
                        AnalyticsUtils.trackEvent("im_chat_voice_call");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                        if (never) {
                            XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                            return;
                        }
                        ToastUtils.showRes(R.string.permission_denied);

                    }
                });

    }

    /**
     * Checks overlay permission first, then audio. It asks for whichever is missing first and
     * returns false without waiting. It returns true only when both are already granted, so at
     * most one prompt appears per call.
     */
    private boolean checkSynchFunctionPermission() {

        if(!XXPermissions.isGranted(this, Permission.SYSTEM_ALERT_WINDOW)){
            XXPermissions.with(this).permission(Permission.SYSTEM_ALERT_WINDOW)
                    .interceptor(new PermissionInterceptor(R.string.permission_tip_screen_share))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                return;
                            }
                            ToastUtils.showRes(R.string.permission_denied);

                        }
                    });
            return false;
        }

        if(!XXPermissions.isGranted(this,Permission.RECORD_AUDIO)){
            XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                    .interceptor(new PermissionInterceptor(R.string.permission_tip_screen_share))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                                return;
                            }
                            ToastUtils.showRes(R.string.audio_permission_denied);

                        }
                    });
            return false;

        }

        return true;


    }

    /**
     * Needs both audio and camera. A partial grant shows video_call_permission_required, and a
     * full grant on a free line opens CallActivity as a video call. The charge flags follow
     * zhiliao, as in a voice call.
     */
    final void startVideoCallFunction(long anchorId, boolean zhiliao) {

        if (anchorId <= 0) {
            ToastUtils.show("参数错误");
            return;
        }

        if(!DeviceCapabilityChecker.isSupported(this))  {
            DialogUtils.showTitleOkDialog(this,R.string.device_not_supported);
            return;
        }


        XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                .permission(Permission.CAMERA)
                .interceptor(new PermissionInterceptor(R.string.permission_tip_video_call))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if(all){
                            if (!VideoCallManager.isBusy()) {
                                startActivity(new Intent(BaseFlutterActivity.this, CallActivity.class)
                                        .putExtra("com.fenvirel.im.CONVID", anchorId)
                                        .putExtra("com.fenvirel.im.VIDEO_CALL", true)
                                        .putExtra("com.fenvirel.im.INITIATOR", true)
                                        .putExtra("com.fenvirel.im.CHARGE", zhiliao)
                                        .putExtra("com.fenvirel.im.CHARGERULE", false)
                                        .putExtra("com.fenvirel.im.CHARGE_OVERSEA", false)
                                        .putExtra("com.fenvirel.im.NEEDUSER", !zhiliao)
                                );
                            } else {
                                ToastUtils.showRes(R.string.call_busy);
                            }
                            AnalyticsUtils.trackEvent("im_chat_video_call");
                        }else{
                            ToastUtils.showRes(R.string.video_call_permission_required);
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity(BaseFlutterActivity.this, permissions);
                            return;
                        }
                        ToastUtils.showRes(R.string.permission_denied);

                    }
                });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result 1 reads the wallet's "data" JSON and updates balance from its
        // charge value. Empty or unparseable data leaves balance unchanged.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                try {
                    String resultInfo = data.getStringExtra("data");
                    if (CommonUtils.isNotEmptyText(resultInfo)) {
                        VIPChargeReturnModel model = JSON.parseObject(resultInfo, VIPChargeReturnModel.class);
                        if (model != null) {
                            balance = model.getCharge();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == 38 && resultCode == 1) {
            // Request code 38 returns the chosen game. A callback is registered under -1 before
            // the create-room request goes out. On creation, the first cover, if any, and an
            // invite message of kind 9 go to userIdLoverGame. The message is added locally before
            // it is sent, and then the play room opens.
            GameModel model = (GameModel) data.getSerializableExtra("game");
            ChatRoomManager.getInstance().registerCallBack(-1, new RoomEventListener() {
                @Override
                public void onRoomCreated(int code, int type, ChatRoomModel roomModel) {
                    PlayRoomModel playRoomModel = (PlayRoomModel) roomModel;
                    String coverUrl = "";
                    if (playRoomModel.getGame().getCoverList() != null) {
                        coverUrl = playRoomModel.getGame().getCoverList()[0];
                    }
                    SlothMsg msg = SlothMsgFactory.createSendLinkMsg(userIdLoverGame, getResources().getString(R.string.lover_game_invite_title), 0, 9, coverUrl, ",", String.format(getString(R.string.lover_game_invite_desc), roomModel.getOwner().getUserName()), roomModel.getId());
                    msg.setMsgStatus(0);
                    ManagerConversation.getInstance().addSlothMsg(msg);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                    BitmapUtil.runOnWorker(() -> startActivity(new Intent(BaseFlutterActivity.this, PlayRoomActivity.class).putExtra("room_id", playRoomModel.getId())));
                }

                @Override
                public void onJoinInOut(int code, int type, ChatRoomModel roomModel) {
                }

                @Override
                public void onRoomInfoGot(int code, int type, ChatRoomModel roomModel) {
                }
            });
            // Asks the room manager to create a room of type 13 for the chosen game, sent as JSON.
            ChatRoomManager.getInstance().sendCreateRoom(13, 1, 0, JSON.toJSONString(model));
        }

    }
}
