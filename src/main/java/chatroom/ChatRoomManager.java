/*
 * Builds outgoing room-protocol JSON messages and dispatches incoming ones for a single shared
 * manager. Outgoing requests are built as fastjson objects and passed through sendJsonWithUuid to
 * SlothChatManager. Call signals are first put into a MsgVideoCall, which sendCallSignal wraps as
 * the content of a type 5091 message. handleRoomMessage parses each incoming string and checks it
 * in a fixed order: notifications, match results, business type 10 chat messages and acks,
 * incoming call requests, business type 14 charge messages, and finally the per-room listeners in
 * the callbacks map. ScreenShareController values stored when a call request arrives are read back
 * by sendCallReply.
 */
package chatroom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.CinemaSyncOrderModel;
import com.fenvirel.chatroom.model.MatchResultModel;
import com.fenvirel.chatroom.model.PlayRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.chat.chatroombodys.JsonStrToRoomSloth;
import com.fenvirel.im.chat.chatroombodys.RoomMsgRecall;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.model.SSUnfinishedModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.screenshare.ScreenWallChargeManager;
import app.security.NotificationCenter;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

/**
 * Also serves as the RoomTimeCallback whose onResult sends a room info request.
 */
public class ChatRoomManager implements RoomTimeCallback {
    /**
     * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
     * one.
     */
    private static ChatRoomManager instance;
    /**
     * Listeners are keyed either by String.valueOf of a room id or by a generated uuid.
     * handleRoomMessage tries the room id key first, then the message's uuid field. put replaces
     * any listener already stored under the same key.
     */
    private Map<String, RoomEventListener> callbacks = new HashMap<>();

    private ChatRoomManager() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    private static String TAG = "ChatRoomManager";

    /**
     * A negative id stores the listener under the key from nextUuid, which also becomes the uuid
     * field that sendCreateRoom attaches. Any other id uses its decimal string, so 1234 gives
     * "1234", matching the String.valueOf(room_id) lookup in handleRoomMessage; zero gives "0".
     * The returned key is what unregisterCallBack expects.
     */
    public String registerCallBack(long soloCallBack, RoomEventListener chatRoomCallBack) {
        Logger.info(TAG + "registerCallBack " + soloCallBack);
        if (soloCallBack < 0) {
            callbacks.put(nextUuid(), chatRoomCallBack);
            // Returns the field that nextUuid just assigned, which equals the key used in the put
            // above.
            return uuid;
        }
        callbacks.put(String.valueOf(soloCallBack), chatRoomCallBack);
        return String.valueOf(soloCallBack);
    }

    /**
     * Takes the key string returned by registerCallBack; an unknown key is ignored.
     */
    public void unregisterCallBack(String soloCallBack) {
        Logger.info(TAG + "unregisterCallBack " + soloCallBack);
        if (callbacks.containsKey(soloCallBack)) {
            callbacks.remove(soloCallBack);
        }
    }

    /**
     * Like every sendCall method below, this fills a MsgVideoCall with the current user as sender,
     * plus the receiver and business type, then hands it to sendCallSignal with the room id. Only
     * the signal type and the extra fields differ between them. Here the signal type is 170 and
     * the content string is passed through unchanged.
     */
    public void sendCallContent(int bType, long roomId, long receiver, String content) {
        MsgVideoCall message = new MsgVideoCall();
        message.setSignal_type(170);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setContent(content);
        message.setReceiver_id(receiver);
        message.setBusiness_type(bType);
        sendCallSignal(bType, roomId, receiver, message);

    }

    /**
     * Same shape as sendCallContent but with signal type 150.
     */
    public void sendCallNotice(int bType, long roomId, long receiver, String content) {
        MsgVideoCall message = new MsgVideoCall();
        message.setSignal_type(150);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setContent(content);
        message.setReceiver_id(receiver);
        message.setBusiness_type(bType);
        sendCallSignal(bType, roomId, receiver, message);
    }

    /**
     * Carries ScreenShareController's current scaleRatio, read at send time, under signal type 108
     * with no content.
     */
    public void sendCallRatio(int bType, long roomId, long receiver) {
        MsgVideoCall message = new MsgVideoCall();
        message.setSignal_type(108);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setBusiness_type(bType);
        message.setRatio(ScreenShareController.getInstance().scaleRatio);
        sendCallSignal(bType, roomId, receiver, message);

    }

    /**
     * is_agree is 1 or 0, and the current scaleRatio is attached whatever the answer.
     * sendCallRequest and sendCallReply, by contrast, add it only when agreeing with ratioEnabled
     * set.
     */
    public void sendCallAgree(int bType, long roomId, long receiver, boolean isAgree) {
        MsgVideoCall message = new MsgVideoCall();
        message.setSignal_type(109);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setIs_agree(isAgree ? 1 : 0);
        message.setBusiness_type(bType);
        message.setRatio(ScreenShareController.getInstance().scaleRatio);
        sendCallSignal(bType, roomId, receiver, message);
    }

    /**
     * One method for two signal types: 112 when isScreenShare is true, 113 when false.
     */
    public void sendCallSwitch(int bType, long roomId, long receiver, boolean isScreenShare) {
        MsgVideoCall message = new MsgVideoCall();
        message.setSignal_type(isScreenShare ? 112 : 113);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setBusiness_type(bType);
        sendCallSignal(bType, roomId, receiver, message);
    }

    /**
     * Signal type 111 when isScreenAudio is true, 110 otherwise.
     */
    public void sendCallToggle(int bType, long roomId, long receiver, boolean isScreenAudio) {
        MsgVideoCall message = new MsgVideoCall();
        message.setSignal_type(isScreenAudio ? 111 : 110);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setBusiness_type(bType);
        sendCallSignal(bType, roomId, receiver, message);

    }

    /**
     * Signal type 180 with no content.
     */
    public void sendCallCancel(int bType, long roomId, long receiver) {
        MsgVideoCall message = new MsgVideoCall();
        message.setSignal_type(180);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setBusiness_type(bType);
        sendCallSignal(bType, roomId, receiver, message);
    }

    /**
     * The SDP goes in content. rtc_type and the exchange flag (1 when supportTransfer, else 0) are
     * sent alongside it, exactly as in sendIceCandidate and sendCallOffer.
     */
    public void sendCallAnswer(int bType, long roomId, long receiver, String SDP, int rtcType, boolean supportTransfer) {
        MsgVideoCall message = new MsgVideoCall();
        message.setContent(SDP);
        message.setSignal_type(MessageType.SIGNAL_TYPE_ANSWER);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setBusiness_type(bType);
        message.setRtc_type(rtcType);
        message.setExchange(supportTransfer ? 1 : 0);
        sendCallSignal(bType, roomId, receiver, message);

        // The step labels in these debug lines (4, 6, 8) mark the offer, answer and candidate
        // sends in the logs.
        app.util2.Logger.debug("sloth, Step6 ,视频通话，发送本地Answer: %s", SDP);
    }

    /**
     * The candidate string travels as content, with the same rtc_type and exchange fields as the
     * offer and answer.
     */
    public void sendIceCandidate(int bType, long roomId, long receiver, String iceCandidate, int rtcType, boolean supportTransfer) {
        MsgVideoCall message = new MsgVideoCall();
        message.setContent(iceCandidate);
        message.setSignal_type(MessageType.SIGNAL_TYPE_CANDIDATE);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setBusiness_type(bType);
        message.setRtc_type(rtcType);
        message.setExchange(supportTransfer ? 1 : 0);
        sendCallSignal(bType, roomId, receiver, message);

        app.util2.Logger.debug("sloth, Step 8 视频通话，发送本地IceCandidate: %s", message.getContent());
    }

    public void sendCallOffer(int bType, long roomId, long receiver, String SDP, int rtcType, boolean supportTransfer) {
        MsgVideoCall message = new MsgVideoCall();
        message.setContent(SDP);
        message.setSignal_type(MessageType.SIGNAL_TYPE_OFFER);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setBusiness_type(bType);
        message.setRtc_type(rtcType);
        message.setExchange(supportTransfer ? 1 : 0);
        sendCallSignal(bType, roomId, receiver, message);

        app.util2.Logger.debug("sloth, Step 4 视频通话，发送本地Offer: %s", message.getContent());
    }

    /**
     * Signal type 106, no content.
     */
    public void sendCallEnd(int bType, long roomId, long receiver) {
        MsgVideoCall message = new MsgVideoCall();
        message.setSignal_type(106);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setBusiness_type(bType);
        sendCallSignal(bType, roomId, receiver, message);
    }

    /**
     * duration is passed to setLength unchanged under signal type 103; no unit conversion happens
     * here.
     */
    public void sendCallDuration(int bType, long roomId, long receiver, long duration) {
        MsgVideoCall message = new MsgVideoCall();
        message.setSignal_type(103);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setBusiness_type(bType);
        message.setLength(duration);
        sendCallSignal(bType, roomId, receiver, message);
    }

    /**
     * The message is built before the paid-call check. When ScreenWallChargeManager reports a paid
     * call, nothing is sent and only an error is logged.
     */
    public void sendCallRequest(int bType, long roomId, long receiver, boolean isAgree, long multiRoomId) {
        MsgVideoCall message = new MsgVideoCall();
        message.setIs_agree(isAgree ? 1 : 0);
        message.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setBusiness_type(bType);
        message.setMultiRoomId(multiRoomId);
        if (ScreenWallChargeManager.getInstance().isPaidCall()) {
            Logger.error(TAG + " 付费请求信令不应该走room");
            return;
        }
        // setUserAuto runs only on the path that actually sends.
        message.setUserAuto();
        // The ratio is attached only when agreeing and ScreenShareController has ratioEnabled set;
        // otherwise this method leaves it unset.
        if (isAgree && ScreenShareController.getInstance().ratioEnabled) {
            message.setRatio(ScreenShareController.getInstance().scaleRatio);
        }
        sendCallSignal(bType, roomId, receiver, message);
    }

    /**
     * Answers an incoming call request. The relay values are the ones handleRoomMessage stored in
     * pendingRequestUrl and pendingRequestCode when the request arrived, so this call must follow
     * that request.
     */
    public void sendCallReply(int bType, long roomId, long receiver, boolean isAgree, long multiRoomId) {
        MsgVideoCall message = new MsgVideoCall();
        message.setRelay(ScreenShareController.getInstance().pendingRequestUrl);
        message.setFrelay(ScreenShareController.getInstance().pendingRequestCode);
        // The outgoing message's uuid is recorded in the controller before sending, replacing any
        // earlier pendingCallUuid.
        ScreenShareController.getInstance().pendingCallUuid = message.getUuid();
        message.setIs_agree(isAgree ? 1 : 0);
        message.setSignal_type(MessageType.SIGNAL_TYPE_START_RESPONSE);
        message.setSender_id(SlothChat.getInstance().getUserId());
        message.setReceiver_id(receiver);
        message.setType(MessageType.CHAT_CALL_SIGNAL);
        message.setBusiness_type(bType);
        if (isAgree && ScreenShareController.getInstance().ratioEnabled) {
            message.setRatio(ScreenShareController.getInstance().scaleRatio);
        }
        sendCallSignal(bType, roomId, receiver, message);
    }

    /**
     * Never throws: any parsing or handler exception is caught at the end and printed. Each stage
     * below returns once it fully handles a message. Business type 10 acks, non-request call
     * signals and business type 14 messages fall through to the listener dispatch. Example:
     * {"type":5022,"room_id":7} skips every special stage, finds the listener under "7" and
     * reaches onJoinInOut.
     */
    public void handleRoomMessage(String messageStr) {

        try {
            JSONObject signalJson = JSON.parseObject(messageStr);
            int businessType = signalJson.getIntValue("b_type");
            // Holds the message's uuid field, used only as the fallback key when looking up a
            // listener.
            String url = signalJson.getString("uuid");
            int type = signalJson.getIntValue("type");
            int code = signalJson.getIntValue("code");
            // A nonzero code is logged as an error but the message is still processed. Later
            // branches decide per type whether code must be 0.
            if (code == 0) {
                Logger.info(TAG + " onChatRoomMsgReceived " + messageStr);
            } else {
                Logger.error(TAG + " onChatRoomMsgReceived " + messageStr);
            }

            // getLongValue and getIntValue yield 0 for an absent key, so a message without room_id
            // looks up the "0" key.
            long roomId = signalJson.getLongValue("room_id");
            long time = signalJson.getLongValue("clock");
            // Type 5500 is handled before any business type or listener check and never reaches a
            // room listener.
            if (type == 5500) {
                int sType = signalJson.getIntValue("s_type");
                String topic = signalJson.getString("topic");
                String msgId = signalJson.getString("history_id");
                String content = signalJson.getString("text");
                int day = signalJson.getIntValue("duration");
                // sType 9876 goes to openFlutterEntry with topic and text. Every other sType goes
                // to dispatchEvent, which also gets history_id, duration and clock.
                if (sType == 9876) {
                    NotificationCenter.getInstance().openFlutterEntry(sType, topic, content);
                } else {
                    NotificationCenter.getInstance().dispatchEvent(sType, msgId, topic, content, day, time);
                }
                return;
            }

            // The raw string is forwarded to Flutter first under key "matchOnResultSuccess", so
            // Flutter sees every 4013 message even when the contact step below is skipped.
            if (type == 4013) {
                JSONObject validData = new JSONObject();
                validData.put("key", "matchOnResultSuccess");
                validData.put("value", messageStr);
                FlutterManager.getManager().sendMsg(validData, null);  // java调flutter

                MatchResultModel resultModel = JSON.parseObject(messageStr, MatchResultModel.class);
                // A contact is saved only when the result type is 1 and the user has a positive
                // id, a non-empty name and a non-empty head icon, and is not already a friend.
                if (resultModel.getType() == 1 && resultModel.getUser() != null) {
                    if (resultModel.getUser().getUserId() > 0
                            && CommonUtils.isNotEmptyText(resultModel.getUser().getUserName())) {
                        if (CommonUtils.isNotEmptyText(resultModel.getUser().getHeadIcon())) {
                            boolean hasFriend = ManagerContact.getInstance().hasFriend(resultModel.getUser().getUserId());
                            if (!hasFriend) {
                                // 保存该联系人
                                ManagerContact.getInstance().saveSpecialContact(resultModel.getUser().getUserId(),
                                        resultModel.getUser().getUserName(), resultModel.getUser().getHeadIcon(), 2, 0);

                                // 会话列表立即显示
                                Conversation existConversation = ManagerConversation.getInstance()
                                        .getExistConversation(resultModel.getUser().getUserId());

                                // An existing conversation with that user is switched to msgType 1
                                // and updated; when none exists, nothing is created here.
                                if (existConversation != null && 1 != existConversation.getMsgType()) {
                                    existConversation.setMsgType(1);
                                    ManagerConversation.getInstance().updateConversation(existConversation, true);
                                }
                            }
                        }
                    }

                }
                return;
            }

            // For business type 10 chat messages, "type" is read again through getInteger to
            // choose between received messages and acks. Other internal types fall through to the
            // later stages.
            if (businessType == 10) {
                int internalType = signalJson.getInteger("type");
                if (internalType == MessageType.CHAT_ROOM_MSG_RECV_TYPE) {
                    // A null parse result ends handling here without storing anything.
                    RoomSlothMsg realMsg = JsonStrToRoomSloth.fromJsonStr(messageStr);

                    if (realMsg != null) {
                        // A recall replaces the withdrawn message with a reminder. The whole
                        // sequence runs on imDbOperaThreadPool, and inside it the in-memory cache
                        // is updated only after the database writes.
                        if (realMsg.getMsgChatType() == MessageType.MSG_RECALL) {
                            RoomMsgRecall recallBody = (RoomMsgRecall) realMsg.gainBody();

                            // A recall whose body is null falls through and is stored like an
                            // ordinary message.
                            if (recallBody != null) {
                                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // removeOne_recallUuid identifies the message being
                                            // withdrawn, not the recall message itself.
                                            String removeOne_recallUuid = recallBody.getRecall_uuid();

                                            //物理删除被撤回消息
                                            ImDbOpera.getInstance().deleteRoomSlothMsgByUuid(removeOne_recallUuid);

                                            //实质为消息提示，故消息内容置换为消息被撤回
                                            recallBody.transferToRemindSloth(realMsg, false);


                                            //实时刷新在线的会话列表
                                            RoomConversation conversation = ImDbOpera.getInstance()
                                                    .loadOneRoomConv(realMsg.getConversationId());
                                            // The last argument tells updateRoomConversationInfo
                                            // whether this room conversation is the one currently
                                            // open.
                                            RoomConversation newConv = ManagerConversation.getInstance()
                                                    .updateRoomConversationInfo(conversation, realMsg, SlothChatManager.getNowRoomConversationId() == realMsg.getConversationId());
                                            // 会话表更新
                                            if (newConv != null) {
                                                // A null result leaves the stored conversation row
                                                // unchanged.
                                                ImDbOpera.getInstance().updateRoomConv(newConv);
                                            }
                                            //替换为提示性消息
                                            ImDbOpera.getInstance().insertRoomSlothMsg(realMsg);

                                            //刷新消息列表
                                            ManagerConversation.getInstance().deleRoomSlothMsgInCache(removeOne_recallUuid, recallBody.getRoom_id());
                                            // The old cache entry is removed before the reminder
                                            // is added, so the list does not hold both.
                                            ManagerConversation.getInstance().addRoomSlothMsg(realMsg);
                                            // 发送广播
                                            ManagerConversation.getInstance().sendRoomMessageBroadCast(realMsg.getConversationId());
                                        } catch (Exception e) {
                                            // Errors inside the task are printed and skip the
                                            // task's remaining steps only.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return;
                            }
                        }

                        // Ordinary messages go into the cache on this thread at once. The database
                        // insert is queued on imDbOperaThreadPool, so cache and table can briefly
                        // differ.
                        ManagerConversation.getInstance().addRoomSlothMsg(realMsg);
                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                ImDbOpera.getInstance().insertRoomSlothMsg(realMsg);
                            }
                        });
                        return;
                    }
                    return;
                } else if (internalType == MessageType.CHAT_ROOM_MSG_ACK_TYPE) {
                    try {
                        String utmpUuid = signalJson.getString("uuid");
                        // getInteger returns an Integer, so a missing code makes the unboxing
                        // throw. The catch below swallows that, and no status changes.
                        int utmpCode = signalJson.getInteger("code");

                        // Acks with an empty uuid or a negative code are ignored entirely.
                        if (CommonUtils.isNotEmptyText(utmpUuid) && utmpCode >= 0) {
                            // The uuid is first looked up among sent messages awaiting an ack.
                            RoomSlothMsg tmpMsg = ManagerConversation.getInstance().allRoomMessages.get(utmpUuid);
                            if (tmpMsg != null) {
                                // Code 0 maps to status 1; any positive code maps to -1.
                                int newSendStatus = -1;
                                if (utmpCode == 0) {
                                    newSendStatus = 1;
                                }
                                tmpMsg.setMsgStatus(newSendStatus);
                                ManagerConversation.getInstance().sendRoomMessageBroadCast(tmpMsg.getConversationId());

                                app.util2.Logger.info("sloth, UI进程收到新消息反馈设置成功！ 消息ID为：" + utmpUuid + "---" + utmpCode);
                            } else {
                                // Otherwise the uuid may belong to a pending recall. Its callback
                                // gets true for any code that passed the check above, and the
                                // entry is removed so a second ack does not fire it again.
                                RoomSlothMsg tmpRcMsg = ManagerConversation.getInstance().allRoomRecallMessages.get(utmpUuid);
                                if (tmpRcMsg != null && tmpRcMsg.gainBody() != null) {
                                    RoomMsgRecall rcMsgBody = (RoomMsgRecall) tmpRcMsg.gainBody();
                                    if (rcMsgBody.gainOnMsgReCallBack() != null) {
                                        rcMsgBody.gainOnMsgReCallBack().onReCallBack(true);
                                    }
                                    ManagerConversation.getInstance().allRoomRecallMessages.remove(utmpUuid);
                                }

                                app.util2.Logger.info("sloth, UI进程收到新消息反馈，Warning! 奇怪，没找到发出的消息uuid: " + utmpUuid);
                            }

                            // 数据库更改
                            int finalNewSendStatus = utmpCode == 0 ? 1 : -1;
                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    ImDbOpera.getInstance().updateRoomSlothMsgStatusByUuid(utmpUuid, finalNewSendStatus);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only successful type 5093 signals of business types 11 and 15 are examined here.
            // Other signal types, or a missing user, fall through to the room listener path.
            if ((businessType == 11 || businessType == 15) && code == 0 && type == 5093) {
                // 视频通话的信号处理
                try {
                    // If the user is present but content is missing, message is null and
                    // getSignal_type throws. The catch below then returns without reaching any
                    // listener.
                    MsgVideoCall message = signalJson.getObject("content", MsgVideoCall.class);
                    RoomMemberModel memberModel = signalJson.getObject("user", RoomMemberModel.class);
                    if (memberModel != null) {
                        if (message.getSignal_type() == MessageType.SIGNAL_TYPE_START_REQUEST) {
                            // 来电通知
                            SimpleUser callingUser;
                            // The caller's details come from the userInfo JSON when present,
                            // otherwise from the room member record.
                            if (CommonUtils.isNotEmptyText(message.getUserInfo())) {
                                callingUser = JSON.parseObject(message.getUserInfo(), SimpleUser.class);
                            } else {
                                callingUser = new SimpleUser();
                                callingUser.setAvatarUrl(memberModel.getHeadIcon());
                                callingUser.setUserId(memberModel.getUserId());
                                callingUser.setUserName(memberModel.getUserName());
                            }

                            boolean shareRoom;
                            // shareRoom is true only for business type 15 with a positive
                            // multiRoomId; business type 11 never yields a share room.
                            if (businessType == 15 && message.getMultiRoomId() > 0) {
                                shareRoom = true;
                            } else {
                                shareRoom = false;
                            }
                            // Charging starts only when charge is 1 and ScreenWallChargeManager
                            // accepts the history id. The requested call below starts either way.
                            if (message.getCharge() == 1 && ScreenWallChargeManager.getInstance().canStartCall(message.getHistoryId(), shareRoom)) {
                                // With an unfinished model, the model is stored and the wall is
                                // marked as not removed; without one, the wall is marked removed.
                                if (CommonUtils.isNotEmptyText(message.getUnfinishedModel())) {
                                    SSUnfinishedModel unfinished = JSON.parseObject(message.getUnfinishedModel(), SSUnfinishedModel.class);
                                    ScreenWallChargeManager.getInstance().setUnfinished(unfinished);
                                    ScreenWallChargeManager.getInstance().setWallRemoved(false);
                                } else {
                                    ScreenWallChargeManager.getInstance().setWallRemoved(true);
                                }

                                SSWallRuleModel chargeRule = JSON.parseObject(message.getChargeRule(),
                                        SSWallRuleModel.class);
                                ScreenWallChargeManager.getInstance().startCall(message.getHistoryId(), chargeRule,
                                        true, shareRoom, callingUser,
                                        AppConfig.isForeignCountry(message.getArea()));

                            }

                            // pendingRequestUrl and pendingRequestCode are the values
                            // sendCallReply later sends as relay and frelay. Each new request
                            // overwrites all three fields.
                            ScreenShareController.getInstance().videoAspect = message.getRatio();
                            ScreenShareController.getInstance().pendingRequestUrl = message.getRelay();
                            ScreenShareController.getInstance().pendingRequestCode = message.getFrelay();

                            long finalRoomId = roomId;
                            // startRequestedCall runs on a worker thread. Its third argument is
                            // true whenever is_agree is anything other than 1.
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    ScreenShareController.getInstance().startRequestedCall(callingUser, finalRoomId,
                                            message.getIs_agree() != 1, message.getDouble_rtc() == 1, shareRoom, message.getCharge() == 1,
                                            true, true);
                                }
                            });


                            // The request is fully handled here, so no room listener sees it.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Business type 14 messages go to the charge manager with the parsed user and the
            // whole JSON. Unless that throws, they still continue to the room listener lookup.
            if (businessType == 14) {
                try {
                    ScreenWallChargeManager.getInstance().onMessage(code, type,
                            signalJson.getObject("user", RoomMemberModel.class), signalJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Lookup by room id comes first. A listener registered under a generated uuid is
            // reached only through the message's uuid field.
            RoomEventListener chatRoomCallBack = callbacks.get(String.valueOf(roomId));

            if (chatRoomCallBack == null) {
                chatRoomCallBack = callbacks.get(url);
                if (chatRoomCallBack == null) {
                    Logger.info(TAG + "RoomCallback == null");
                    return;
                }
            }

            // For 5032 and 5012, the room is parsed as CinemaModel for business type 1,
            // PlayRoomModel for 13 and ChatRoomModel otherwise. The assignments show both are
            // ChatRoomModel subtypes, so listeners can downcast by business type.
            if (type == 5032) {
                //房间信息回调
                if (businessType == 1) {
                    ChatRoomModel roomModel = signalJson.getObject("room", CinemaModel.class);
                    chatRoomCallBack.onRoomInfoGot(code, businessType, roomModel);
                } else if (businessType == 13) {
                    ChatRoomModel roomModel = signalJson.getObject("room", PlayRoomModel.class);
                    chatRoomCallBack.onRoomInfoGot(code, businessType, roomModel);
                } else {
                    ChatRoomModel roomModel = signalJson.getObject("room", ChatRoomModel.class);
                    chatRoomCallBack.onRoomInfoGot(code, businessType, roomModel);
                }
            } else if (type == 5022) {
                // room update
                ChatRoomModel roomModel = signalJson.getObject("room", ChatRoomModel.class);
                // Type 5022 always uses the base ChatRoomModel, whatever the business type.
                chatRoomCallBack.onJoinInOut(code, businessType, roomModel);
            } else if (type == 5012) {
                if (businessType == 1) {
                    ChatRoomModel roomModel = signalJson.getObject("room", CinemaModel.class);
                    chatRoomCallBack.onRoomCreated(code, businessType, roomModel);
                } else if (businessType == 13) {
                    ChatRoomModel roomModel = signalJson.getObject("room", PlayRoomModel.class);
                    chatRoomCallBack.onRoomCreated(code, businessType, roomModel);
                } else {
                    ChatRoomModel roomModel = signalJson.getObject("room", ChatRoomModel.class);
                    chatRoomCallBack.onRoomCreated(code, businessType, roomModel);
                }
            } else if (chatRoomCallBack instanceof RoomActionListener) {
                RoomActionListener listener = (RoomActionListener) chatRoomCallBack;
                // Types above 11000 are split by last digit. 11002 gives subType 2 and reports
                // onGiftSent with the id field for any code. 11003 with code 0 delivers a received
                // message. Other digits are dropped.
                if (type > 11000) {
                    int subType = type % 10;
                    if (subType == 2) {
                        long id = signalJson.getLongValue("id");
                        listener.onGiftSent(type, businessType, code, id);
                    } else if (code == 0 && subType == 3) {
                        //消息接收
                        listener.onMessageReceived(type, businessType, signalJson.getObject("user", RoomMemberModel.class),
                                signalJson.getString("content"));
                    }
                } else {
                    // Successful types from 10001 to 11000 report extra updates, and the member
                    // argument is always null. Only subType 3, e.g. 10003, adds an "order" entry
                    // parsed from the full message.
                    if (code == 0 && type > 10000) {
                        HashMap<String, Object> extras = new HashMap<>();
                        int subType = type % 10;
                        if (subType == 3) {
                            CinemaSyncOrderModel tmpModel = JSON.parseObject(messageStr, CinemaSyncOrderModel.class);
                            extras.put("order", tmpModel);
                        }
                        listener.onMemberExtraUpdated(type, businessType, time, null, extras);
                    } else {
                        // Everything else, including types 10001 to 11000 with a nonzero code, is
                        // switched on the last digit. The inner switches match only 5xxx types, so
                        // those codes end in default.
                        int subType = type % 10;
                        switch (subType) {
                            case 3:
                                // Last digit 3 is handled only on code 0, and the user field is
                                // parsed once here for all the cases that follow.
                                if (code != 0) {
                                    break;
                                }
                                RoomMemberModel audienceModel = signalJson.getObject("user", RoomMemberModel.class);
                                switch (type) {
                                    case 5023:
                                        if (audienceModel == null) {
                                            break;
                                        }
                                        // Passes the host id, plus inout == 1 and active == 1, as
                                        // the last three arguments.
                                        listener.onMicStateChanged(businessType, audienceModel,
                                                signalJson.getLongValue("host"), signalJson.getIntValue("inout") == 1,
                                                signalJson.getIntValue("active") == 1);
                                        break;
                                    case 5043:
                                        if (audienceModel == null) {
                                            break;
                                        }
                                        listener.onMemberKicked(businessType, audienceModel);
                                        break;
                                    case 5053:
                                        // This case and the next two do not use the user, so they
                                        // run even when it is missing.
                                        listener.onUserStatusChanged(businessType, signalJson.getLongValue("host"));
                                        break;
                                    case 5063:
                                        listener.onCountChanged(businessType, signalJson.getIntValue("permission"));
                                        break;
                                    case 5073:
                                        listener.onNoticeReceived(businessType, signalJson.getString("content"));
                                        break;
                                    case 5093:
                                        // Both content and user must be present before
                                        // onVideoCallReceived runs. This path gets the 5093
                                        // signals that the call-request stage above did not
                                        // consume.
                                        MsgVideoCall message = signalJson.getObject("content", MsgVideoCall.class);
                                        if (message == null) {
                                            break;
                                        }
                                        if (audienceModel == null) {
                                            break;
                                        }
                                        listener.onVideoCallReceived(businessType, audienceModel, message);
                                        break;
                                    case 5133:
                                        listener.onRoomClosed(businessType);
                                        break;
                                    case 5203:
                                        GiftDataModel gift = signalJson.getObject("content", GiftDataModel.class);
                                        if (gift == null) {
                                            break;
                                        }
                                        if (audienceModel == null) {
                                            break;
                                        }
                                        listener.onGiftReceived(businessType, audienceModel, gift);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Last digit 2 is handled for any code. The code is passed on to
                            // onSeatChanged and onGiftPlayed so listeners can tell success from
                            // failure.
                            case 2:
                                switch (type) {
                                    case 5042:
                                        // 5042 reports the kick first, then the seat change with a
                                        // final argument of 0.
                                        listener.onMemberKicked(businessType, signalJson.getObject("user", RoomMemberModel.class));
                                        listener.onSeatChanged(code, type, businessType, 0);
                                        break;
                                    case 5052:
                                    case 5062:
                                    case 5072:
                                    case 5092:
                                    case 5132:
                                        listener.onSeatChanged(code, type, businessType, 0);
                                        break;
                                    case 5082:
                                        // onRoomDisbanded gets the clock value, or 0 when it is
                                        // absent.
                                        listener.onRoomDisbanded(time);
                                        break;
                                    case 5202:
                                        GiftDataModel gift = signalJson.getObject("content", GiftDataModel.class);
                                        if (gift != null) {
                                            // The gift is attributed to
                                            // RoomMemberModel.fromSelfUser() rather than to a user
                                            // from the message.
                                            listener.onGiftPlayed(code, businessType, RoomMemberModel.fromSelfUser(), gift);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }

            } else {
                Logger.error(TAG + "ChatRoomCallBack == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * max_member is left out when maxMember is zero or negative, and content is left out when
     * groupKey is empty. The request carries the uuid field, which is the key the last nextUuid
     * call produced, so registerCallBack with a negative id should come first. If uuid is still
     * empty, the field is omitted.
     */
    public void sendCreateRoom(int businessType, int permission, int maxMember, String groupKey) {
        JSONObject map = new JSONObject();
        map.put("type", 5011);
        map.put("b_type", businessType);
        if (maxMember > 0) {
            map.put("max_member", maxMember);
        }
        map.put("permission", permission);
        if (CommonUtils.isNotEmptyText(groupKey)) {
            map.put("content", groupKey);
        }
        sendJsonWithUuid(map, uuid);
    }

    /**
     * The last generated callback key. Only nextUuid writes it; registerCallBack and
     * sendCreateRoom read it.
     */
    public String uuid;

    /**
     * Entries are copied after type and os are set, so an authInfo key named "type" or "os"
     * replaces those values.
     */
    public void sendAuthInfo(Map<String, ?> authInfo) {
        JSONObject sendMsg = new JSONObject();
        sendMsg.put("type", 4001);
        sendMsg.put("os", 0);
        for (String key : authInfo.keySet()) {
            sendMsg.put(key, authInfo.get(key));
        }
        sendJson(sendMsg);
    }

    /**
     * Flutter's match request and its cancel. Nothing in the tree names their message types: they
     * follow the auth request (4001) in the same family, one tens step per request kind, and the
     * match result arrives as notice 4013.
     */
    public void requestMatch(Map<String, ?> params) {
        JSONObject sendMsg = new JSONObject();
        sendMsg.put("type", 4011);
        sendMsg.putAll(params);
        sendJson(sendMsg);
    }

    /**
     * Same layout as requestMatch. Because putAll runs after the put, a "type" key in params
     * overrides 4021.
     */
    public void cancelMatch(Map<String, ?> params) {
        JSONObject sendMsg = new JSONObject();
        sendMsg.put("type", 4021);
        sendMsg.putAll(params);
        sendJson(sendMsg);
    }

    /**
     * Same layout as sendAuthInfo under type 4005, with the same override rule for "type" and
     * "os".
     */
    public void sendAuthUpdate(Map<String, ?> authInfo) {
        JSONObject sendMsg = new JSONObject();
        sendMsg.put("type", 4005);
        sendMsg.put("os", 0);
        for (String key : authInfo.keySet()) {
            sendMsg.put(key, authInfo.get(key));
        }
        sendJson(sendMsg);
    }

    /**
     * Sends type 5081 carrying only room_id.
     */
    public void sendRoomInfoRequest(int businessType, long room_id) {
        JSONObject sendMsg = new JSONObject();
        sendMsg.put("type", 5081);
        sendMsg.put("room_id", room_id);
        sendJson(sendMsg);
    }

    /**
     * msgType is chosen by the caller. Entries of map are copied last, so they can replace type,
     * b_type, room_id or send_to. A null map sends only those four fields.
     */
    public void sendRoomMessage(int msgType, int businessType, long room_id, long send_to, HashMap<String, ?> map) {
        JSONObject sendMsg = new JSONObject();
        sendMsg.put("type", msgType);
        sendMsg.put("b_type", businessType);
        sendMsg.put("room_id", room_id);
        sendMsg.put("send_to", send_to);
        if (map != null) {
            for (String key : map.keySet()) {
                sendMsg.put(key, map.get(key));
            }
        }
        sendJson(sendMsg);
    }

    /**
     * The MsgVideoCall object goes in as "content" and is serialized with the rest in
     * sendJsonWithUuid; message_type is also copied to the top level. On the receiving side,
     * handleRoomMessage reads call signals from the "content" of type 5093 messages.
     */
    public void sendCallSignal(int businessType, long room_id, long send_to, MsgVideoCall message) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", 5091);
        jsonObject.put("b_type", businessType);
        jsonObject.put("room_id", room_id);
        jsonObject.put("send_to", send_to);
        jsonObject.put("content", message);
        jsonObject.put("message_type", message.getMessage_type());
        app.util2.Logger.debug("sloth, 发送信令消息: %d, 内容: %s", send_to, JSON.toJSONString(jsonObject));
        sendJson(jsonObject);
    }

    /**
     * status is 1 for start and 2 otherwise.
     */
    public void sendRoomStatus(int businessType, long room_id, boolean isStart) {
        JSONObject sendMsg = new JSONObject();
        sendMsg.put("type", 5111);
        sendMsg.put("b_type", businessType);
        sendMsg.put("room_id", room_id);
        sendMsg.put("status", isStart ? 1 : 2);
        sendJson(sendMsg);
    }

    /**
     * host is sent as user_id; inout is 1 on join and 0 on leave, and active is always 1.
     */
    public void sendMemberInOut(int businessType, long host, long room_id, boolean isIn) {
        JSONObject sendMsg = new JSONObject();
        sendMsg.put("type", 5021);
        sendMsg.put("b_type", businessType);
        sendMsg.put("user_id", host);
        sendMsg.put("room_id", room_id);
        sendMsg.put("inout", isIn ? 1 : 0);
        sendMsg.put("active", 1);
        sendJson(sendMsg);
    }

    /**
     * The member to remove is sent as kick_user_id.
     */
    public void sendKickMember(int businessType, long user_id, long room_id) {
        JSONObject sendMsg = new JSONObject();
        sendMsg.put("type", 5041);
        sendMsg.put("b_type", businessType);
        sendMsg.put("room_id", room_id);
        sendMsg.put("kick_user_id", user_id);
        sendJson(sendMsg);
    }

    /**
     * RoomTimeCallback hook that sends type 5031 for the room. Incoming 5032 messages are
     * delivered to listeners as onRoomInfoGot.
     */
    @Override
    public void onResult(int businessType, long room_id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", 5031);
        jsonObject.put("b_type", businessType);
        jsonObject.put("room_id", room_id);
        sendJson(jsonObject);
    }

    /**
     * Keeps the current uuid while it is non-empty and not yet a key, so repeated calls without
     * registering return the same value. Only once that value is registered does the loop draw a
     * fresh random UUID, and it retries if the new value collides with an existing key.
     */
    private String nextUuid() {
        while (CommonUtils.isEmptyText(uuid) || callbacks.containsKey(uuid)) {// 为空或已被占用时重新生成
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Sends without a uuid field.
     */
    private void sendJson(JSONObject jsonObject) {
        sendJsonWithUuid(jsonObject, null);
    }

    private void sendJsonWithUuid(JSONObject jsonObject, String uuid) {
        // A null or empty uuid leaves the message without a uuid field.
        if (CommonUtils.isNotEmptyText(uuid)) {// send create msg with uuid
            jsonObject.put("uuid", uuid);
        }
        String sendJson = JSON.toJSONString(jsonObject);
        Logger.info(TAG + " sendJsonMsg " + sendJson);
        // The object is serialized to a string before hand-off, so later changes to jsonObject do
        // not alter what was sent.
        SlothChatManager.getInstance().sendJsonMsg(sendJson);
    }

}
