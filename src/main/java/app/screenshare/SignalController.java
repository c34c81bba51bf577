package app.screenshare;



import app.rtc.LooperExecutor;

import videocall.SynchReporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.model.SSUnfinishedModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import chatroom.ChatRoomManager;
import chatroom.RoomActionListener;

import app.util2.BitmapUtil;
import app.util2.Logger;

import java.util.HashMap;
import java.util.Random;

import callsession.RoomIdFetcher2;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignalController implements RoomActionListener {
    /**
     * Built on the first call to registerSignalReceiver and kept in this field, so a repeated
     * registration reuses the same instance instead of creating a new receiver.
     */
    private BroadcastReceiver signalReceiver;
    /**
     * Gets every decoded incoming signal from both transports; it is assigned only in the
     * constructor, and nearly every dispatch checks it for null first.
     */
    private RoomIdFetcher2 callListener;
    //要私信的人
    private long peerUserId;
    /**
     * Filled from SessionManager by setupRoom and enterMultiRoom only; until one of them runs it
     * keeps its default 0, and every outgoing IM body written before then names 0 as the sender.
     */
    private long myUserId;
    /**
     * Runs the IM-path sends off the caller's thread; its looper is started in the constructor
     * before anything can be queued on it.
     */
    private final LooperExecutor executor;

    /**
     * Transport switch that almost every sender checks: a value above 0 routes through
     * ChatRoomManager, anything else builds IM messages. setupRoom and enterMultiRoom set it, and
     * leaveCall and exitMultiRoom reset it to 0.
     */
    private long roomId = 0;
    /**
     * 是否是群组多人模式
     */
    private boolean multiRoomMode = false;

    /**
     * The looper is started before the receiver is registered, so the executor is ready for any
     * send that the listener triggers from a received signal. Because registration happens here,
     * broadcasts are handled from construction on, even before setupRoom has filled in myUserId
     * and peerUserId.
     */
    public SignalController(RoomIdFetcher2 listener, LooperExecutor executor) {
        this.callListener = listener;
        this.executor = executor;
        executor.startLooper();
        registerSignalReceiver();
    }

    /**
     * Tag written on every outgoing signal and compared with the businessType of incoming room
     * callbacks: 15 while ScreenShareController reports multi mode, 11 otherwise. IM sends call it
     * inside run(), so if the mode flips between queuing and running, the value at run time is the
     * one sent.
     */
    private int getBusinessType() {
        if (ScreenShareController.getInstance().isMultiMode) {
            return 15;
        }
        return 11;
    }

    /**
     * Builds the receiver for IM signals. Each broadcast carries only a message id; the full
     * SlothMsg is fetched from the static VideoCallManager.signals map, decoded by signal type
     * into a listener call, and then removed from the map.
     */
    private void createSignalReceiver() {
        signalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any exception during lookup, parsing or dispatch is printed and swallowed; if it
                // is thrown before removeSignal runs, the entry stays in VideoCallManager.signals.
                try {
                    if (intent != null) {
                        // Both conditions must hold: the "from" extra must equal 3, where a
                        // missing extra reads as 0 and is skipped, and the msgid must already be a
                        // key in VideoCallManager.signals. Otherwise nothing is aborted or
                        // removed, and the broadcast goes on to other receivers.
                        int from = intent.getIntExtra("from", 0);
                        String msgid = intent.getStringExtra("msgid");
                        if (from == 3 && VideoCallManager.signals.containsKey(msgid)) {
                            SlothMsg msg = VideoCallManager.signals.get(msgid);
                            Logger.debug("Slothh signalController BroadcastReceiver " + JSON.toJSONString(msg));
                            // A message whose body is missing or is not MSG_VIDEO_CALL is left
                            // untouched in the map, and the broadcast is not aborted.
                            if (msg.gainBody() != null && msg.gainBody().getMessage_type() == MessageType.MSG_VIDEO_CALL) {
                                MsgVideoCall body = (MsgVideoCall) msg.gainBody();
                                // A business type of 0 leaves the signal to other receivers. Any
                                // non-zero type is claimed here, whether or not it matches
                                // getBusinessType, and abortBroadcast then stops the ordered
                                // broadcast from reaching lower-priority receivers.
                                if (body != null && body.getBusiness_type() != 0) {
                                    abortBroadcast();
                                    // The sender of the incoming body is the peer, and its id is
                                    // handed to the listener callbacks that take a user id.
                                    long userId = body.getSender_id();
                                    SessionDescription sessionDescription;
                                    switch (body.getSignal_type()) {
                                        // Signal 100 carries a raw SDP string, which becomes an
                                        // offer. The exchange flag turns into a boolean that is
                                        // true only for 1, so sendOffer with mobileChoose true on
                                        // the other side arrives here as true.
                                        case 100:
                                            sessionDescription = new SessionDescription(
                                                    SessionDescription.Type.fromCanonicalForm("offer"),
                                                    body.getContent());
                                            if (callListener != null) {
                                                callListener.onRemoteOffer(sessionDescription, body.getRtc_type(), body.getExchange() == 1, userId);
                                            }
                                            break;
                                        // Signal 101 is the counterpart written by sendAnswer; the
                                        // content is wrapped as an answer SDP with the same
                                        // generation and exchange handling as the offer.
                                        case 101:
                                            sessionDescription = new SessionDescription(
                                                    SessionDescription.Type.fromCanonicalForm("answer"),
                                                    body.getContent());
                                            if (callListener != null) {
                                                callListener.onRemoteAnswer(sessionDescription, body.getRtc_type(), body.getExchange() == 1, userId);
                                            }
                                            break;
                                        case 102:
                                            // Signal 102 carries the JSON written by
                                            // sendIceCandidate. The candidate is rebuilt only when
                                            // sdp, sdpMid and sdpMLineIndex are all present. For
                                            // example,
                                            // {"sdpMid":"0","sdpMLineIndex":0,"sdp":"candidate:…"}
                                            // becomes IceCandidate("0", 0, "candidate:…"); if any
                                            // key is missing, the candidate is dropped without a
                                            // callback.
                                            JSONObject bodyParam = JSON.parseObject(body.getContent());
                                            if (bodyParam != null && bodyParam.containsKey("sdp")
                                                    && bodyParam.containsKey("sdpMid")
                                                    && bodyParam.containsKey("sdpMLineIndex")) {
                                                IceCandidate candidate = new IceCandidate(bodyParam.getString("sdpMid"),
                                                        bodyParam.getIntValue("sdpMLineIndex"),
                                                        bodyParam.getString("sdp"));
                                                Logger.log("sloth, Step 9, 接收到远端IceCandidate: %s", msg.gainBodyJsonString());
                                                if (callListener != null) {
                                                    callListener.onRemoteIceCandidate(candidate, body.getRtc_type(), body.getExchange() == 1, userId);
                                                }
                                            }
                                            break;
                                        // Signal 103 is what sendCallLength sends; here it is
                                        // treated as the peer hanging up and reported with the
                                        // message's conversation id rather than the sender id.
                                        case 103:/*回复通话时长*/
                                            Logger.info("SSC信令IM 对方结束通话");
                                            if (callListener != null) {
                                                callListener.onPeerHangUp(msg.getConversationId());
                                            }
                                            break;
                                        case 105:/*响应通话请求*/
                                            // A refusal with is_agree 0. On the initiator's side
                                            // the body is rewritten before it is saved, so the
                                            // stored record reads as sent by me to the peer, with
                                            // the refused text and isSend 1. A non-initiator saves
                                            // it unchanged. Either way the listener gets
                                            // onCallResponse(peer, false, false).
                                            if (body.getIs_agree() == 0) {
                                                //call initiator set receiver_id/sender_id/body content
                                                if(isCallInitiator()) {
                                                    body.setReceiver_id(userId);
                                                    body.setSender_id(myUserId);
                                                    body.setContent(SlothChat.getInstance().getAppContext().getString(R.string.video_call_refused));
                                                    msg.setIsSend(1);
                                                }
                                                VideoCallManager.saveSignalMsg(msg);
                                                if (callListener != null) {
                                                    callListener.onCallResponse(userId, false, false);
                                                }
                                            } else if (body.getIs_agree() == 1) {
                                                //当收到接受信令之何开始开始建立连接
                                                ScreenShareController.getInstance().videoAspect = body.getRatio();
                                                ScreenShareController.getInstance().pendingRequestUrl = body.getRelay();
                                                ScreenShareController.getInstance().pendingRequestCode = body.getFrelay();
                                                ScreenShareController.getInstance().pendingRequestText = body.getUuid();
                                                if (callListener != null) {
                                                    callListener.onCallResponse(userId, true, body.getDouble_rtc() == 1);
                                                }
                                            }
                                            break;
                                        case 106:/*通知对方结束通话*/
                                            // Signal 106 is sent by sendCallHangUp and
                                            // sendCallReject. The initiator flips the direction
                                            // fields as for a refusal; for both roles the content
                                            // becomes the call-ended text before the record is
                                            // saved and onCallEnded gets the conversation id.
                                            if(isCallInitiator()) {
                                                body.setReceiver_id(userId);
                                                body.setSender_id(myUserId);
                                                msg.setIsSend(1);
                                            }
                                            body.setContent(SlothChat.getInstance().getAppContext().getString(R.string.video_call_ended));
                                            VideoCallManager.saveSignalMsg(msg);
                                            if (callListener != null) {
                                                callListener.onCallEnded(msg.getConversationId());
                                            }
                                            break;
                                        case 107://数据接收回调
                                            // Signal 107 is saved to the call record, with the
                                            // direction flipped on the initiator's side, before
                                            // its content is passed on with the sender id.
                                            if(isCallInitiator()) {
                                                body.setReceiver_id(userId);
                                                body.setSender_id(myUserId);
                                                msg.setIsSend(1);
                                            }
                                            VideoCallManager.saveSignalMsg(msg);
                                            if (callListener != null) {
                                                callListener.onDataReceived(userId, body.getContent());
                                            }
                                            break;
                                        case 108:
                                            // Signal 108 comes from sendRatio; the peer's ratio
                                            // replaces videoAspect before the listener runs, and
                                            // double_rtc becomes a boolean that is true only for
                                            // 1.
                                            ScreenShareController.getInstance().videoAspect = body.getRatio();
                                            if (callListener != null) {
                                                callListener.onRatioReceived(body.getDouble_rtc() == 1);
                                            }
                                            break;
                                        case 109:/*收到是否同意双向通话请求*/
                                            // Signal 109 comes from sendDoubleRtc, whose is_agree
                                            // carries the enable flag; videoAspect is updated
                                            // first, then both flags are passed on as booleans.
                                            ScreenShareController.getInstance().videoAspect = body.getRatio();
                                            if (callListener != null) {
                                                callListener.onDoubleRtcResponse(body.getIs_agree() == 1, body.getDouble_rtc() == 1);
                                            }
                                            break;
                                        case 110:/*视频分享禁用*/
                                            // Signals 110 and 111 are the two values of
                                            // sendShareState: 110 reports sharing as off and 111
                                            // as on.
                                            if (callListener != null) {
                                                callListener.onShareStateChanged(false);
                                            }
                                            break;
                                        case 111:
                                            // Unlike the neighbouring cases, this call is made
                                            // without a null check on callListener; any exception
                                            // it causes is caught by the outer handler.
                                            callListener.onShareStateChanged(true);
                                            break;
                                        case 112:
                                            if (callListener != null) {
                                                // Signals 112 and 113 are the two values of
                                                // sendVideoState: 112 reports video as on and 113 as
                                                // off.
                                                callListener.onVideoStateChanged(true);
                                            }
                                            break;
                                        case 113:
                                            if (callListener != null) {
                                                callListener.onVideoStateChanged(false);
                                            }
                                            break;
                                        case 120:/*接收消息从聊天文字消息*/
                                            if (callListener != null) {
                                                // Signal 120 forwards the body content as chat text;
                                                // nothing else in this class sends it.
                                                callListener.onChatTextReceived(body.getContent());
                                            }
                                            break;
                                        case 130://结束通话
                                            if (callListener != null) {
                                                // Signals 130, 141 and 140 carry no payload that is
                                                // read here; each one maps directly to a listener
                                                // call with no arguments.
                                                callListener.onCallFinished();
                                            }
                                            break;
                                        case 141://对方结束服务
                                            if (callListener != null) {
                                                callListener.onServiceEnded();
                                            }
                                            break;
                                        case 140://对方确认收费
                                            if (callListener != null) {
                                                callListener.onChargeConfirmed();
                                            }
                                            break;
                                        case 150://接收礼物
                                            if (callListener != null) {
                                                // Signal 150 is written by sendGift, and 170 by
                                                // sendCustomData; the content goes through unchanged
                                                // together with the sender id.
                                                callListener.onGiftReceived(userId, body.getContent());
                                            }
                                            break;
                                        case 170:
                                            if (callListener != null) {
                                                callListener.onCustomDataReceived(userId, body.getContent());
                                            }
                                            break;
                                        case 180:
                                            if (callListener != null) {
                                                // Signal 180 is written by sendCallBusy.
                                                callListener.onPeerBusy();
                                            }
                                            break;
                                    }
                                    // Reached for every claimed body, including signal types with
                                    // no case here, such as the 104 request written by
                                    // sendCallRequest, which is removed without any callback.
                                    VideoCallManager.removeSignal(msg);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reads ScreenShareController.isHost. It decides which way saved call records point and
     * whether leaveCall announces leaving the room, and it stops sendMicState from sending.
     */
    private boolean isCallInitiator() {
        return ScreenShareController.getInstance().isHost;
    }

    /**
     * Registers the receiver on the application context for the chat-call signal action. Priority
     * 1000 places it ahead of lower-priority receivers of the ordered broadcast, which is what
     * lets abortBroadcast keep claimed signals from them. RECEIVER_NOT_EXPORTED means broadcasts
     * from other apps are not delivered to it. A failure is only printed, which leaves the IM path
     * without incoming signals.
     */
    private void registerSignalReceiver() {
        try {
            Logger.info("sloth SSC信令IM registerBroadCast");
            if (signalReceiver == null) {
                createSignalReceiver();
            }
            IntentFilter filter = new IntentFilter(SlothChat.getInstance().getChatCallSignalRecvBroAction());
            filter.setPriority(1000);
            SlothChat.getInstance().getAppContext().registerReceiver(signalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the room path the candidate goes out through ChatRoomManager on the caller's thread;
     * otherwise it is queued on the executor as signal 102. Both paths serialise the IceCandidate
     * with fastjson, and the receiving side needs its sdp, sdpMid and sdpMLineIndex keys to
     * rebuild it.
     */
    public void sendIceCandidate(final IceCandidate candidate, final int videoRTCGeneration, final boolean isMobile, final long userId) {
        if (this.roomId > 0) {
            try {
                // The log line runs only in multi-room mode; the send below runs in both modes.
                if (multiRoomMode)
                    Logger.info("SSMM sendLocalIceCandidate userId：" + userId);
                ChatRoomManager.getInstance().sendIceCandidate(getBusinessType(), roomId, userId, JSON.toJSONString(candidate), videoRTCGeneration, isMobile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setContent(JSON.toJSONString(candidate));
                        body.setSignal_type(102);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(userId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        // The charge flag is 1 while ScreenWallChargeManager reports charging as
                        // started and 0 otherwise. It is read when the task runs, not when the
                        // call is made, and the same rule applies to every IM send below that sets
                        // it.
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        body.setRtc_type(videoRTCGeneration);
                        body.setExchange(isMobile ? 1 : 0);
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Always uses the IM path, whatever roomId is, and sends signal 106 with the hang-up text and
     * the current time. The message is marked as sent (isSend 1) but, unlike sendCallReject, no
     * local record is saved.
     */
    public void sendCallHangUp(final long userId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall body = new MsgVideoCall();
                    body.setReceiver_id(userId);
                    body.setSender_id(myUserId);
                    body.setSignal_type(106);
                    body.setMessage_type(MessageType.MSG_VIDEO_CALL);
                    body.setType(MessageType.CHAT_CALL_SIGNAL);
                    body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                    body.setBusiness_type(getBusinessType());
                    body.setContent(SlothChat.getInstance().getAppContext().getString(R.string.video_call_hang_up));
                    body.setTimestamp(System.currentTimeMillis());

                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(body);
                    msg.setIsSend(1);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Always uses the IM path. The roomId parameter hides the field, so the channel id written
     * into the body is the argument and the field's value plays no part. After the message is
     * handed to sendSlothMsg, VideoCallManager.setVideoCallStart is called for the invited user.
     */
    public void sendCallInvite(boolean isShare, final long userId, final long roomId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info("SSMM 4 信令发送Request ");
                    MsgVideoCall body = new MsgVideoCall();
                    body.setReceiver_id(userId);
                    body.setSender_id(myUserId);
                    // The invite uses the same signal number, 104, as sendCallRequest, so the two
                    // cannot be told apart by signal type when they arrive.
                    body.setSignal_type(104);
                    body.setMessage_type(MessageType.MSG_VIDEO_CALL);
                    body.setType(MessageType.CHAT_CALL_SIGNAL);
                    body.setBusiness_type(getBusinessType());
                    // In a 104 request is_agree does not mean consent: it carries the share flag,
                    // 1 when isShare is true and 0 otherwise.
                    body.setIs_agree(isShare ? 1 : 0);
                    body.setMultiRoomId(roomId);/*多人频道ID*/
                    // While charging is started, the request also carries the charge rule and
                    // history id as set by ScreenWallChargeManager, plus the unfinished model
                    // serialised to JSON when there is one.
                    if (ScreenWallChargeManager.getInstance().isStarted()) {
                        body.setCharge(1);
                        body.setChargeRule(JSON.toJSONString(ScreenWallChargeManager.getInstance().getRule()));
                        SSUnfinishedModel unfinishedModel = ScreenWallChargeManager.getInstance().getUnfinished();
                        if (unfinishedModel != null) {
                            body.setUnfinishedModel(JSON.toJSONString(unfinishedModel));
                        }
                        body.setHistoryId(ScreenWallChargeManager.getInstance().getHistoryId());
                    }
                    body.setUserAuto();
                    // The local scale ratio goes out only for a share request; for example,
                    // isShare false leaves the body's ratio as MsgVideoCall sets it by default.
                    if (isShare)
                        body.setRatio(ScreenShareController.getInstance().scaleRatio);
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(body);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                    //set setVideoCallStart
                    VideoCallManager.setVideoCallStart(1, userId, 7017);
                    Logger.info("SSMM   信令发送Request end");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the 105 consent signal over IM with no roomId check and no relay fields. Unlike
     * sendCallAnswerState, it saves no local record for either answer. The ratio is added only
     * when accepting while isShare is set.
     */
    public void sendCallResponse(final boolean shouldAccept, final long userId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall body = new MsgVideoCall();
                    body.setReceiver_id(userId);
                    body.setSender_id(myUserId);
                    body.setSignal_type(105);
                    // The uuid of this new body is stored as pendingRequestText before anything is
                    // sent, so the controller keeps the id of the response it is about to send.
                    ScreenShareController.getInstance().pendingRequestText = body.getUuid();
                    body.setMessage_type(MessageType.MSG_VIDEO_CALL);
                    body.setType(MessageType.CHAT_CALL_SIGNAL);
                    body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                    body.setBusiness_type(getBusinessType());
                    if (shouldAccept) {/*同意*/
                        body.setIs_agree(1);
                        if (ScreenShareController.getInstance().isShare)
                            body.setRatio(ScreenShareController.getInstance().scaleRatio);
                    } else {
                        body.setIs_agree(0);
                    }
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(body);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Room path: the SDP text goes to ChatRoomManager right away. IM path: signal 100 is queued,
     * with the exchange flag written as 1 for mobileChoose true and 0 for false. onRemoteOffer on
     * the receiving side turns that back into the same boolean.
     */
    public void sendOffer(final SessionDescription sessionDescription, final int videoRTCGeneration, boolean mobileChoose, final long userId) {
        if (this.roomId > 0) {
            try {
                if (multiRoomMode)
                    Logger.info("SSMM sendOfferSdp userId：" + userId + " roomId:"+roomId);
                ChatRoomManager.getInstance().sendCallOffer(getBusinessType(), roomId, userId, sessionDescription.description, videoRTCGeneration, mobileChoose);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setContent(sessionDescription.description);
                        body.setSignal_type(100);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(userId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        body.setRtc_type(videoRTCGeneration);
                        body.setExchange(mobileChoose ? 1 : 0);
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void sendCallRequest(final long userId) {
        // isShare is captured on the caller's thread before queuing, so the value at call time is
        // what gets sent, even if the flag changes before the task runs.
        final boolean isShared = ScreenShareController.getInstance().isShare;
        if (roomId > 0) {
            // This room-path call has no try block of its own, so an exception from
            // ChatRoomManager reaches the caller. The channel id argument is the room id only in
            // multi-room mode and 0 otherwise.
            ChatRoomManager.getInstance().sendCallRequest(getBusinessType(), roomId, userId, isShared, multiRoomMode ? roomId : 0);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setReceiver_id(userId);
                        body.setSender_id(myUserId);
                        body.setSignal_type(104);
                        body.setMessage_type(MessageType.MSG_VIDEO_CALL);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setBusiness_type(getBusinessType());
                        body.setIs_agree(isShared ? 1 : 0);
                        body.setMultiRoomId(multiRoomMode ? roomId : 0);/*多人频道ID*/
                        // Non-VIP sessions with VIP synch disabled always send SynchReporter's
                        // network level as frelay. Other sessions draw nextInt(10), a value from 0
                        // to 9, and send that level only when the draw is above
                        // AppConfig.pageSize, and 10 otherwise. So a pageSize of 9 or more always
                        // sends 10, and a negative pageSize always sends the level.
                        if (!SessionManager.getInstance().isVip() && !SessionManager.getInstance().isVipSynchEnabled()) {
                            body.setFrelay(SynchReporter.getSynchNetworkLevel());
                        } else {
                            int x = new Random().nextInt(10);
                            if (x > AppConfig.pageSize) {
                                body.setFrelay(SynchReporter.getSynchNetworkLevel());
                            } else {
                                body.setFrelay(10);
                            }
                        }
                        if (ScreenWallChargeManager.getInstance().isStarted()) {
                            body.setCharge(1);
                            body.setChargeRule(JSON.toJSONString(ScreenWallChargeManager.getInstance().getRule()));
                            SSUnfinishedModel unfinishedModel = ScreenWallChargeManager.getInstance().getUnfinished();
                            if (unfinishedModel != null) {
                                body.setUnfinishedModel(JSON.toJSONString(unfinishedModel));
                            }
                            body.setHistoryId(ScreenWallChargeManager.getInstance().getHistoryId());
                        }
                        body.setUserAuto();
                        if (isShared)
                            body.setRatio(ScreenShareController.getInstance().scaleRatio);
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                        // Called only after sendSlothMsg has returned without throwing; an
                        // exception while building or sending skips it.
                        VideoCallManager.setVideoCallStart(1, userId, 7017);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Mirrors sendOffer for the answer SDP: the room path goes through
     * ChatRoomManager.sendCallAnswer, and the IM path queues signal 101 with the same generation
     * and exchange encoding.
     */
    public void sendAnswer(final SessionDescription sessionDescription, final int videoRTCGeneration, boolean mobileChoose, final long userId) {
        if (this.roomId > 0) {
            try {
                if (multiRoomMode)
                    Logger.info("SSMM 11 发送answer userId：" + userId);
                ChatRoomManager.getInstance().sendCallAnswer(getBusinessType(), roomId, userId, sessionDescription.description, videoRTCGeneration, mobileChoose);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setContent(sessionDescription.description);
                        body.setSignal_type(101);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(userId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        body.setRtc_type(videoRTCGeneration);
                        body.setExchange(mobileChoose ? 1 : 0);
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Replies to a call request. The room path passes the agree flag, and the channel id in
     * multi-room mode, to ChatRoomManager and returns; this call has no local try block. The IM
     * path builds a 105 that echoes the pending relay values and, for a decline only, saves a
     * local record and clears the end-call state.
     */
    public void sendCallAnswerState(boolean agree, final long userId) {
        if (this.roomId > 0) {
            ChatRoomManager.getInstance().sendCallReply(getBusinessType(), roomId, userId, agree, multiRoomMode ? roomId : 0);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        // relay and frelay are copied from ScreenShareController's
                        // pendingRequestUrl and pendingRequestCode. On the receiving side, an
                        // accepted 105 stores these fields back into the same controller fields.
                        body.setRelay(ScreenShareController.getInstance().pendingRequestUrl);
                        body.setFrelay(ScreenShareController.getInstance().pendingRequestCode);
                        // The fresh body's uuid becomes pendingRequestText, as in
                        // sendCallResponse, so the controller holds the id of this reply.
                        ScreenShareController.getInstance().pendingRequestText = body.getUuid();
                        body.setReceiver_id(userId);
                        body.setSender_id(myUserId);
                        body.setSignal_type(105);
                        body.setMessage_type(MessageType.MSG_VIDEO_CALL);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        if (agree) {/*同意*/
                            body.setIs_agree(1);
                            if (ScreenShareController.getInstance().isShare)
                                body.setRatio(ScreenShareController.getInstance().scaleRatio);
                        } else {
                            body.setIs_agree(0);
                            body.setContent(SlothChat.getInstance().getAppContext().getString(R.string.video_call_declined));
                        }
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                        // An acceptance ends here after sending, with no local record. Only a
                        // decline goes on to be saved and to clear the end-call state.
                        if (agree)
                            return;
                        msg.setIsSend(1);
                        // 非发起方：按对方发来的消息保存
                        if(!isCallInitiator()) {
                            body.setReceiver_id(myUserId);
                            body.setSender_id(userId);
                            msg.setConversationId(userId);
                            msg.setIsSend(0);
                        }
                        VideoCallManager.saveSignalMsg(msg);
                        // Runs only for a decline that reached this point without an exception.
                        VideoCallManager.clearEndCall();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 是否启用音频
     */
    public void sendMicState(boolean enable) {
        // Sends only when a room is set and this side is not the call initiator; in every other
        // case the call does nothing. The target is always peerUserId, so setupRoom must have run
        // for the right peer to get it.
        try {
            if (roomId > 0 && !isCallInitiator()) {
                ChatRoomManager.getInstance().sendCallToggle(getBusinessType(), roomId, peerUserId, enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Room path: ChatRoomManager.sendCallSwitch. IM path: signal 111 when enable is true and 110
     * when false; the receiver maps 111 to onShareStateChanged(true) and 110 to false.
     */
    public void sendShareState(boolean enable, long userId) {
        if (this.roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendCallSwitch(getBusinessType(), roomId, userId, enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setSignal_type(enable ? 111 : 110);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(userId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Always addressed to peerUserId. On the room path a full body (112 for enable true, 113 for
     * false) is built and handed to ChatRoomManager.sendCallSignal on the caller's thread, without
     * the charge flag that the IM path adds.
     */
    public void sendVideoState(boolean enable) {
        if (this.roomId > 0) {
            try {
                MsgVideoCall body = new MsgVideoCall();
                body.setSignal_type(enable ? 112 : 113);
                body.setSender_id(myUserId);
                body.setReceiver_id(peerUserId);
                body.setType(MessageType.CHAT_CALL_SIGNAL);
                body.setBusiness_type(getBusinessType());
                ChatRoomManager.getInstance().sendCallSignal(getBusinessType(), roomId, peerUserId, body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setSignal_type(enable ? 112 : 113);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(peerUserId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * Sends the call length as signal 103, which the receiving side reports as onPeerHangUp. On
     * the IM path a local record is saved as well, with the direction flipped for a non-initiator
     * after the send call.
     */
    public void sendCallLength(final long videoLength, final long userId) {
        if (this.roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendCallDuration(getBusinessType(), roomId, userId, videoLength);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setSignal_type(103);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(userId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        body.setLength(videoLength);
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        msg.setIsSend(1);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                        // 非发起方：按对方发来的消息保存
                        if (!isCallInitiator()) {
                            body.setSender_id(userId);
                            body.setReceiver_id(myUserId);
                            msg.allotBody(body);
                            msg.setConversationId(userId);
                            msg.setIsSend(0);
                        }
                        VideoCallManager.saveSignalMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*发送视频比例*/
    public void sendRatio() {
        // Both paths address peerUserId. The IM body carries the local scaleRatio, which the
        // receiver stores as videoAspect before calling onRatioReceived.
        if (this.roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendCallRatio(getBusinessType(), roomId, peerUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setSignal_type(108);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(peerUserId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        body.setRatio(ScreenShareController.getInstance().scaleRatio);
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * is_agree carries the enableDouble flag (1 or 0) and arrives as the first argument of
     * onDoubleRtcResponse. The room path builds the same 109 body without the charge flag and
     * sends it through sendCallSignal.
     */
    public void sendDoubleRtc(boolean enableDouble) {
        if (this.roomId > 0) {
            try {
                MsgVideoCall body = new MsgVideoCall();
                body.setSignal_type(109);
                body.setSender_id(myUserId);
                body.setReceiver_id(peerUserId);
                body.setType(MessageType.CHAT_CALL_SIGNAL);
                body.setBusiness_type(getBusinessType());
                body.setIs_agree(enableDouble ? 1 : 0);
                body.setRatio(ScreenShareController.getInstance().scaleRatio);
                ChatRoomManager.getInstance().sendCallSignal(getBusinessType(), roomId, peerUserId, body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setSignal_type(109);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(peerUserId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        body.setIs_agree(enableDouble ? 1 : 0);
                        body.setRatio(ScreenShareController.getInstance().scaleRatio);
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The room path sends the gift id through sendCallNotice with no local try block, so
     * exceptions from it reach the caller. The IM path queues signal 150 to peerUserId.
     */
    public void sendGift(String giftId) {
        if (this.roomId > 0) {
            ChatRoomManager.getInstance().sendCallNotice(getBusinessType(), roomId, peerUserId, giftId);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setSignal_type(150);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(peerUserId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        // giftId is passed through unchanged as the content. The receive side hands
                        // it to onGiftReceived.
                        body.setContent(giftId);
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                        Logger.log("sloth, 发送礼物！id:%s", giftId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The room path passes the text through sendCallContent without a local try block; the IM path
     * queues signal 170 to peerUserId.
     */
    public void sendCustomData(final String msg) {
        if (this.roomId > 0) {
            ChatRoomManager.getInstance().sendCallContent(getBusinessType(), roomId, peerUserId, msg);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setSignal_type(170);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(peerUserId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        // This msg is still the method's String parameter; the SlothMsg local with
                        // the same name is declared only on the next line.
                        body.setContent(msg);
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Room path: ChatRoomManager.sendCallEnd. IM path: the same 106 body as sendCallHangUp, but
     * here a local record is also saved, turned around for a non-initiator so that it reads as
     * received from the peer.
     */
    public void sendCallReject(final long userId) {
        if (this.roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendCallEnd(getBusinessType(), roomId, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setReceiver_id(userId);
                        body.setSender_id(myUserId);
                        body.setSignal_type(106);
                        body.setMessage_type(MessageType.MSG_VIDEO_CALL);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        body.setContent(SlothChat.getInstance().getAppContext().getString(R.string.video_call_hang_up));
                        body.setTimestamp(System.currentTimeMillis());

                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        msg.setIsSend(1);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                        // 非发起方：按对方发来的消息保存
                        if (!isCallInitiator()) {
                            body.setReceiver_id(myUserId);
                            body.setSender_id(userId);
                            msg.setConversationId(userId);
                            msg.setIsSend(0);
                        }
                        VideoCallManager.saveSignalMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Tells the peer this side is busy: sendCallCancel on the room path, signal 180 on the IM
     * path, which the receiver maps to onPeerBusy. The target is always peerUserId.
     */
    public void sendCallBusy() {
        if (this.roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendCallCancel(getBusinessType(), roomId, peerUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgVideoCall body = new MsgVideoCall();
                        body.setSignal_type(180);
                        body.setSender_id(myUserId);
                        body.setReceiver_id(peerUserId);
                        body.setType(MessageType.CHAT_CALL_SIGNAL);
                        body.setCharge(ScreenWallChargeManager.getInstance().isStarted() ? 1 : 0);
                        body.setBusiness_type(getBusinessType());
                        SlothMsg msg = new SlothMsg();
                        msg.allotBody(body);
                        SlothChatManager.getInstance().sendSlothMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sets up a one-to-one call by storing the peer, reading the own user id and choosing the
     * transport. A roomId of 0 or less keeps later sends on the IM path and registers no room
     * callback. multiRoomMode is left as it is.
     */
    public void setupRoom(long roomId, long peerUserId) {
        try {
            this.peerUserId = peerUserId;
            myUserId = SessionManager.getInstance().getUserId();
            this.roomId = roomId;
            if (roomId > 0) {
                ChatRoomManager.getInstance().registerCallBack(roomId, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on multi-room mode for the given room and refreshes myUserId. It does not change
     * peerUserId, so signals addressed to the peer by default still go to whoever setupRoom last
     * set.
     */
    public void enterMultiRoom(long roomId) {
        try {
            Logger.info("SSMM 2 信令开启多人模式 " + roomId);
            multiRoomMode = true;
            this.roomId = roomId;
            myUserId = SessionManager.getInstance().getUserId();
            if (roomId > 0) {
                ChatRoomManager.getInstance().registerCallBack(roomId, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters the room callback using the room id as a string, then clears multi-room mode and
     * resets roomId to 0, so later sends use the IM path.
     */
    public void exitMultiRoom() {
        try {
            Logger.info("SSMM 14 信令 退出多人模式");
            ChatRoomManager.getInstance().unregisterCallBack(String.valueOf(roomId));
            multiRoomMode = false;
            this.roomId = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a room is set, only the initiator tells the room that it is leaving, and roomId returns
     * to 0 in either role; peerUserId is always cleared. multiRoomMode and the room callback are
     * changed only by exitMultiRoom.
     */
    public void leaveCall() {
        try {
            if (this.roomId > 0) {
                if (isCallInitiator()) {
                    ChatRoomManager.getInstance().sendMemberInOut(getBusinessType(), myUserId, roomId, false);
                }
                this.roomId = 0;
            }
            this.peerUserId = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a kick for the given user only when a room is set; otherwise the call does nothing.
     */
    public void removeMember(long userId) {
        try {
            if (this.roomId > 0) {
                ChatRoomManager.getInstance().sendKickMember(getBusinessType(), userId, roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the other empty overrides ignore their room events; only member kicks, mic changes
     * and video-call signals affect this controller.
     */
    @Override
    public void onRoomClosed(int businessType) {
    }

    /**
     * Handled only in multi-room mode, and without a business-type check. If the kicked member is
     * this user, a toast is shown and ScreenShareController.beKicked runs. For anyone else, a
     * toast names the member in quotes and the listener is told that member's state is now false.
     */
    @Override
    public void onMemberKicked(int businessType, RoomMemberModel member) {
        try {
            if (multiRoomMode) {
                if (member.getUserId() == myUserId) {
                    BitmapUtil.showToastResId(R.string.kicked_out_of_room);
                    ScreenShareController.getInstance().beKicked();
                } else {
                    BitmapUtil.showToast(String.format(BitmapUtil.getStringRes(R.string.member_kicked_out), "'" + member.getUserName() + "'"));
                    if (callListener != null)
                        callListener.onMemberStateChanged(member, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Events with another business type are dropped. In multi-room mode the member and the all
     * flag are forwarded as is. In one-to-one mode an event for the peer with all false counts as
     * the peer hanging up: with peerUserId 42, an event for member 42 calls onPeerHangUp(42). With
     * peerUserId 0, only a member id of 0 passes.
     */
    @Override
    public void onMicStateChanged(int businessType, RoomMemberModel currentUser, long time, boolean all, boolean enable) {
        try {
            if (businessType != getBusinessType())
                return;
            if (multiRoomMode) {
                if (callListener != null) {
                    callListener.onMemberStateChanged(currentUser, all);
                }
            } else {
                if (peerUserId == 0 || currentUser.getUserId() == peerUserId) {
                    if (!all) {
                        if (currentUser.getUserId() == peerUserId && callListener != null) {
                            callListener.onPeerHangUp(currentUser.getUserId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onJoinInOut(int businessType, int status, ChatRoomModel roomModel) {
    }

    /**
     * Room-path counterpart of the broadcast receiver. It keeps only signals with this
     * controller's business type; in one-to-one mode it also drops senders other than the peer,
     * unless peerUserId is 0. Nothing is saved to VideoCallManager here, and callbacks get the
     * member's id instead of a conversation id.
     */
    @Override
    public void onVideoCallReceived(int businessType, RoomMemberModel currentUser, MsgVideoCall body) {
        try {
            if (businessType != getBusinessType())
                return;
            if (!multiRoomMode && peerUserId != 0 && currentUser.getUserId() != peerUserId) {
                return;
            }
            long userId = currentUser.getUserId();
            SessionDescription sessionDescription;
            switch (body.getSignal_type()) {
                case 100:
                    sessionDescription = new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm("offer"),
                            body.getContent());
                    if (callListener != null) {
                        callListener.onRemoteOffer(sessionDescription, body.getRtc_type(), body.getExchange() == 1, userId);
                    }
                    break;
                case 101:
                    sessionDescription = new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm("answer"),
                            body.getContent());
                    if (callListener != null) {
                        callListener.onRemoteAnswer(sessionDescription, body.getRtc_type(), body.getExchange() == 1, userId);
                    }
                    break;
                case 102:
                    // Same rule as the broadcast path: all three keys sdp, sdpMid and
                    // sdpMLineIndex must be present, otherwise the candidate is dropped without a
                    // callback.
                    JSONObject bodyParam = JSON.parseObject(body.getContent());
                    if (bodyParam != null && bodyParam.containsKey("sdp")
                            && bodyParam.containsKey("sdpMid")
                            && bodyParam.containsKey("sdpMLineIndex")) {
                        IceCandidate candidate = new IceCandidate(bodyParam.getString("sdpMid"),
                                bodyParam.getIntValue("sdpMLineIndex"),
                                bodyParam.getString("sdp"));
                        if (callListener != null)
                            callListener.onRemoteIceCandidate(candidate, body.getRtc_type(), body.getExchange() == 1, userId);
                    }
                    break;
                case 105:/*响应通话请求*/
                    //当收到接受信令之何开始开始建立连接
                    ScreenShareController.getInstance().videoAspect = body.getRatio();
                    ScreenShareController.getInstance().pendingRequestUrl = body.getRelay();
                    ScreenShareController.getInstance().pendingRequestCode = body.getFrelay();
                    ScreenShareController.getInstance().pendingRequestText = body.getUuid();
                    if (callListener != null) {
                        callListener.onCallResponse(userId, body.getIs_agree() == 1, body.getDouble_rtc() == 1);
                    }
                    break;
                case 106:/*通知对方结束通话*/
                    if (callListener != null) {
                        // The member id is passed to onCallEnded here, where the broadcast path
                        // passes the message's conversation id.
                        callListener.onCallEnded(userId);
                    }
                    break;
                case 107://数据接收回调
                    if (callListener != null) {
                        callListener.onDataReceived(userId, body.getContent());
                    }
                    break;
                case 108:
                    ScreenShareController.getInstance().videoAspect = body.getRatio();
                    if (callListener != null) {
                        callListener.onRatioReceived(body.getDouble_rtc() == 1);
                    }
                    break;
                case 103:/*回复通话时长*/
                    if (callListener != null) {
                        // As on the broadcast path, 103 counts as the peer hanging up, reported
                        // here with the member id.
                        callListener.onPeerHangUp(userId);
                    }
                    break;
                case 109:/*收到是否同意双向通话请求*/
                    ScreenShareController.getInstance().videoAspect = body.getRatio();
                    if (callListener != null) {
                        callListener.onDoubleRtcResponse(body.getIs_agree() == 1, body.getDouble_rtc() == 1);
                    }
                    break;
                case 110:/*视频分享禁用*/
                    if (callListener != null) {
                        callListener.onShareStateChanged(false);
                    }
                    break;
                case 111:
                    // Unlike the broadcast path, 111 here is null-checked like the other cases.
                    if (callListener != null) {
                        callListener.onShareStateChanged(true);
                    }
                    break;
                case 112:
                    if (callListener != null) {
                        callListener.onVideoStateChanged(true);
                    }
                    break;
                case 113:
                    if (callListener != null) {
                        callListener.onVideoStateChanged(false);
                    }
                    break;
                case 120:/*接收消息*/
                    if (callListener != null) {
                        callListener.onChatTextReceived(body.getContent());
                    }
                    break;
                case 130://结束通话
                    if (callListener != null) {
                        callListener.onCallFinished();
                    }
                    break;
                case 141://对方结束服务
                    if (callListener != null) {
                        callListener.onServiceEnded();
                    }
                    break;
                case 140://对方确认收费
                    if (callListener != null) {
                        callListener.onChargeConfirmed();
                    }
                    break;
                case 150://接收礼物
                    if (callListener != null) {
                        callListener.onGiftReceived(userId, body.getContent());
                    }
                    break;
                case 170:
                    if (callListener != null) {
                        callListener.onCustomDataReceived(userId, body.getContent());
                    }
                    break;
                case 180:
                    if (callListener != null) {
                        callListener.onPeerBusy();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGiftReceived(int businessType, RoomMemberModel currentUser, GiftDataModel giftDataModel) {

    }

    @Override
    public void onNoticeReceived(int businessType, String content) {

    }

    @Override
    public void onGiftSent(int businessType, int status, int giftType, long giftId) {
        //不进行处理
    }

    @Override
    public void onGiftPlayed(int businessType, int status, RoomMemberModel currentUser, GiftDataModel rewardData) {

    }

    @Override
    public void onMessageReceived(int businessType, int status, RoomMemberModel currentUser, String content) {

    }

    @Override
    public void onUserStatusChanged(int businessType, long userId) {

    }

    @Override
    public void onCountChanged(int businessType, int count) {

    }

    @Override
    public void onMemberExtraUpdated(int businessType, int status, long time, RoomMemberModel currentUser, HashMap roomExtraModel) {

    }

    @Override
    public void onRoomDisbanded(long roomId) {
    }

    @Override
    public void onSeatChanged(int businessType, int status, int seat, long userId) {
    }

    @Override
    public void onRoomCreated(int businessType, int status, ChatRoomModel room) {
    }

    @Override
    public void onRoomInfoGot(int businessType, int status, ChatRoomModel room) {
    }
}
