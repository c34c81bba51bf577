/*
 * Bridges native app state to Flutter screens through one lazily created FlutterManager. Each
 * Flutter view name given to register gets two message channels on its messenger: a base channel
 * using the standard codec for login, logout and generic messages, and a chat channel using the
 * JSON codec for conversation lists. Broadcast methods loop over every registered channel of one
 * kind, so a view hears nothing until register and stops hearing after unRegister. The two update
 * methods read conversations from ManagerConversation, sort them with pinned ones first and then
 * newest first, and convert them to FlutterConversationModel. They then send JSON strings tagged
 * with a numeric type on every chat channel from a task handed to BitmapUtil.runOnWorker.
 */
package com.fenvirel.flutter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.Troop;
import com.fenvirel.web.NetWorkManager;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.TimeFormat;

/**
 * Reach it only through getManager; the private constructor keeps one shared set of channel maps
 * and one engine group for the whole process.
 */
public class FlutterManager {

    /**
     * Engine stored and read by callers through the setter and getter; getNewFlutterEngine does
     * not write it, because its result goes into a local variable of the same name.
     */
    private FlutterEngine flutterEngine;

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Created once in the constructor, so every engine from getNewFlutterEngine belongs to this
     * single FlutterEngineGroup and shares its resources with the others.
     */
    private FlutterEngineGroup engines;

    /**
     * Builds a Dart entrypoint from the loader's app bundle path and the given Dart function name,
     * then creates and starts a new engine in the group. The engine is built with the application
     * instance rather than the passed context, and the caller owns the returned engine.
     */
    public FlutterEngine getNewFlutterEngine(Context context, String entrypoint) {
        DartExecutor.DartEntrypoint dartEntrypoint = new DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                entrypoint);
        FlutterEngine flutterEngine = engines.createAndRunEngine(VideoHomeApplication.getInstance(), dartEntrypoint);
        return flutterEngine;
    }

    /**
     * Keyed by the flutterName given to register; registering the same name again replaces the
     * previous channel in both maps.
     */
    private Map<String, BasicMessageChannel> channelBases = new HashMap<>();
    /**
     * Same keys as channelBases; only the conversation update methods send on these JSON-codec
     * channels.
     */
    private Map<String, BasicMessageChannel> channelChats = new HashMap<>();

    /**
     * Created on the first getManager call and never reset.
     */
    private static FlutterManager manager;
    /**
     * The string values below are the message keys that pass between native code and Dart, so a
     * value must match the Dart side exactly. Renaming a field is harmless, but changing its
     * string breaks that message.
     */
    public static final String onLogin = "onLogin";
    public static final String sendStringToPHONE = "sendStringToPHONE";
    public static final String backToNative = "backToNative";
    public static final String sendStringToWX = "sendStringToWX";
    public static final String isLogin = "isLogin";
    public static final String needLogin = "needLogin";
    public static final String getUserBaseInfo = "getUserBaseInfo";
    public static final String openH5 = "openH5";
    public static final String encodeStr = "encode";
    public static final String decodeStr = "decode";
    public static final String onLanguage = "onLanguage";
    public static final String onOversea = "onOversea";
    public static final String onUserInfoChange = "onUserInfoChange";
    public static final String getFullAdStatus = "getFullAdStatus";
    public static final String getRewardVideoAdStatus = "getRewardVideoAdStatus";
    public static final String getLanguage = "getLanguage";
    public static final String getOversea = "getOversea";
    public static final String getThemeMode = "getThemeMode";
    public static final String onThemeMode = "onThemeMode";
    public static final String showQrCode = "showQrCode";
    public static final String newCompleteTaskPage = "newCompleteTaskPage";
    // 设置页
    public static final String pageSetting = "settingPage";
    public static final String onShareRouteFromH5 = "onShareRouteFromH5";
    public static final String onChatMsgReceived = "onChatMsgReceived";
    public static final String openFloatS = "openFloatS";
    public static final String pageCompete = "competePage";
    public static final String pageWallet = "walletPage";
    public static final String pageNewContent = "newContentPage";
    public static final String pageNewTP = "newTongpingPage";
    public static final String pageNewYST = "newTongpingYingshiPage";
    public static final String pageNewYXB = "newTongpingYouxiPage";
    public static final String onScan = "onScan";
    public static final String pageSettingEditing = "pageSettingEditing";
    public static final String onPushWall = "onPushWall";
    public static final String onDownWall = "onDownWall";
    public static final String logEvent = "logEvent";
    public static final String onSearchClick = "onSearchClick";
    public static final String onContactsClick = "onContactsClick";
    public static final String onPublishContent = "onPublishContent";
    public static final String onAddMessage = "onAddMessage";
    public static final String onAddContact = "onAddContact";
    public static final String onSoftInputChange = "onSoftInputChange";
    public static final String getNetworkStatus = "getNetworkStatus";
    public static final String onNetworkChange = "onNetworkChange";
    public static final String getLocalization = "getLocalization";
    public static final String notifyRewardVideoAd = "notifyRewardVideoAd";
    public static final String openRewardVideoAd = "openRewardVideoAd";
    public static final String openFullScreenAd = "openFullScreenAd";
    public static final String onRewardSuccess = "onRewardSuccess";
    public static final String chargeForVip = "chargeForVip";
    public static final String chargeResult = "chargeResult";
    public static final String onOneFriendChosen = "onOneFriendChosen";
    public static final String getChannel = "getChannel";
    public static final String getAccessNet = "getAccessNet";
    public static final String onAccessNet = "onAccessNet";
    public static final String getEntryInitDataForContent = "getEntryInitDataForContent";
    public static final String getEntryInitDataForHost = "getEntryInitDataForHost";
    public static final String getFriendGroups = "getFriendGroups";
    public static final String getFriendIds = "getFriendIds";
    public static final String chooseOneFriend = "chooseOneFriend";
    public static final String cleanMatchMessageDots = "cleanMatchMessageDots";
    public static final String cleanMatchConvs = "cleanMatchConvs";
    public static final String openNickNameSetting = "openNickNameSetting";
    public static final String openVoiceSetting = "openVoiceSetting";
    public static final String openAvatarSetting = "openAvatarSetting";
    public static final String openTagsSetting = "openTagsSetting";
    public static final String destroyChatOrder = "destroyChatOrder";
    public static final String buyVipByPayMoney = "buyVipByPayMoney";
    public static final String buySynchVipByPayMoney = "buySynchVipByPayMoney";
    public static final String buySynchVipResult = "buySynchVipResult";
    public static final String buyVipResult = "buyVipResult";
    public static final String getWsStatus = "getWsStatus";
    public static final String onWsStatus = "onWsStatus";
    public static final String openOrderDetail = "openOrderDetail";
    public static final String requestSynchRecall = "requestSynchRecall";
    public static final String getChargeRecord = "getChargeRecord";
    public static final String reportAnchorInfo = "reportAnchorInfo";
    public static final String reportChatOrder = "reportChatOrder";
    public static final String reportLoveZirInfo = "reportLoveZirInfo";
    public static final String onLogout = "onLogout";
    public static final String isFriend = "isFriend";
    public static final String onUnfinishedSync = "onUnfinishedSync";
    public static final String OpenExtendNear = "openExtendNear";
    public static final String callTimeRule = "callTimeRule";
    public static final String callFreeTimeRule = "callFreeTimeRule";
    public static final String callSynchRule = "callSynchRule";
    public static final String getEntryInitDataForOrder = "getEntryInitDataForOrder";
    public static final String getCookie = "getCookie";
    public static final String getPrivacy = "getPrivacy";
    public static final String onCreateConversation = "onCreateConversation";
    public static final String onCreateRoomConversation = "onCreateRoomConversation";
    //onConversationLongClick 事件类型：0联系人会话，1群会话，2陌生人会话
    public static final String onConversationLongClick = "onConversationLongClick_0";
    public static final String onRoomConversationLongClick = "onConversationLongClick_1";
    public static final String onStrangerConversationLongClick = "onConversationLongClick_2";
    public static final String openConversation = "openConversation";
    public static final String openRoomConversation = "openRoomConversation";
    public static final String requestConversationUpdate = "requestConversationUpdate";
    public static final String requestAddMsgUpdate = "requestAddMsgUpdate";
    public static final String openIdcardSetting = "openIdcardSetting";
    public static final String openDescSetting = "openDescSetting";
    public static final String onBuyVipAlert = "onBuyVipAlert";
    public static final String onOrderResult = "onOrderResult";
    public static final String openFloatShareCode = "openFloatShareCode";
    public static final String requestOrderStart = "requestOrderStart";
    public static final String openAudioCall = "openAudioCall";
    public static final String joinVipSuccess = "joinVipSuccess";
    public static final String requestScreenShare = "requestScreenShare";

    /**
     * The field name differs from its value: the Dart side sees the key "pop".
     */
    public static final String onBackPress = "pop";

    public static final String loverMovie = "loverMovie";
    public static final String loverYinyue = "loverYinyue";
    public static final String loverYouxi = "loverYouxi";
    public static final String loverMap = "loverMap";
    public static final String loverSynch = "loverSynch";
    public static final String matchRequestMatch = "matchRequestMatch";
    public static final String matchCancelMatch = "matchCancelMatch";
    public static final String matchOnResultSuccess = "matchOnResultSuccess";
    public static final String matchGameResult = "matchGameResult";
    public static final String matchSynchResult = "matchSynchResult";
    public static final String loverCollectStart = "loverCollectStart";
    public static final String loverCollectUpdate = "loverCollectUpdate";
    public static final String loverCollectStop = "loverCollectStop";
    public static final String audioRecordStart = "audioRecordStart";
    public static final String audioRecordStatus = "audioRecordStatus";
    public static final String audioRecordStop = "audioRecordStop";
    public static final String openFullScreenSVGA = "openFullScreenSVGA";
    public static final String requestCinema = "requestCinema";
    /**
     * As with onBackPress, these three send the shorter string values shown, not their field
     * names.
     */
    public static final String requestShare = "shareContent";
    public static final String requestReward = "gift";
    public static final String requestAddFriend = "addFriend";
    public static final String toolBoxPage = "toolBoxPage";


    /**
     * Needs VideoHomeApplication.getInstance() to return the application, so getManager must not
     * run before the application object exists.
     */
    private FlutterManager() {
        engines = new FlutterEngineGroup(VideoHomeApplication.getInstance());
    }

    public void setFlutterEngine(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    /**
     * synchronized so that two threads making the first call cannot build two managers and two
     * engine groups.
     */
    public static synchronized FlutterManager getManager() {
        if (manager == null) {
            manager = new FlutterManager();
        }
        return manager;
    }

    /**
     * Broadcasts one map to every base channel: the key, a cookie string made as host + "#" +
     * cookie (host H and cookie C give "H#C"), and the caller's user JSON passed through as a raw
     * string. fastjson's JSONObject is a Map, so the standard codec sends it to Dart as a map.
     * Views registered after this call get nothing, and an exception from one send skips the
     * channels still left in the loop.
     */
    public void onLogin(String json) {
        JSONObject options = new JSONObject();
        options.put("key", onLogin);
        options.put("cookie", AppConfig.apiHost + "#" + NetWorkManager.getCookie());
        options.put("user", json);
        try {
            for (BasicMessageChannel channelBase : channelBases.values()) {
                channelBase.send(options);
                Logger.info("sloth FlutterManager onLogin  host:" + AppConfig.apiHost);
                Logger.info("FlutterManager " + onLogin + "  time:" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onLogin, sends the bare string "onLogout" with no wrapping map, so Dart has to tell
     * the two apart by message type.
     */
    public void onLogout() {
        try {
            for (BasicMessageChannel channelBase : channelBases.values()) {
                channelBase.send(onLogout);
                Logger.info("FlutterManager " + onLogout + "  time:" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Channel names come from the application's constants, so every view uses the same two names
     * on its own messenger. The base channel uses StandardMessageCodec (maps, strings, numbers)
     * and the chat channel uses JSONMessageCodec. Call this once a view's messenger exists and
     * before anything is broadcast to it.
     */
    public void register(BinaryMessenger binaryMessenger, String flutterName) {
        BasicMessageChannel<Object> basicMessageChannelBase =
                new BasicMessageChannel<>(binaryMessenger, VideoHomeApplication.flutterBaseChannel, StandardMessageCodec.INSTANCE);
        BasicMessageChannel<Object> basicMessageChannelChat =
                new BasicMessageChannel<>(binaryMessenger, VideoHomeApplication.flutterChatChannel, JSONMessageCodec.INSTANCE);
        // A repeated name overwrites the old entries without clearing their handlers; unRegister
        // only clears the channels it removes.
        channelBases.put(flutterName, basicMessageChannelBase);
        channelChats.put(flutterName, basicMessageChannelChat);
    }

    /**
     * Sends run from the task passed to BitmapUtil.runOnWorker, so this returns before anything is
     * sent. The same callback is passed to each base channel, so it can receive one reply per
     * registered view.
     */
    public void sendMsg(Object obj, BasicMessageChannel.Reply<Object> callback) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    for (BasicMessageChannel value : channelBases.values()) {
                        value.send(obj, callback);
                        // Serialises obj with fastjson on every loop pass just for the log, which
                        // costs extra when many views are registered.
                        Logger.info("FlutterManager sendMsg " + JSON.toJSONString(obj));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes the name from both maps and clears each channel's message handler; an unknown name
     * leaves both maps unchanged. Exceptions are caught per channel, so a failure on the base
     * channel still lets the chat channel be cleared.
     */
    public void unRegister(String flutterName) {
        BasicMessageChannel channelBase = channelBases.remove(flutterName);
        if (channelBase != null) {
            try {
                channelBase.setMessageHandler(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BasicMessageChannel channelChat = channelChats.remove(flutterName);
        if (channelChat != null) {
            try {
                channelChat.setMessageHandler(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends up to two lists per chat channel: type 0 for ordinary conversations and type 2 for
     * those with msgType 1. Conversations with msgType 3 go in neither list. Sorting, name and
     * avatar lookups and model building all happen on the calling thread; only JSON encoding and
     * sending go to the worker task.
     */
    public void updateConversations() {
        List<Conversation> data = ManagerConversation.getInstance().getAllConversations();
        if (CommonUtils.isEmptyCollection(data)) {
            // When there is no data only {"type":0} with no list is sent, so Dart must treat a
            // missing list as empty. No type 2 message is sent in this case.
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    Logger.info("FlutterManager updateConversations 清空");
                    JSONObject options0 = new JSONObject();
                    options0.put("type", 0);
                    try {
                        for (BasicMessageChannel channelChat : channelChats.values()) {
                            channelChat.send(options0.toJSONString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        // Orders pinned conversations (isTop == 1) first, and inside each group sorts by
        // conversationTime, newest first. For example, a pinned chat from yesterday comes before
        // an unpinned one from today, and two unpinned chats at 100 and 200 sort as 200 then 100.
        Collections.sort(data, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation o1, Conversation o2) {
                // Any isTop value other than 1 counts as unpinned, so values 0 and 2 are ordered
                // only by time.
                if (o1.getIsTop() != 1 && o2.getIsTop() != 1) {
                    return -o1.getConversationTime().compareTo(o2.getConversationTime());
                }
                if (o1.getIsTop() == o2.getIsTop()) {
                    return -o1.getConversationTime().compareTo(o2.getConversationTime());
                }
                if (o1.getIsTop() == 1) {
                    return -1;
                }
                return 1;
            }
        });
        //type 0 会话列表
        List<FlutterConversationModel> list = new ArrayList<>();
        //type 2 msgType 为 1 的会话列表
        List<FlutterConversationModel> list2 = new ArrayList<>();
        // Builds one model per conversation; the loop below decides which list it joins.
        for (Conversation conversation : data) {
            FlutterConversationModel model = new FlutterConversationModel();
            // anchor_type is copied from reserve2 only here; updateRoomConversations never sets
            // it.
            model.setAnchor_type(conversation.getReserve2());
            model.setId(conversation.getConversationId());
            // isTroop 0 takes the person branch; any other value takes the group branch that looks
            // in ManagerContact.troops.
            if (conversation.getIsTroop() == 0) {
                // Only msgType 0 conversations with an id look up contact data. Other msgTypes, or
                // a null id, keep the name and icon stored on the conversation.
                if (conversation.getConversationId() != null && conversation.getMsgType() == 0) {
                    // Name priority: contact display name, then stranger display name, then the
                    // stored conversation name. A contact whose display name is null also falls
                    // back to convName.
                    Contact contact = ManagerContact.getInstance().getOneContact(conversation.getConversationId());
                    String name;
                    if (contact != null) {
                        name = contact.gainDisplayName();
                    } else {
                        Contact stranger = ManagerContact.getInstance().getStranger(conversation.getConversationId());
                        if (stranger != null) {
                            name = stranger.gainDisplayName();
                        } else {
                            name = null;
                        }
                    }
                    if (name == null) {
                        name = conversation.getConvName();
                    }
                    model.setName(name);
                    String avatar;
                    // Avatar priority is the same as for names: the friend entry in allFriends,
                    // then the stranger entry in allStrangers, then the stored conversation
                    // headicon.
                    if (ManagerContact.allFriends.get(conversation.getConversationId()) != null) {
                        avatar = ManagerContact.allFriends.get(conversation.getConversationId()).getHeadicon();
                    } else if (ManagerContact.getInstance().getStranger(conversation.getConversationId()) != null) {
                        avatar = ManagerContact.allStrangers.get(conversation.getConversationId()).getHeadicon();
                    } else {
                        avatar = null;
                    }
                    if (avatar == null) {
                        avatar = conversation.getConvHeadicon();
                    }
                    model.setIcon(avatar);
                } else {
                    model.setName(conversation.getConvName());
                    model.setIcon(conversation.getConvHeadicon());
                }
            } else {
                if (conversation.getConversationId() != null) {
                    // A known troop's headicon wins. If the troop has no headicon, or there is no
                    // troop, the conversation's own headicon is used, even when it is empty.
                    Troop troop = ManagerContact.troops.get(conversation.getConversationId());
                    String avatar;
                    if (troop != null) {
                        avatar = troop.getHeadicon();
                    } else if (conversation.getConvHeadicon() != null && !conversation.getConvHeadicon().isEmpty()) {
                        avatar = conversation.getConvHeadicon();
                    } else {
                        avatar = null;
                    }
                    if (avatar == null) {
                        avatar = conversation.getConvHeadicon();
                    }
                    model.setIcon(avatar);
                } else {
                    model.setIcon(conversation.getConvHeadicon());
                }
                // Group names always come from the conversation record, never from the troop
                // entry.
                model.setName(conversation.getConvName());
            }
            model.setDigest(conversation.getDigest());
            model.setDraft(conversation.getDraft());
            model.setIsTop(conversation.getIsTop());
            model.setIsTroop(conversation.getIsTroop());
            // conversationTime is treated as epoch milliseconds and turned into display text here,
            // so Dart receives the formatted string and not the raw time.
            model.setTime(TimeFormat.formatSmartTime(new Date(conversation.getConversationTime())));
            model.setUnReadCount(conversation.getUnReadCount());
            // msgType 1 goes to the type 2 list. msgType 3 is dropped by continue before reaching
            // either list, and every other value goes to the type 0 list.
            if (conversation.getMsgType() == 1) {
                list2.add(model);
            } else {
                if (conversation.getMsgType() == 3) {
                    continue;
                }
                list.add(model);
            }
        }
        // The runnable captures the finished lists, so the conversations are read and sorted once
        // even when several views are registered.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Logger.info("FlutterManager updateConversations " + list.size());
                JSONObject options0 = new JSONObject();
                options0.put("type", 0);
                options0.put("list", list);
                JSONObject options2 = new JSONObject();
                options2.put("type", 2);
                options2.put("list", list2);
                try {
                    for (BasicMessageChannel channelChat : channelChats.values()) {
                        // Each channel gets type 0 then type 2 as JSON text strings. With
                        // JSONMessageCodec Dart receives a string that it must parse itself, and
                        // an empty list2 is still sent as an empty list.
                        channelChat.send(options0.toJSONString());
                        channelChat.send(options2.toJSONString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Room version of updateConversations: sorted with the same pinned-first, newest-first rule
     * and sent as a single type 1 message. Models copy the stored name and icon directly, with no
     * contact or troop lookups.
     */
    public void updateRoomConversations() {
        List<RoomConversation> data = ManagerConversation.getInstance().getAllRoomConversations();
        // An empty room list sends {"type":1} with no list so Dart can clear its room view.
        if (CommonUtils.isEmptyCollection(data)) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    Logger.info("FlutterManager updateRoomConversations 清空");
                    JSONObject options1 = new JSONObject();
                    options1.put("type", 1);
                    try {
                        for (BasicMessageChannel channelChat : channelChats.values()) {
                            channelChat.send(options1.toJSONString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        Collections.sort(data, new Comparator<RoomConversation>() {
            @Override
            public int compare(RoomConversation o1, RoomConversation o2) {
                if (o1.getIsTop() != 1 && o2.getIsTop() != 1) {
                    return -o1.getConversationTime().compareTo(o2.getConversationTime());
                }
                if (o1.getIsTop() == o2.getIsTop()) {
                    return -o1.getConversationTime().compareTo(o2.getConversationTime());
                }
                if (o1.getIsTop() == 1) {
                    return -1;
                }
                return 1;
            }
        });
        //type 1 房间会话列表
        List<FlutterConversationModel> list = new ArrayList<>();
        // Every room conversation is added to the list; unlike the chat list, nothing is filtered
        // by msgType.
        for (RoomConversation conversation : data) {
            FlutterConversationModel model = new FlutterConversationModel();
            model.setId(conversation.getConversationId());
            model.setName(conversation.getConvName());
            model.setIcon(conversation.getConvHeadicon());
            model.setDigest(conversation.getDigest());
            model.setDraft(conversation.getDraft());
            model.setIsTop(conversation.getIsTop());
            model.setIsTroop(conversation.getIsTroop());
            model.setTime(TimeFormat.formatSmartTime(new Date(conversation.getConversationTime())));
            model.setUnReadCount(conversation.getUnReadCount());
            list.add(model);
        }
        if (list.isEmpty()) {
            return;
        }
        // Encodes and sends from the worker task, one type 1 string per registered chat channel.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Logger.info("FlutterManager updateRoomConversations " + list.size());
                JSONObject options1 = new JSONObject();
                options1.put("type", 1);
                options1.put("list", list);
                try {
                    for (BasicMessageChannel channelChat : channelChats.values()) {
                        channelChat.send(options1.toJSONString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
