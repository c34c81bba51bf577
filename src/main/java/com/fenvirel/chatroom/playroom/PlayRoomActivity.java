/*
 * Runs a multiplayer web game room. The game is an HTML page in a WebView, room events travel over
 * a PlayRoomSignalClient, and players talk over peer-to-peer audio through MultiCallManager.
 * onCreate reads the mode flags and room id, connects the signal client, builds the RTC manager
 * and starts a 10-second reconnect check. Signal callbacks then log in, join the room, send the
 * join request and load the page. The page calls in through PlayRoomJsBridge and is answered by
 * JavaScript evaluated on window.jsBridgeChannel. Per-user audio state sits in HashMaps keyed by
 * boxed Long user ids, shared by the bridge, the signal and RTC callbacks, and the timer.
 */
package com.fenvirel.chatroom.playroom;

import app.rtc.MultiCallManager;
import app.rtc.PeerCallback;
import app.playroom.PlayRoomSignalCallback;
import app.playroom.PlayRoomSignalClient;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.GameModel;
import com.fenvirel.chatroom.model.PlayRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.videocall.AppRTCAudioManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.sale.model.SaleStatusModel;
import com.fenvirel.service.MyVoiceCallService;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.gift.svga.models.GiftDataModel;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import ad.reward.RewardAdManager;

import app.crypto.StringUtils;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import util.DeviceInfo;
import app.util2.DialogUtils;
import app.util2.LocationHelper;
import app.util2.ToastUtils;
import app.util2.Logger;

import app.permission.PermissionInterceptor;

import appstate.AppStateManager;

import image.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Serves as the signal client's callback and as both listener arguments given to MultiCallManager,
 * so room, signalling and peer-audio events all arrive on this one object.
 */
public class PlayRoomActivity extends BaseActivity implements PlayRoomSignalCallback, MultiCallManager.MediaEventListener, MultiCallManager.CallEventListener {

    /**
     * Filled by onRoomInfoGot. Membership changes replace its members array rather than editing it
     * in place. Most handlers read it without a null check, so they assume room info has already
     * arrived.
     */
    private PlayRoomModel roomModel;

    /**
     * Read from the "room_id" extra, defaulting to 0, and sent with every room signal and room API
     * call. It must be set before initRtcManager, which passes it to MultiCallManager.
     */
    private long roomId;

    /**
     * Left package-private so GameVideoCallback and GameVideoRunnable can reach it through the
     * bridge. It stays null until loadGamePage runs after a successful join.
     */
    WebView webView;

    private PlayRoomSignalClient signalManager;

    private View rootView;

    /**
     * Set to true in onJoinInOut when the owner is among the members and never set back. Its only
     * job is to decide whether the 30-second join timeout is armed.
     */
    private boolean ownerInRoom;

    /**
     * Shows a dialog and finishes the activity. It is posted on rootView 30 s after joining a room
     * whose owner is absent. It is removed when the owner's join arrives in onMicStateChanged, or
     * in onDestroy.
     */
    private Runnable joinTimeoutRunnable;

    /**
     * Captured once when the activity is constructed. Comparisons against it decide ownership, who
     * sends audio requests and which reconnects this side performs.
     */
    private long selfUserId = SessionManager.getInstance().getUserId();

    private String pageUrl;

    /**
     * Read from intent extras in onCreate. Match, map and AI rooms skip the IM start request to
     * the owner. Map and AI rooms also load fixed pages and ignore leave dialogs and game-change
     * notices.
     */
    private boolean matchMode;
    private boolean mapMode;
    /**
     * The business type passed to several signal client calls. Other calls write the same 13 as a
     * literal, so changing this field alone does not change them all.
     */
    private final int businessType = 13;

    /**
     * timer fires on its own daemon thread every 10 s, and reconnectTask only posts message 1234
     * to handler. The actual checks therefore run on the thread that created handler in
     * startReconnectTimer.
     */
    private Timer timer = null;
    private Handler handler = null;
    private TimerTask reconnectTask = null;

    /**
     * Together these delay the first agreed audio response by 500 ms in onVideoCallReceived.
     * firstAnswerPending is cleared after that first response.
     */
    private boolean firstAnswerPending = true;
    private long firstAnswerTime = 0;

    /**
     * voiceEnabled gates every incoming RTC signal and is sent as the agree flag of audio
     * responses. micEnabled and speakerEnabled are flipped by the page's switch buttons and
     * reapplied to rtcManager whenever a peer connects.
     */
    private boolean voiceEnabled = true;
    private boolean micEnabled = true;
    private boolean speakerEnabled = true;

    /**
     * The last players list handled by reportPlayers, used to skip identical repeats.
     * onMicStateChanged resets it to an empty string, so the first report after any join or leave
     * is processed in full again.
     */
    private String lastPlayersJson;

    /**
     * Both the name the bridge object is registered under and the window property that every
     * pushed call targets. GameVideoRunnable writes the same name out by hand, so a rename must
     * touch both.
     */
    private final String bridgeChannelName = "jsBridgeChannel";

    /**
     * audioGameUserIds maps each other player in the voice session to true. audioStatusByUser maps
     * a user id to whether its peer link is up. connectionUuids maps a user id to the tag of its
     * newest connection. Keys are boxed Long, so lookups must pass long values; an int would box
     * to Integer and never match.
     */
    private HashMap audioGameUserIds = new HashMap();
    private HashMap audioStatusByUser = new HashMap();
    private HashMap connectionUuids = new HashMap();
    /**
     * aiUserId and hasAiUser are set only in AI mode, from the "ai_uid" extra.
     */
    private boolean aiMode = false;

    private long aiUserId = 0L;

    private boolean hasAiUser = false;

    /**
     * reconnectCounts holds the number of attempts per user id since that user last connected.
     * lastConnectTimes holds the millisecond time a user was added to the member list, which
     * checkP2pConnections treats as a recent connect.
     */
    private HashMap reconnectCounts = new HashMap();
    private HashMap lastConnectTimes = new HashMap();
    private HashMap peerStates = new HashMap();

    /**
     * rtcListener turns locally produced SDP and ICE into signal messages. initRtcManager creates
     * both objects once, and onDestroy clears rtcManager.
     */
    private MultiCallManager rtcManager;
    private PeerCallback rtcListener;

    @Override
    protected int myLayoutId() {
        return R.layout.r0;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the game list opened by the page's "change_game" button; it returns result
        // 1 with a "game" extra. Request 2 is the friend chooser opened by "share"; it returns
        // result 101 with a "friends" long array.
        if (requestCode == 1 && resultCode == 1) {
            GameModel m = (GameModel) data.getSerializableExtra("game");
            sendGameChange(m);
        }
        if (requestCode == 2 && resultCode == 101) {
            Bundle playload = data.getExtras();
            long[] friendList = playload.getLongArray("friends");
            String wallId = getIntent().getStringExtra("wall_id");
            // A missing wall_id becomes an empty string, so the link message gets a non-null
            // value.
            if (wallId == null) {
                wallId = "";
            }
            ImUtils.sendGameLinkMessage(this, friendList, roomModel, wallId);
        }
    }

    /**
     * 通知房间内切换游戏
     *
     * @param game
     */
    private void sendGameChange(GameModel game) {
        // A null game is ignored. The game travels as its JSON text. The wall fields are added
        // only when the activity was opened with a non-empty wall_id extra.
        if (game == null) {
            return;
        }
        HashMap params = new HashMap();
        if (CommonUtils.isNotEmptyText(getIntent().getStringExtra("wall_id"))) {
            params.put("synch_wall", 1);
            params.put("content_id", game.getId());
            params.put("wall_id", getIntent().getStringExtra("wall_id"));
        }
        signalManager.sendContentChange(13, roomId, JSON.toJSONString(game), params);
    }

    /**
     * 获取用户的重连次数
     *
     * @param puid
     * @return
     */
    private int getReconnectCount(long puid) {
        // Returns 0 for non-positive ids, for ids never counted, and for any lookup or cast
        // failure. Callers treat all of these as "no attempts yet".
        try {
            if (puid > 0 && reconnectCounts != null && reconnectCounts.containsKey(puid)) {
                return (int) reconnectCounts.get(puid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    private void initRtcManager() {
        // Runs once. A second call finds both objects set and returns, keeping the existing
        // connections.
        if (rtcListener != null && rtcManager != null) {
            return;
        }

        rtcListener = new PeerCallback() {
            // onOffer labels its SDP SIGNAL_TYPE_ANSWER and onAnswer labels its SDP
            // SIGNAL_TYPE_OFFER. onVideoCallReceived turns OFFER into an "offer" description and
            // ANSWER into an "answer" one, so the label sent, not the callback name, decides how
            // the peer applies it. Keep both sides in step when changing either.
            @Override
            public void onOffer(long userId, SessionDescription sessionDescription) {
                MsgVideoCall rtc = new MsgVideoCall();
                rtc.setContent(sessionDescription.description);
                rtc.setSignal_type(MessageType.SIGNAL_TYPE_ANSWER);
                rtc.setSender_id(selfUserId);
                rtc.setReceiver_id(userId);
                rtc.setType(MessageType.CHAT_CALL_SIGNAL);
                rtc.setBusiness_type(13);
                Logger.info("sloth-->Game sendAnswerSdp userId:" + userId);
                signalManager.sendVideoCall(businessType, roomId, userId, rtc);
            }

            @Override
            public void onAnswer(long userId, SessionDescription sessionDescription) {
                MsgVideoCall rtc = new MsgVideoCall();
                rtc.setContent(sessionDescription.description);
                rtc.setSignal_type(MessageType.SIGNAL_TYPE_OFFER);
                rtc.setSender_id(selfUserId);
                rtc.setReceiver_id(userId);
                rtc.setType(MessageType.CHAT_CALL_SIGNAL);
                rtc.setBusiness_type(13);
                Logger.info("sloth-->Game sendOfferSdp userId:" + userId);
                signalManager.sendVideoCall(businessType, roomId, userId, rtc);
            }

            @Override
            public void onIceCandidate(long userId, IceCandidate iceCandidate) {
                MsgVideoCall rtc = new MsgVideoCall();
                // The candidate is sent as fastjson text. The CANDIDATE case in
                // onVideoCallReceived accepts it only if it carries sdp, sdpMid and sdpMLineIndex
                // keys.
                rtc.setContent(JSON.toJSONString(iceCandidate));
                rtc.setSignal_type(MessageType.SIGNAL_TYPE_CANDIDATE);
                rtc.setSender_id(selfUserId);
                rtc.setReceiver_id(userId);
                rtc.setType(MessageType.CHAT_CALL_SIGNAL);
                rtc.setBusiness_type(13);
                Logger.info("sloth-->Game sendLocalIceCandidate userId:" + userId);
                signalManager.sendVideoCall(businessType, roomId, userId, rtc);
            }
        };

        // roomId must already be read from the intent here. The two trailing this arguments
        // register this activity as both listeners; it implements their callbacks below, such as
        // onPeerStatus, onPeerDisconnected and the error handlers.
        rtcManager = new MultiCallManager(this, getApplicationContext(), rtcListener,
                null, null,  false, roomId, 2, 13, this, this);
    }

    /**
     * 启动定时器
     */
    private void startReconnectTimer() {

        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread when called from onCreate. Message 1234 runs a connection check. Message 1235
        // carries a boxed Long user id for reconnectMember.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1234:
                        checkP2pConnections();
                        break;
                    case 1235:
                        if (msg.obj != null) {
                            reconnectMember(((Long) msg.obj).longValue());
                        }
                        break;
                    default: break;
                }
            }
        };

        timer = new Timer(true);
        reconnectTask = new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    // Removing a queued check before adding a new one keeps at most one check
                    // waiting, even if the handler's thread falls behind the timer.
                    handler.removeMessages(1234);
                    handler.sendEmptyMessage(1234);
                }
            }
        };

        // The first check runs 10 s after start, then one runs every 10 s.
        timer.schedule(reconnectTask, 10 * 1000, 10 * 1000);
    }

    /***
     * 动态设置WebView的数据目录
     */
    private void setWebViewDataSuffix() {
        // From API 28, each process that uses WebView needs its own data directory, so a process
        // other than the main package process gets its process name as suffix. The call throws
        // once WebView is already in use in the process; the catch tracks that instead of
        // crashing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!this.getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AnalyticsUtils.trackEvent("debug_weibview_activity_set_error");
                }
            }
        }
    }

    /***
     * init WebView
     */
    protected void loadGamePage() {
        try {
            // Only the first call builds and loads the page. Later calls find webView set and do
            // nothing, so game switches go through onNoticeReceived instead.
            if (webView == null) {
                if (mapMode) {
                    pageUrl = "https://share.playhub.example/play-game/index.html?game=map_2";
                } else if (aiMode) {
                    pageUrl = "https://www.playhub.example/play-aibot/index.html?game=aibot";
                } else {
                    // Plain and match rooms load the room's game URL, while map and AI mode load
                    // fixed pages. A room without a game fails here and lands in the catch below.
                    pageUrl = roomModel.getGame().getUrl();
                }

                // Every URL, fixed ones included, goes through UrlDomainManager. The rewritten
                // value is what pageUrl keeps for cookies, error matching and geolocation checks.
                pageUrl = UrlDomainManager.getInstance().rewriteUrl(pageUrl);
                webView = (WebView) findViewById(R.id.vl);


                webView.getSettings().setTextZoom(100);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(false);
                // 启动H5数据存储
                webView.getSettings().setDomStorageEnabled(true);
                // 允许访问文件
                webView.getSettings().setAllowFileAccess(true);

                if (DeviceInfo.sdkInt >= 16) {
                    enableUniversalFileAccess(webView);
                }

                webView.getSettings().setMixedContentMode(
                        WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                // The clients and the bridge are installed before loadUrl, so the first page load
                // already sees them.
                webView.setWebViewClient(new PlayRoomWebViewClient());
                webView.setWebChromeClient(new PlayRoomChromeClient());
                addJavascriptBridge();
                // A URL that is not http or https after rewriting is not loaded, and the WebView
                // stays blank.
                if (isWebUrl(pageUrl)) {
                    webView.loadUrl(pageUrl);
                }
            }
        } catch (Exception e) {
            // Any failure while building the page is tracked and shown as a toast. The activity
            // stays open without a page.
            e.printStackTrace();
            AnalyticsUtils.trackEvent("debug_weibview_inflate_error");
            BitmapUtil.showToastResId(R.string.at);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String u = url.trim().toLowerCase(Locale.ROOT);
        return u.startsWith("http://") || u.startsWith("https://");
    }

    protected void enableUniversalFileAccess(WebView webView) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    /***
     * 添加js桥接口
     */
    protected void addJavascriptBridge() {
        // addJavascriptInterface takes effect from the next page load, which is why this runs
        // before loadUrl. Only the bridge's @JavascriptInterface methods are visible to the page.
        webView.addJavascriptInterface(new PlayRoomJsBridge(), bridgeChannelName);

        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Relies on pageUrl being set already, because the session cookie is written for that URL.
        syncWebCookies();//同步网页上的cookies等
    }


    /***
     * 发起加入请求
     */
    private void sendJoinRequest() {
        Logger.info("sloth-->Game 加入房间成功");

        // Only a non-owner in a plain room sends a start request to the owner. This request goes
        // over the IM channel, not the room signal client. The owner and match, map and AI rooms
        // skip it, and every path then loads the page.
        if (roomModel.getOwner().getUserId() != selfUserId && !matchMode && !mapMode && !aiMode) {
            MsgVideoCall rtc = new MsgVideoCall();
            rtc.setReceiver_id(roomModel.getOwner().getUserId());
            rtc.setSender_id(selfUserId);
            rtc.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
            rtc.setMessage_type(MessageType.MSG_GAME_CALL);
            rtc.setType(MessageType.CHAT_CALL_SIGNAL);
            if (rtcManager != null) {
                // This side's RTC config flags travel with the request, as in sendAudioRequest.
                rtc.setFrelay(rtcManager.getConfigFlags());
            }
            rtc.setBusiness_type(13);
            rtc.setMultiRoomId(roomId);
            String wallId = getIntent().getStringExtra("wall_id");
            if (wallId == null) {
                wallId = "";
            }
            rtc.setWallId(wallId);
            rtc.setUserAuto();
            SlothMsg msg = new SlothMsg();
            msg.allotBody(rtc);
            SlothChatManager.getInstance().sendSlothMsg(msg);
        }

        loadGamePage();

    }

    /**
     * 重连一个用户
     * @param puid
     */
    private synchronized void reconnectMember(long puid) {

        // Synchronized with increaseReconnectCount. A user whose link is marked up is left alone.
        // Otherwise any old peer connection is dropped first, with errors ignored, so
        // reconnectPeer starts fresh. When rtcManager is null nothing happens and the count is not
        // raised.
        try {
            //如果当前连接正常，就不要重连了
            if (audioStatusByUser != null && audioStatusByUser.containsKey(puid) && (boolean) (audioStatusByUser.get(puid))) {
                return;
            }

            if (rtcManager != null) {
                try {
                    rtcManager.removePeerConnection(puid);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                Logger.debug("sloth, reconnectOneMember 触发一个用户的重连动作: " + puid);
                //消灭现有连接，重新连接
                increaseReconnectCount(puid);
                rtcManager.reconnectPeer(puid, true, micEnabled);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * 定时检测自己与每一个用户之间的连接状态
     */
    private void checkP2pConnections() {

        // While the room socket is down, only a socket reconnect is tried. All peer checks wait
        // for a later tick.
        if (signalManager != null && !signalManager.isConnected()) {
            try {
                Logger.debug("sloth, checkP2pConnection 当前WS连接状态: false");
                signalManager.reconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        Logger.debug("sloth, checkP2pConnection 当前WS连接状态: true audioGameUserIDs: " + audioGameUserIds + "  audioStatus: " + audioStatusByUser);

        boolean r = false;
        int delay = 1;
        if (audioGameUserIds != null && audioGameUserIds.size() > 0) {
            //找出目前已经处于连接无效但可以连接的用户
            List<Long> keys;
            // Keys are copied under the map's lock, so reportPlayers and onMicStateChanged can
            // change the map while this loop runs.
            synchronized (audioGameUserIds) {
                keys = new ArrayList<Long>(audioGameUserIds.keySet());
            }
            for (long puid : keys) {
                try {
                    //跳过自己
                    if (puid <= 0 || puid == selfUserId) {
                        continue;
                    }

                    //连接正常的用户不需要重连
                    if (audioStatusByUser != null && audioStatusByUser.containsKey(puid) && (boolean) (audioStatusByUser.get(puid))) {
                        continue;
                    }

                    //已有连接的用户跳过
                    if (rtcManager != null && rtcManager.containsPeer(puid)) {
                        continue;
                    }

                    // lastConnectTimes is written when a member is added. A newcomer therefore
                    // gets 10 s before this side tries to reconnect to them.
                    if (lastConnectTimes != null && lastConnectTimes.containsKey(puid)) {
                        long lastConnectTime = (long) lastConnectTimes.get(puid);
                        if ((System.currentTimeMillis() - lastConnectTime) < 10 * 1000) {
                            continue;//10秒内不用重复连
                        }
                    }

                    //只重连用户ID比自己大的
                    if (puid <= selfUserId) {
                        continue;
                    }

                    //重连次数超过5次就不再重连
                    int reconnectCount = getReconnectCount(puid);
                    // Counts 0 through 5 pass this check, and reconnectMember raises the count on
                    // each attempt. That allows at most six attempts before a successful connect
                    // clears the count.
                    if (reconnectCount > 5) {
                        continue;
                    }
                    Logger.debug("sloth, reconnectOneMember 用户的重连次数: " + reconnectCount);

                    if (handler == null) {
                        continue;
                    }
                    // Reconnects are spread out: the first eligible user is tried at 2 s, the next
                    // at 4 s, then 6 s, each through message 1235.
                    Message msg = handler.obtainMessage(1235, puid);
                    r = true;
                    handler.sendMessageDelayed(msg, 2 * delay * 1000);
                    delay++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Logger.debug("sloth, checkP2pConnection 定时检测是否有用户需要重连: " + r);
        }
    }

    /**
     * 增加重连次数
     * @param puid
     */
    private synchronized void increaseReconnectCount(long puid) {
        // Synchronized with reconnectMember. The first attempt stores 1, and each later one adds
        // one to the boxed Integer.
        try {
            if (puid > 0 && reconnectCounts != null) {
                if (reconnectCounts.containsKey(puid)) {
                    int reconnectCount = (int) reconnectCounts.get(puid);
                    reconnectCount++;
                    reconnectCounts.put(puid, reconnectCount);
                } else {
                    reconnectCounts.put(puid, 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 清理重连的次数
     * @param puid
     */
    private void clearReconnectInfo(long puid) {
        // Only the attempt count is cleared; lastConnectTimes keeps its entry.
        try {
            Logger.debug("sloth, clearOneReconnectInfo 清理一个用户的重连信息: " + puid);
            if (puid > 0 && reconnectCounts != null) {
                reconnectCounts.remove(puid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * 取消重连的循环定时器
     */
    private void cancelReconnectTimer() {
        // Cancelling stops future ticks, and nulling the field lets a repeat call do nothing.
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /***
     * 清理重连的次数
     */
    private void clearReconnectCounts() {
        // Called when the room ends, so every user starts again from zero attempts.
        if (reconnectCounts != null) {
            reconnectCounts.clear();
        }
    }

    /***
     * 从当前的成员列表中移除某一成员
     *
     * @param member
     */
    private void removeMember(RoomMemberModel member) {
        // Presence is tested by user id, while the removal itself goes through List.remove and so
        // through RoomMemberModel.equals. The members array is replaced with a new array rather
        // than edited.
        RoomMemberModel[] models = roomModel.getMembers();
        boolean hasMember = false;
        for (RoomMemberModel m : models) {
            if (m.getUserId() == member.getUserId()) {
                hasMember = true;
                break;
            }
        }

        if (hasMember) {
            List<RoomMemberModel> functionList = new ArrayList<>(Arrays.asList(models));
            functionList.remove(member);

            RoomMemberModel[] members = new RoomMemberModel[functionList.size()];
            roomModel.setMembers(functionList.toArray(members));
        }
    }

    /**
     * 请求音频
     *
     * @param receiverId
     */
    private void sendAudioRequest(long receiverId) {
        // Sent over the room signal client with this side's config flags. The receiver answers
        // with START_RESPONSE, and an agreeing answer makes onVideoCallReceived here open the peer
        // connection.
        MsgVideoCall rtc = new MsgVideoCall();
        rtc.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
        rtc.setSender_id(selfUserId);
        rtc.setReceiver_id(receiverId);
        rtc.setType(MessageType.CHAT_CALL_SIGNAL);
        rtc.setBusiness_type(13);
        if (rtcManager != null) {
            rtc.setFrelay(rtcManager.getConfigFlags());
        }
        Logger.info("sloth-->Game sendAudioRequest userId:" + receiverId);
        signalManager.sendVideoCall(13, roomId, receiverId, rtc);
    }

    /**
     * Echoes the requester's frelay and relay back and returns the new message's uuid.
     * onVideoCallReceived stores that uuid with putPeerInfo for the user.
     */
    private String sendAudioResponse(long receiverId, boolean isAgree, int frelay, String relay) {
        MsgVideoCall rtc = new MsgVideoCall();
        rtc.setSignal_type(MessageType.SIGNAL_TYPE_START_RESPONSE);
        rtc.setSender_id(selfUserId);
        rtc.setIs_agree(isAgree ? 1 : 0);
        rtc.setReceiver_id(receiverId);
        rtc.setType(MessageType.CHAT_CALL_SIGNAL);
        rtc.setBusiness_type(13);
        rtc.setFrelay(frelay);
        rtc.setRelay(relay);
        Logger.info("sloth-->Game sendAudioResponse userId:" + receiverId);
        signalManager.sendVideoCall(13, roomId, receiverId, rtc);

        return rtc.getUuid();
    }

    /**
     * State for clock sync. syncLocalTime is the send time of the pending request, and timeOffsets
     * collects samples of server time minus local time. syncRetryDelay starts at 20 ms and doubles
     * after each failed round, and syncAttempts counts rounds.
     */
    private long syncLocalTime;
    private long syncOffset;
    private List timeOffsets = new ArrayList<>();
    private long syncRetryDelay = 20;
    private int syncAttempts = 1;

    private void requestTimeSync() {
        // The local time is taken before sending, so each sample also includes the travel time
        // until the server stamped its clock.
        syncLocalTime = System.currentTimeMillis();
        signalManager.sendRoomStatus(13, roomId);
    }

    /**
     * Collects three samples taken 200 ms apart, then accepts their average only if each sample
     * lies within 10 ms of it. Example: 100, 104 and 106 give an average of 103 (310 / 3), with
     * deviations of -3, 1 and 3, so syncOffset becomes 103. With 100, 130 and 104 the average is
     * 111; 100 is 11 away, so the round fails.
     */
    private void onTimeSyncResult(long serverTime) {
        Log.d("sloth-->Game ", String.format("同步结果，服务器时钟：%1$d，  本地时钟：%2$d， 差值： %3$d", serverTime, syncLocalTime, serverTime - syncLocalTime));
        timeOffsets.add(serverTime - syncLocalTime);
        if (timeOffsets.size() >= 3) {
            long offset1 = (long) timeOffsets.get(0);
            long offset2 = (long) timeOffsets.get(1);
            long offset3 = (long) timeOffsets.get(2);
            long avg = (offset1 + offset2 + offset3) / 3L;
            timeOffsets.clear();
            if (Math.abs(offset1 - avg) < 10
                    && Math.abs(offset2 - avg) < 10
                    && Math.abs(offset3 - avg) < 10) {
                syncOffset = avg;
                Logger.info("sloth-->Game 同步完毕，时差为：" + syncOffset + "  延迟波动为：" + (offset1 - avg) + "-" + (offset2 - avg) + "-" + (offset3 - avg) + "ms");
                return;
            }
            Logger.info("sloth-->Game " + String.format("同步失败，%1$d豪秒后开始第%2$d次同步", syncRetryDelay, syncAttempts));
            // A failed round resets any earlier offset to 0 until a later round succeeds.
            syncOffset = 0;
            syncRetryDelay = syncRetryDelay * 2L;
            syncAttempts++;
            // Failed rounds retry after 40, 80, 160, 320, 640, 1280 and 2560 ms. The eighth
            // failure pushes syncAttempts to 9, shows a toast and stops retrying.
            if (syncAttempts > 8) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastResId(R.string.Ub);
                    }
                });
                return;
            }

            BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestTimeSync();
                        }
                    },
                    syncRetryDelay);
        } else {
            BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestTimeSync();
                        }
                    },
                    200);
        }
    }

    @Override
    public void onRoomDisbanded(long serverTime) {
        // The serverTime from this callback is fed to the clock sync as one sample.
        onTimeSyncResult(serverTime);
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // On connect, the client logs in with the IM cookie. On loss, only a toast is shown; the
        // 10-second check calls reconnect while the socket stays down.
        if (isConnected) {
            signalManager.sendLogin(selfUserId, SlothChat.getInstance().getCookie());
        } else {
            BitmapUtil.showToast("连接已断开，请重新进入房间");
        }
    }

    @Override
    public void onRoomInfoGot(int code, int businessType, ChatRoomModel model) {
        // Code 0 stores the room and joins with the business type the callback passed in. Any
        // other code only shows a toast.
        if (code == 0) {
            roomModel = (PlayRoomModel) model;
            signalManager.sendJoinRoom(businessType, selfUserId, roomId, true);
            Logger.info("sloth-->Game onRoomInfoGot");
        } else {
            BitmapUtil.showToastResId(R.string.c7);
        }
    }

    @Override
    public void onRoomCreated(int code, int businessType, ChatRoomModel model) {

    }

    @Override
    public void onJoinInOut(int code, int businessType, ChatRoomModel model) {
        // On success, the member list is replaced, the join request is sent and the page is
        // loaded. In a plain room where the owner is absent and this user is not the owner, the
        // 30-second timeout is armed. Code 1016 only shows a toast.
        if (code == 0) {
            roomModel.setMembers(model.getMembers());
            RoomMemberModel[] members = roomModel.getMembers();
            for (RoomMemberModel member : members) {
                if (member.getUserId() == roomModel.getOwner().getUserId()) {
                    ownerInRoom = true;
                    break;
                }
            }
            sendJoinRequest();
            if (!aiMode && !mapMode && !ownerInRoom && roomModel.getOwner().getUserId() != selfUserId) {
                BitmapUtil.runOnWorker(new Runnable() {

                    @Override
                    public void run() {
                        rootView.postDelayed(joinTimeoutRunnable, 30000);
                    }
                });
            }
        } else if (code == 1016) {
            ToastUtils.showToastResId(R.string.fg);
        }
    }

    @Override
    public void onMessageReceived(int type, int businessType, RoomMemberModel member, String message) {

    }

    @Override
    public void onData(long fromId, byte[] data) {

    }

    @Override
    public void onMessage(String content) {

    }

    public void onUserMuteChanged(long userId, boolean muted) {

    }

    @Override
    public void onMemberKicked(int businessType, RoomMemberModel model) {
        // A kick of this user ends the activity. A kick of anyone else shows that user's name in a
        // toast.
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                if (model.getUserId() == selfUserId) {
                    ToastUtils.showToastResId(R.string.Rt);
                    finish();
                } else {
                    ToastUtils.showToast(String.format(getString(R.string.Rj), model.getUserName()));
                }
            }
        });
    }

    @Override
    public void onMicStateChanged(int businessType, RoomMemberModel sender, long hostId, boolean joined, boolean active) {
        // Clearing the cached players list makes the next reportPlayers run in full, so new or
        // departed players are accounted for again.
        lastPlayersJson = "";
        if(joined) {
            addMember(sender);
            // The owner's arrival cancels the 30-second join timeout.
            if(sender.getUserId() == roomModel.getOwner().getUserId()) {
                rootView.removeCallbacks(joinTimeoutRunnable);
            }

        } else {
            if(!mapMode && !aiMode) {
                // In match mode the dialog is shown, but the code still falls through to the
                // member update. When the owner leaves a plain room, the activity finishes and
                // returns before any update.
                if(matchMode) {
                    BitmapUtil.runOnWorker(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtils.showSimpleDialog(PlayRoomActivity.this, "对方已离开，请重新匹配！",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        }
                    });

                } else if(sender.getUserId() == roomModel.getOwner().getUserId()) {

                    BitmapUtil.runOnWorker(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.showToast("房主已离开，房间已解散");
                            finish();
                        }
                    });
                    return;
                }
            }
            removeMember(sender);
            if(active) {
                // Only a leave flagged active removes the user from the voice set, which stops the
                // timer from trying to reconnect them.
                if(audioGameUserIds != null && sender != null) {
                    synchronized (audioGameUserIds) {
                        audioGameUserIds.remove(sender.getUserId());
                    }
                }
            }
        }
        long owner = roomModel.getOwner().getUserId();
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("headicon", sender.getHeadIcon());
        data.put("id", sender.getUserId());
        data.put("nickname", sender.getUserName());
        data.put("isHost", sender.getUserId() == owner);
        data.put("isMe", sender.getUserId() == selfUserId);
        object.put("data", data);
        // The page message carries type "enter" or "leave", the active flag, and the member's
        // avatar, id, name, host flag and self flag.
        object.put("type", joined ? "enter" : "leave");
        object.put("active", active);
        Logger.info("sloth web send " + object.toJSONString() + "  joinIn: " + joined);
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The JSON text is encoded a second time, so it arrives as a quoted, escaped
                // JavaScript string. The page gets a string it must parse, not an object.
                webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                        ".onUserInfosUpdate(" + JSON.toJSONString(object.toJSONString()) + ")", new ValueCallback() {


                    @Override
                    public void onReceiveValue(Object s) {
                        handleResult((String) s);
                    }

                    public void handleResult(String s) {

                    }
                });
            }
        });
        Logger.info("sloth-->Game onSomeoneInOut:" + joined + "  id:" + sender.getUserId());
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                // A leaving member's peer connection is dropped. Joins do nothing here, because
                // audio starts from reportPlayers.
                if (!joined) {
                    //退出了，断掉和他的连接
                    if (rtcManager != null) {
                        rtcManager.removePeerConnection(sender.getUserId());
                    }
                }
            }
        });
    }

    /**
     * 把一个元素加到成员列表中去
     *
     * @param member
     */
    private void addMember(RoomMemberModel member) {

        // An id already in the list leaves everything unchanged. A new member is appended to a
        // copied array, and its add time is recorded for the reconnect delay.
        RoomMemberModel[] models = roomModel.getMembers();
        boolean hasMember = false;
        for (RoomMemberModel m : models) {
            if (m.getUserId() == member.getUserId()) {
                hasMember = true;
                break;
            }
        }

        if (!hasMember) {
            lastConnectTimes.put(member.getUserId(), System.currentTimeMillis());
            RoomMemberModel[] functionList = new RoomMemberModel[models.length + 1];
            System.arraycopy(models, 0, functionList, 0, models.length);
            functionList[models.length] = member;
            roomModel.setMembers(functionList);
        }
    }


    @Override
    public void onRoomEnded() {
        // Reports the end to the signal client and resets every reconnect count.
        signalManager.onResult(13, roomId);
        clearReconnectCounts();
    }

    @Override
    public void onUserStatusChanged(int businessType, long userId) {
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onNoticeReceived(int businessType, String notice) {
        // Map and AI rooms ignore notices. For business type 13, the notice is a GameModel in
        // JSON: the title changes, the owner's current page gets onGameGone, and the new game URL
        // is loaded.
        if(!mapMode && !aiMode) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    if (businessType == 13) {
                        GameModel m = JSON.parseObject(notice, GameModel.class);
                        PlayRoomActivity.this.setTitle(m.getName());
                        if (roomModel.getOwner().getUserId() == selfUserId) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("javascript:window." + bridgeChannelName + ".onGameGone()", new ValueCallback() {


                                        @Override
                                        public void onReceiveValue(Object s) {
                                            handleResult((String) s);
                                        }

                                        public void handleResult(String s) {

                                        }
                                    });
                                }
                            });
                        }
                        String gameUrl;
                        if (matchMode) {
                            // Match mode appends its parameter with "&", so the game URL must
                            // already carry a query string.
                            gameUrl = UrlDomainManager.getInstance().rewriteUrl(m.getUrl() + "&from=pipei");
                        } else {
                            gameUrl = UrlDomainManager.getInstance().rewriteUrl(m.getUrl());
                        }
                        if (isWebUrl(gameUrl)) {
                            // pageUrl keeps the first page's URL, so error matching, cookies and
                            // geolocation checks stay tied to it after a switch.
                            webView.loadUrl(gameUrl);
                        }
                    }
                }
            });
        }
    }

    /**
     * 把收到的游戏数据转发给网页
     *
     * @param propertyType
     * @param businessType
     * @param clock
     * @param sender
     * @param property
     */
    @Override
    public void onMemberExtraUpdated(int propertyType, int businessType, long clock, RoomMemberModel sender, HashMap property) {
        // Only property type 10153 under business type 13 reaches the page; other types are
        // dropped.
        if (businessType == 13) {
            switch (propertyType) {
                case 10153:

                    JSONObject object = new JSONObject();
                    object.put("uid", sender.getUserId());
                    // Double quotes inside the data become '#', so {"a":1} reaches the page as
                    // {#a#:1}, and the page must map '#' back.
                    object.put("data", CommonUtils.toStringOrEmpty(property.get("data")).replace("\"", "#"));
                    Logger.info("web send " + object.toJSONString());
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("javascript:window." + bridgeChannelName + ".onGameDataReceived(" + JSON.toJSONString(object.toJSONString()) + ")", new ValueCallback() {


                                @Override
                                public void onReceiveValue(Object s) {
                                    handleResult((String) s);
                                }

                                public void handleResult(String s) {

                                }
                            });
                        }
                    });

                    break;
            }
        }
    }

    @Override
    public void onCountChanged(int businessType, int permission) {
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                // A permission value of 0 picks one toast; any other value picks the other.
                ToastUtils.showToastResId(permission == 0 ? R.string.o4 : R.string.ce);
            }
        });
    }

    @Override
    public void onGiftSent(int type, int businessType, int code, long id) {
    }

    @Override
    public void onGiftReceived(int businessType, RoomMemberModel sender, GiftDataModel gift) {

    }

    @Override
    public void onGiftPlayed(int businessType, int playTimes, RoomMemberModel receiver, GiftDataModel gift) {

    }

    @Override
    public void onSeatChanged(int code, int type, int businessType, long userId) {
    }

    @Override
    public void onRoomClosed(int businessType) {
    }

    /**
     * WebView calls these methods on its own background thread, not the main thread. That is why
     * WebView work is posted to webView before evaluateJavascript runs.
     */
    class PlayRoomJsBridge {

        // 外部 Activity 的引用，供广告回调使用
        final PlayRoomActivity activity = PlayRoomActivity.this;

        /**
         * Private, so instances come only from addJavascriptBridge.
         */
        private PlayRoomJsBridge() {
        }

        @JavascriptInterface
        public void buttonTrigger(String name) {
            // Known names: "exit" goes through onBackPressed and its confirm dialog, and "share"
            // and "change_game" open pickers that onActivityResult answers as requests 2 and 1.
            // The two switch names each flip a flag. Any other name does nothing, and a null name
            // throws.
            if (name.equals("exit")) {
                onBackPressed();
            } else if (name.equals("share")) {
                Intent intent = new Intent(PlayRoomActivity.this, ImFriChooseActivity.class);
                intent.putExtra("mode", 4);
                PlayRoomActivity.this.startActivityForResult(intent, 2);
            } else if (name.equals("change_game")) {

                Intent intent = new Intent(PlayRoomActivity.this, GameListActivity.class);
                startActivityForResult(intent, 1);
            } else if (name.equals("switch_mic")) {
                // The flag flips at once, while the RTC update and the page echo run later. The
                // echo format is "m-s", where m is 1 when the mic is disabled and s is 1 when the
                // speaker is on; mic off with speaker on gives '1-1'.
                micEnabled = !micEnabled;
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        rtcManager.setAudioMute(micEnabled);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                        ".onMicOrSpeakerChange('" + ((!micEnabled) ? 1 : 0) + "-" + (speakerEnabled ? 1 : 0) + "')", new ValueCallback() {


                                    @Override
                                    public void onReceiveValue(Object s) {
                                        handleResult((String) s);
                                    }

                                    public void handleResult(String s) {

                                    }
                                });
                            }
                        });
                    }
                });

            } else if (name.equals("switch_speaker")) {
                // Same flow and echo format as switch_mic, applied to remote audio.
                speakerEnabled = !speakerEnabled;
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        rtcManager.setRemoteAudioEnabled(speakerEnabled);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                        ".onMicOrSpeakerChange('" + ((!micEnabled) ? 1 : 0) + "-" + (speakerEnabled ? 1 : 0) + "')", new ValueCallback() {


                                    @Override
                                    public void onReceiveValue(Object s) {
                                        handleResult((String) s);
                                    }

                                    public void handleResult(String s) {

                                    }
                                });
                            }
                        });
                    }
                });
            }
        }

        @JavascriptInterface
        public void needAllUserInfos() {

            // Sends the full member list as type "all", with the same per-member fields as the
            // enter and leave messages.
            JSONObject object = new JSONObject();
            object.put("type", "all");
            JSONArray array = new JSONArray();
            long owner = roomModel.getOwner().getUserId();
            for (RoomMemberModel member : roomModel.getMembers()) {
                JSONObject data = new JSONObject();
                data.put("headicon", member.getHeadIcon());
                data.put("id", member.getUserId());
                data.put("nickname", member.getUserName());
                data.put("isHost", member.getUserId() == owner);
                data.put("isMe", member.getUserId() == selfUserId);
                array.add(data);
            }
            object.put("data", array);
            Logger.info("web send " + object.toJSONString());
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                            ".onUserInfosUpdate(" + JSON.toJSONString(object.toJSONString()) + ")", new ValueCallback() {


                        @Override
                        public void onReceiveValue(Object s) {
                            handleResult((String) s);
                        }

                        public void handleResult(String s) {

                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void needGeoLocation() {
            // The permission request is started from the WebView's thread, not the bridge thread.
            // Denial and location failure both send onGeoLocation(''), and a fix sends JSON text
            // with lng and lat.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        XXPermissions.with(PlayRoomActivity.this)
                                .permission("android.permission.ACCESS_COARSE_LOCATION")
                                .permission("android.permission.ACCESS_FINE_LOCATION")
                                .interceptor(new PermissionInterceptor(R.string.O4))
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                        webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                                ".onGeoLocation('')", new ValueCallback() {

                                            @Override
                                            public void onReceiveValue(Object s) {
                                                handleResult((String) s);
                                            }

                                            public void handleResult(String s) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onGranted(List<String> permissions, boolean allGranted) {
                                        // When only some permissions are granted, nothing is sent
                                        // back, and the page gets no answer.
                                        if (allGranted) {
                                            LocationHelper.getLocation(PlayRoomActivity.this, false, new LocationHelper.LocationCallback() {
                                                @Override
                                                public void onFailed() {
                                                    webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                                            ".onGeoLocation('')", new ValueCallback() {

                                                        @Override
                                                        public void onReceiveValue(Object s) {
                                                            handleResult((String) s);
                                                        }

                                                        public void handleResult(String s) {

                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onLocationChanged(Location location) {

                                                }

                                                @Override
                                                public void onLocationGot(Location location) {
                                                    double latitude = location.getLatitude();
                                                    double longitude = location.getLongitude();
                                                    JSONObject object = new JSONObject();
                                                    object.put("lng", longitude);
                                                    object.put("lat", latitude);
                                                    webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                                            ".onGeoLocation('" + object.toJSONString() + "')", new ValueCallback() {

                                                        @Override
                                                        public void onReceiveValue(Object s) {
                                                            handleResult((String) s);
                                                        }

                                                        public void handleResult(String s) {

                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void quitGame() {

        }

        @JavascriptInterface
        public void changeGame() {

        }

        @JavascriptInterface
        public void needMicAndSpeakerStatus() {

            // Answers with the same 'm-s' string that the switch buttons send.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                            ".onMicOrSpeakerChange('" + ((!micEnabled) ? 1 : 0) + "-" + (speakerEnabled ? 1 : 0) + "')", new ValueCallback() {

                        @Override
                        public void onReceiveValue(Object s) {
                            handleResult((String) s);
                        }

                        public void handleResult(String s) {

                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void newLoc(String jsonString) {
            // Every key of the page's JSON is added as a parameter next to room_id. A failure
            // shows the server's message as a toast.
            ApiRequest request = new ApiRequest("api/room/set_location");
            request.addParam("room_id", roomId);

            JSONObject object = JSON.parseObject(jsonString);
            for (String key : object.keySet()) {
                request.addParam(key, object.get(key));
            }
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int status, String msg) {
                    BitmapUtil.showToast(msg);
                }

                @Override
                public void requestFinished(ApiRequest request) {

                }
            }).sendRequest(1);
        }

        @JavascriptInterface
        public void delLoc(String jsonString) {
            // Same shape as newLoc, sent to the delete endpoint.
            ApiRequest request = new ApiRequest("api/room/del_location");
            request.addParam("room_id", roomId);

            JSONObject object = JSON.parseObject(jsonString);
            for (String key : object.keySet()) {
                request.addParam(key, object.get(key));
            }
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int status, String msg) {
                    BitmapUtil.showToast(msg);
                }

                @Override
                public void requestFinished(ApiRequest request) {

                }
            }).sendRequest(1);
        }

        @JavascriptInterface
        public void needLocList() {

            // Fetches only the first page of 52 entries. A failure is silent, and a list is
            // inserted as raw JSON text between single quotes in the call.
            HashMap params = new HashMap();
            params.put("room_id", roomId);
            params.put("page", 1);
            params.put("per_page", 52);
            ApiRequest request = new ApiRequest("api/room/location_list", params);
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int status, String msg) {

                }

                @Override
                public void requestFinished(ApiRequest request) {
                    if (request.getDataObject() != null) {
                        JSONArray list = request.getDataObject().getJSONArray("list");
                        if (list != null) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                                    ".onLocList('" + list.toJSONString() + "')", new ValueCallback() {

                                                @Override
                                                public void onReceiveValue(Object s) {
                                                    handleResult((String) s);
                                                }

                                                public void handleResult(String s) {

                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
            request.sendRequest(0);
        }

        @JavascriptInterface
        public void needActivityInfos() {
            // Only rooms opened with a wall_id and allowed by canReport(3) answer; otherwise the
            // page gets no reply. The reply carries the config's game time as "seconds".
            if (!CommonUtils.isEmptyText(getIntent().getStringExtra("wall_id"))) {
                final SaleStatusModel model = AppStateManager.getInstance().getConfig();
                if (AppStateManager.getInstance().canReport(3)) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject object = new JSONObject();
                            object.put("seconds", model.getGame_time());
                            webView.post(new Runnable() {

                                @Override
                                public void run() {
                                    webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                            ".onActivityInfosReceived('" + object.toJSONString() + "')", new ValueCallback() {


                                        @Override
                                        public void onReceiveValue(Object s) {
                                            handleResult((String) s);
                                        }

                                        public void handleResult(String s) {

                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void reportActivityOK() {
            // Only a successful report answers, with the result as "golds". A failure sends
            // nothing.
            AppStateManager.getInstance().report(3, new NetWorkManager.ResultCallback() {
                @Override
                public void onResult(boolean isOk, Object result) {
                    if (isOk) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject object = new JSONObject();
                                object.put("golds", result);
                                webView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                                ".onActivityGoldsReceived('" + object.toJSONString() + "')", new ValueCallback() {


                                            @Override
                                            public void onReceiveValue(Object s) {
                                                handleResult((String) s);
                                            }

                                            public void handleResult(String s) {

                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

        @JavascriptInterface
        public void sendHttp(String str) {
            // The page sends JSON with url, uid, method and data, and receives the answer at
            // window.http_callback_<uid>. On success that answer is the raw response re-encoded as
            // a string; on failure it is the text of a {status, message} object. Unparsable input
            // is dropped without any reply.
            try {
                Logger.info("sale web send http request" + str);
                JSONObject object = JSON.parseObject(str);
                String url = object.getString("url");
                String callbackId = object.getString("uid");
                String method = object.getString("method");
                JSONObject data = object.getJSONObject("data");

                // Only the exact lowercase "get" takes this branch. Any other method, "GET"
                // included, builds its parameters with addParam and sends with sendRequest(1).
                if ("get".equals(method)) {
                    HashMap params = new HashMap();
                    if (data != null && data.size() > 0) {
                        for (String key : data.keySet()) {
                            params.put(key, data.get(key));
                        }
                    }

                    ApiRequest request = new ApiRequest(url, params);
                    request.setCallback(new ApiRequest.RequestCallback2() {
                        @Override
                        public void requestFailed(ApiRequest request, int status, String msg) {

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject object = new JSONObject();
                                    object.put("status", status);
                                    object.put("message", msg);
                                    Logger.warn("sale web send http result " + object.toJSONString());
                                    webView.evaluateJavascript("javascript:window.http_callback_" + callbackId + "(" + JSON.toJSONString(object.toJSONString()) + ")", new ValueCallback() {


                                        @Override
                                        public void onReceiveValue(Object s) {
                                            handleResult((String) s);
                                        }

                                        public void handleResult(String s) {

                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void requestFinished(ApiRequest request) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.info("sale web send http result" + request.getRawResponse());
                                    webView.evaluateJavascript("javascript:window.http_callback_" + callbackId + "(" + JSON.toJSONString(request.getRawResponse()) + ")", new ValueCallback() {


                                        @Override
                                        public void onReceiveValue(Object s) {
                                            handleResult((String) s);
                                        }

                                        public void handleResult(String s) {

                                        }
                                    });
                                }
                            });
                        }
                    });
                    request.sendRequest(0);
                } else {
                    ApiRequest request = new ApiRequest(url);
                    if (data != null && data.size() > 0) {
                        for (String key : data.keySet()) {
                            request.addParam(key, data.get(key));
                        }
                    }

                    request.setCallback(new ApiRequest.RequestCallback2() {
                        @Override
                        public void requestFailed(ApiRequest request, int status, String msg) {

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject object = new JSONObject();
                                    object.put("status", status);
                                    object.put("message", msg);
                                    Logger.warn("sale web send http result " + object.toJSONString());
                                    webView.evaluateJavascript("javascript:window.http_callback_" + callbackId + "(" + JSON.toJSONString(object.toJSONString()) + ")", new ValueCallback() {


                                        @Override
                                        public void onReceiveValue(Object s) {
                                            handleResult((String) s);
                                        }

                                        public void handleResult(String s) {

                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void requestFinished(ApiRequest request) {

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.info("sale web send http result " + request.getRawResponse());
                                    webView.evaluateJavascript("javascript:window.http_callback_" + callbackId + "(" + JSON.toJSONString(request.getRawResponse()) + ")", new ValueCallback() {


                                        @Override
                                        public void onReceiveValue(Object s) {
                                            handleResult((String) s);
                                        }

                                        public void handleResult(String s) {

                                        }
                                    });
                                }
                            });
                        }
                    });

                    request.sendRequest(1);
                }

            } catch (Exception ex) {

            }
        }

        @JavascriptInterface
        public void reportGameRank(String json) {
            // fastjson's getIntValue and getLongValue return 0 for missing fields, so an absent
            // gid, user_id or score is reported as 0. No result is read back.
            JSONObject object = JSON.parseObject(json);
            ApiRequest request = new ApiRequest("api/synch/report_score");
            request.addParam("gid", object.getIntValue("gid"));
            request.addParam("user_id", object.getLongValue("user_id"));
            request.addParam("score", object.getIntValue("score"));
            request.sendRequest(1);
        }

        @JavascriptInterface
        public void fetchGameRank(int gid) {

            // The page gets onGameRank with '' on failure, or with the raw data between single
            // quotes on success.
            HashMap params = new HashMap();
            params.put("gid", gid);
            ApiRequest request = new ApiRequest("api/synch/game_rank", params);
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int status, String msg) {

                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                            ".onGameRank('')", new ValueCallback() {


                                        @Override
                                        public void onReceiveValue(Object s) {
                                            handleResult((String) s);
                                        }

                                        public void handleResult(String s) {

                                        }
                                    });
                                }
                            });
                        }
                    });
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    Logger.info("fetchGameRank " + request.getData());
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("javascript:window." + bridgeChannelName +
                                            ".onGameRank('" + request.getData() + "')", new ValueCallback() {


                                        @Override
                                        public void onReceiveValue(Object s) {
                                            handleResult((String) s);
                                        }

                                        public void handleResult(String s) {

                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
            request.execute();
        }

        @JavascriptInterface
        public void reportGameData(String data) {
            // The page's string is sent unchanged under "data" as message type 10151 to the room.
            Logger.info("sloth-->GameJsObject reportGameData " + data);
            HashMap hashMap = new HashMap();
            hashMap.put("data", data);
            signalManager.sendMessage(10151, 13, roomId, 0, hashMap);
        }


        @JavascriptInterface
        public void reportPlayers(String players) {
            Logger.info("sloth-->GameJsObject reportPlayers " + players);
            JSONArray array = JSON.parseArray(players);
            // Arrays that are null, empty or hold a single player are ignored, as are exact
            // repeats of the last list.
            if (array == null || array.size() == 0 || array.size() == 1) {
                return;
            }
            if (players.equals(lastPlayersJson)) {
                return;
            }
            lastPlayersJson = players;

            ArrayList<Long> puids = new ArrayList<>();
            for (int i = 0; i < (array.size()); i++) {
                // Unparsable entries become 0, which the reconnect check later skips.
                long tuid = CommonUtils.parseLongObjectOr(array.get(i), 0L);
                puids.add(tuid);
            }

            //按ID从小到大排序
            Collections.sort(puids, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareIds((Long) o1, (Long) o2);
                }

                public int compareIds(Long id1, Long id2) {
                    if (id1.equals(id2)) {
                        return 0;
                    }

                    if (id1.longValue() > id2.longValue()) {
                        return 1;
                    }

                    return -1;
                }
            });

            //记录参与语音的用户
            boolean hasSelf = puids.contains(selfUserId);
            // Nothing is recorded unless this user is one of the players. Example: with self 20
            // and players [30, 10, 20], the sorted list is [10, 20, 30]. Users 10 and 30 join the
            // voice set, only 30 gets a request, and 10 is left to send its request to this side.
            if (rtcManager != null && hasSelf) {
                for (long puid : puids) {
                    if (audioGameUserIds != null && puid != selfUserId) {
                        synchronized (audioGameUserIds) {
                            audioGameUserIds.put(puid, true);
                        }
                    }

                    //主动连接ID比自己大且尚未连接的用户
                    if (puid > selfUserId && !rtcManager.containsPeer(puid)) {
                        sendAudioRequest(puid);
                    }
                }
            }
        }

        @JavascriptInterface
        public void playGameVideo() {
            // The ad result returns through GameVideoCallback, which hands '1' or '0' to the
            // page's onGameVideo.
            AnalyticsUtils.trackEvent("game_ad_agree");
            RewardAdManager.showRewardVideo(PlayRoomActivity.this, new GameVideoCallback(this));
        }

        @JavascriptInterface
        public void saveBase64(String imageData) {
            // Expects exactly one comma, as in a data URL, and decodes the part after it. A string
            // with no comma, or with two commas, is rejected with the failure toast.
            String[] strings = imageData.split(",");
            if (strings.length == 2) {
                Bitmap bitmap = BitmapUtils.decodeBase64(strings[1]);
                if (bitmap != null) {
                    try {
                        // The image is stored as a JPEG at quality 100 under a path from
                        // NetWorkManager.getFilePath("jpg"), then offered to MediaStore and the
                        // media scanner.
                        File imageFile = new File(NetWorkManager.getFilePath("jpg"));
                        if (!imageFile.getParentFile().exists()) {
                            imageFile.getParentFile().mkdirs();
                        }
                        imageFile.createNewFile();
                        // The write and the MediaStore insert each catch and log their own errors.
                        // The outer catch handles the rest, such as creating the directory or the
                        // file.
                        try {
                            FileOutputStream out = new FileOutputStream(imageFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            MediaStore.Images.Media.insertImage(PlayRoomActivity.this.getContentResolver(),
                                    imageFile.getAbsolutePath(), String.valueOf(System.currentTimeMillis()), null);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        MediaScannerConnection.scanFile(SlothChat.getInstance().getAppContext(),
                                new String[]{imageFile.getAbsolutePath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        PlayRoomActivity.this.sendBroadcast(new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                    }
                                });
                        BitmapUtil.showToastResIdWithDuration(R.string.mg, Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        BitmapUtil.showToastResIdWithDuration(R.string.lg, Toast.LENGTH_SHORT);
                    }
                } else {
                    BitmapUtil.showToastResId(R.string.lg);
                }
            } else {
                BitmapUtil.showToastResId(R.string.lg);
            }
        }

        @JavascriptInterface
        public void notifyAiRoom() {
            // aiUserId is above 0 only in AI mode with an "ai_uid" extra.
            if(aiUserId > 0) {
                ImUtils.sendAiRoomMessage(PlayRoomActivity.this, aiUserId, roomId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one member, the user confirms before leaving. A missing room or member
        // list finishes the activity at once.
        if (roomModel != null && roomModel.getMembers() != null && roomModel.getMembers().length > 1) {
            DialogUtils.showSimpleDialog(this, "确定退出？", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private class PlayRoomChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Only the room's own page (pageUrl's host) gets the location.
            String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
            // The host comparison is case-insensitive. Passing false for retain makes each request
            // ask again. pageUrl is not changed by game switches in onNoticeReceived.
            callback.invoke(origin, host != null && host.equalsIgnoreCase(Uri.parse(origin).getHost()), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    private void enableThirdPartyCookies(CookieManager c, WebView w) {
        c.setAcceptThirdPartyCookies(w, true);
    }

    private class PlayRoomWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Only failures of the room's own page are handled: the failing URL must equal pageUrl
            // directly or after normalizeUrl. Failures of other pages or of resources leave the
            // WebView as it is.
            if (CommonUtils.isNotEmptyText(pageUrl) && CommonUtils.isNotEmptyText(failingUrl)) {
                failingUrl = StringUtils.trimIdeographicSpaces(failingUrl);
                // The trimmed pageUrl is written back, so later comparisons and the geolocation
                // check see the trimmed form.
                pageUrl = StringUtils.trimIdeographicSpaces(pageUrl);
                if (failingUrl.startsWith("http")) {
                    if (pageUrl.equals(failingUrl)
                            || StringUtils.normalizeUrl(pageUrl).equals(
                            StringUtils.normalizeUrl(failingUrl))) {
                        try {
                            view.stopLoading();
                            view.clearHistory();
                            // clearCache(false) clears the in-memory cache but keeps disk files.
                            // The bundled not-found HTML then replaces the page.
                            view.clearCache(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        view.loadData(AppConfig.notFoundHtml, "text/html", "UTF-8");
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the navigation, so only http: and https: links open. The test
            // is case-sensitive, so "HTTPS:" is blocked.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            // Cancelling means a page with a certificate error does not load.
            handler.cancel();
        }

    }

    private void syncWebCookies() {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookies are set per WebView instance, so webView must exist before this
            // runs.
            if (DeviceInfo.sdkInt >= 21) {
                enableThirdPartyCookies(cookieManager, webView);
            }
            // Existing cookies are removed before the session cookie is set, so the new cookie is
            // not wiped. The new cookie is tied to AppConfig.apiHost with path "/".
            cookieManager.removeAllCookie();
            cookieManager.setCookie(pageUrl, NetWorkManager.getCookie() + ";domain="
                    + AppConfig.apiHost + ";path=/");
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs at the start of onCreate, well before loadGamePage touches the WebView, because the
        // suffix can only be set before WebView is first used in the process.
        setWebViewDataSuffix();
        AppRTCAudioManager.getInstance().setSpeakerPhoneOn(true);
        rootView = findViewById(R.id.ql);
        matchMode = getIntent().getBooleanExtra("match", false);
        mapMode = getIntent().getBooleanExtra("map", false);
        // Mode flags default to false. They change which page loads and how leaves and notices are
        // handled.
        aiMode = getIntent().getBooleanExtra("ai_mode", false);
        if(aiMode) {
            aiUserId = getIntent().getLongExtra("ai_uid", 0L);
            hasAiUser = true;
        }

        // Built here but armed only in onJoinInOut.
        joinTimeoutRunnable = new Runnable() {

            @Override
            public void run() {
                DialogUtils.showMessageWithTitleDialog(PlayRoomActivity.this, "系统提示", "房主未能及时回应，去别的房间看看吧！", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        };

        // The room id is read before initRtcManager, which passes it to MultiCallManager.
        roomId = getIntent().getLongExtra("room_id", 0);
        signalManager = new PlayRoomSignalClient(this);
        signalManager.connect();
        initRtcManager();
        // The 10-second checks start right away. Peer checks find nothing to do until
        // reportPlayers records players.
        startReconnectTimer();

        if(hasAiUser) {
            try {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyVoiceCallService.startCallService(this);
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: stop the checks, drop the timeout, close peer audio, leave the room,
        // destroy the WebView, then stop the service. Errors from disconnect and leaveRoom are
        // swallowed so the later steps still run.
        cancelReconnectTimer();
        if (rootView != null) {
            rootView.removeCallbacks(joinTimeoutRunnable);
        }

        try {
            if (rtcManager != null) {
                rtcManager.disconnect();
                rtcManager = null;
            }
        } catch (Exception e) {

        }
        try {
            if (signalManager != null) {
                signalManager.leaveRoom(businessType, selfUserId, roomId);
            }
        } catch (Exception e) {

        }

        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyVoiceCallService.stopCallService(this);
        super.onDestroy();
    }

    @Override
    public void onPeerStatus(long peerId, boolean connected) {
        // The stored peer tag identifies which connection an event belongs to; it is null when the
        // peer is unknown.
        MultiCallManager.PeerInfo info = rtcManager == null ? null : rtcManager.getPeerInfo(peerId);
        onUserConnectionStatus(peerId, connected, info == null ? null : info.peerTag);
    }

    @Override
    public void onPeerDisconnected(long peerId, boolean closed, String reason) {
        // Every disconnect is reported as not connected, whatever the closed flag and reason say.
        MultiCallManager.PeerInfo info = rtcManager == null ? null : rtcManager.getPeerInfo(peerId);
        onUserConnectionStatus(peerId, false, info == null ? null : info.peerTag);
    }

    public void onUserConnectionStatus(long userId, boolean connect, String connectionUUID) {
        Logger.info("sloth-->Game onUserConnectionStatus userId:" + userId + " connect:" + connect + " connectionUUID: " + connectionUUID);
        // A disconnect for a tag other than the stored one is stale and ignored. Example: user 42
        // connects with tag A, reconnects with tag B, and then a late disconnect for A arrives;
        // the stored B differs, so the live link stays. A stored tag that matches, is null or is
        // missing lets the disconnect through.
        if (!connect) {

            try {
                //不是最新的connectionUUID，那么就不处理
                if (connectionUuids != null && connectionUuids.containsKey(userId)) {
                    String currentClientID = (String) connectionUuids.get(userId);
                    if (currentClientID != null && !currentClientID.equals(connectionUUID)) {
                        Logger.info("sloth-->Game onUserConnectionStatus userId:" + userId + " 需要释放的连接已经过期了" + "currentClientID :" + currentClientID + " connectionUUID: " + connectionUUID);
                        return;
                    }else{
                        if(connectionUuids != null ) {
                            connectionUuids.remove(userId);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //收到用户断开的消息后，立即关闭与该用户的连接
            audioStatusByUser.put(userId, connect);
            BitmapUtil.runOnWorker(() -> {
                //断掉和该用户的音频连接
                if (rtcManager != null) {
                    rtcManager.removePeerConnection(userId);
                }
            });
        } else {
            // A connect records the new tag, marks the link up and resets the attempt count. It
            // also reapplies the mic and speaker flags, which may have changed while no peer was
            // connected.
            connectionUuids.put(userId, connectionUUID);
            audioStatusByUser.put(userId, connect);
            clearReconnectInfo(userId);
            if (rtcManager != null) {
                rtcManager.setAudioMute(micEnabled);
                rtcManager.setRemoteAudioEnabled(speakerEnabled);
            }

        }
    }

    @Override
    public void onVideoCallReceived(int businessType, RoomMemberModel sender, MsgVideoCall message) {
        if (sender == null || message == null) {
            return;
        }

        if(!voiceEnabled) {
            Logger.warn("sloth-->Game  收到rtc信令，但用户关闭语音。 userId:" + sender.getUserId());
            return;
        }
        // Dispatches on signal type, and unknown types are ignored. OFFER and ANSWER descriptions
        // are applied under the message's sender id.
        switch (message.getSignal_type()) {
            case MessageType.SIGNAL_TYPE_OFFER:
                SessionDescription offer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), message.getContent());
                Logger.info("sloth-->Game on OFFER userId:" + sender.getUserId());
                rtcManager.setRemoteDescription(message.getSender_id(), offer);
                break;

            case MessageType.SIGNAL_TYPE_CANDIDATE:
                JSONObject jsonObj = JSON.parseObject(message.getContent());
                if (jsonObj != null && jsonObj.containsKey("sdp") && jsonObj.containsKey("sdpMid") && jsonObj.containsKey("sdpMLineIndex")) {
                    IceCandidate remoteIceCandidate = new IceCandidate(jsonObj.getString("sdpMid"), jsonObj.getIntValue("sdpMLineIndex"), jsonObj.getString("sdp"));
                    Logger.info("sloth-->Game on CANDIDATE userId:" + sender.getUserId());
                    rtcManager.addRemoteIceCandidate(message.getSender_id(), remoteIceCandidate);
                }
                break;

            case MessageType.SIGNAL_TYPE_START_REQUEST:
                Logger.info("sloth-->Game on REQUEST userId:" + sender.getUserId());
                // voiceEnabled is true at this point, since the false case returned above, so the
                // response always agrees. The response uuid and the requester's relay settings are
                // then stored for that user.
                String uuid = sendAudioResponse(sender.getUserId(), voiceEnabled, message.getFrelay(), message.getRelay());
                if (rtcManager != null) {
                    Logger.info("sloth-->Game on REQUEST userId:" + sender.getUserId() + " frelay: " + message.getFrelay() + " relay: " + message.getRelay());
                    rtcManager.putPeerInfo(sender.getUserId(), message.getFrelay(), message.getRelay(), uuid);
                }
                break;

            case MessageType.SIGNAL_TYPE_ENDCALL:
                // The link is marked down at once, so the reconnect check no longer skips this
                // user as connected.
                audioStatusByUser.put(sender.getUserId(), false);
                BitmapUtil.runOnWorker(() -> {
                    if (rtcManager != null) {
                        rtcManager.removePeerConnection(sender.getUserId());
                    }
                });
                break;

            case MessageType.SIGNAL_TYPE_ANSWER:
                SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), message.getContent());
                Logger.info("sloth-->Game on ANSWER userId:" + sender.getUserId());
                rtcManager.setRemoteDescription(message.getSender_id(), answer);
                break;

            case MessageType.SIGNAL_TYPE_START_RESPONSE:
                Logger.info("sloth-->Game on RESPONSE userId:" + sender.getUserId() + " frelay: " +  message.getFrelay() + " relay: " +  message.getRelay());
                // Only an agreeing response opens a peer connection; a refusal is ignored.
                if (message.getIs_agree() == 1l) {
                    // Only the first agreed response in this activity's lifetime waits 500 ms
                    // before addPeerConnection. Later ones go straight to runOnWorker.
                    if (this.firstAnswerPending) {
                        this.firstAnswerPending = false;
                        if ((firstAnswerTime <= 0) || ((System.currentTimeMillis() - this.firstAnswerTime) < 500)) {
                            this.firstAnswerTime = System.currentTimeMillis();
                        }
                        BitmapUtil.postToMainDelayed(() -> rtcManager.addPeerConnection(sender.getUserId(), true, micEnabled, message.getFrelay(), message.getRelay(), message.getUuid()), 500);
                    } else {
                        BitmapUtil.runOnWorker(() -> rtcManager.addPeerConnection(sender.getUserId(), true, micEnabled, message.getFrelay(), message.getRelay(), message.getUuid()));
                    }
                }
                break;
        }
    }

    @Override
    public void onPeerError(long userId) {
        Logger.info("sloth-->Game onUserConnectionError userId:" + userId);
    }

    @Override
    public void onFactoryCreateError() {
        // Shows the toast at most once every 6 s while tracking every error. Example: errors at 0,
        // 3 and 7 s give toasts at 0 and 7 s. factoryErrorTime starts at 0, so the first error
        // always shows a toast.
        if(System.currentTimeMillis() - factoryErrorTime > 6 * 1000) {
            BitmapUtil.showToastResId(R.string.vo);
            factoryErrorTime = System.currentTimeMillis();
        }
        AnalyticsUtils.trackEvent("multi_audio_factory_error");
    }

    long factoryErrorTime;
    @Override
    public void onVideoCaptureError() {
        // Same 6-second throttle as the factory error, using its own timestamp.
        if(System.currentTimeMillis() - audioVideoErrorTime > 6 * 1000) {
            BitmapUtil.showToastResId(R.string.wo);
            audioVideoErrorTime = System.currentTimeMillis();
        }
        AnalyticsUtils.trackEvent("multi_audio_video_error");
    }
    long audioVideoErrorTime;
    @Override
    public void onAudioTrackError() {
        if(System.currentTimeMillis() - audioErrorTime > 6 * 1000) {
            BitmapUtil.showToastResId(R.string.uo);
            audioErrorTime = System.currentTimeMillis();
        }
        AnalyticsUtils.trackEvent("multi_audio_audio_error");
    }
    /**
     * audioErrorTime is shared by the track and record errors, so a toast from either one silences
     * both for 6 s.
     */
    long audioErrorTime;
    @Override
    public void onAudioRecordError() {
        if(System.currentTimeMillis() - audioErrorTime > 6 * 1000) {
            BitmapUtil.showToastResId(R.string.uo);
            audioErrorTime = System.currentTimeMillis();
        }
        AnalyticsUtils.trackEvent("multi_audio_record_error");
    }
}
