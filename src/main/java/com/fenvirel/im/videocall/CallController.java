/*
 * Runs the call-signalling side of a one-to-one voice or video call. Callbacks from the call layer
 * post work onto a looper executor, which wraps each step (request, accept or decline, offer,
 * answer, ICE candidate, hang-up) in a MsgVideoCall or MsgVoiceCall body and sends it through
 * SlothChatManager. Incoming signals arrive as broadcasts carrying a message id; the receiver
 * looks the message up in VideoCallManager.signals, checks it belongs to the current peer, and
 * forwards it to the SignalingListener. All steps share the current CallSessionState, whose
 * screenShared flag picks the video or voice body and whose videoEnabled flag sets the direction
 * of saved history records. The constructor starts the looper and registers the receiver, and
 * onHangup undoes both.
 */
package com.fenvirel.im.videocall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.chat.chatbodys.MsgVoiceCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.order.ChatOrderManager;
import com.fenvirel.synchfun.R;

import java.util.Random;

import app.screenshare.ScreenWallChargeManager;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import app.rtc.LooperExecutor;
import app.rtc.SignalingListener;

import app.util2.Logger;

import app.util2.CommonUtils;
import app.util2.DebugLog;

import videocall.SynchReporter;

/**
 * Links the call layer and the chat transport in both directions: CallListener callbacks become
 * outgoing signals, and incoming signal broadcasts become SignalingListener calls.
 */
public class CallController implements CallListener {

    /**
     * Current call state, read by every send path and by the receiver. It is set by onCallState or
     * setConnectionParameters; only some methods check it for null, so the others rely on it being
     * set first.
     */
    private CallSessionState connectionParameters;

    /**
     * Receives decoded remote signals from signalReceiver: remote SDP, ICE candidates, accept or
     * decline, cancel, hang-up, camera changes and warnings.
     */
    private SignalingListener events;
    /**
     * Single looper that runs the send work posted by the callbacks in order. It is started in the
     * constructor and stopped in onHangup.
     */
    private final LooperExecutor executor;
    /**
     * Business type stamped on every outgoing video body. It starts at 0, and the receiver only
     * handles incoming video signals whose business type is 0.
     */
    private int businessType = 0;


    /**
     * Order matters here: the looper must run before any callback posts work to it, and the
     * receiver is registered at once so signals sent by the peer early in the call are not missed.
     */
    public CallController(SignalingListener events, final LooperExecutor executor) {
        this.events = events;
        this.executor = executor;
        executor.startLooper();
        registerSignalReceiver();
    }

    /**
     * 发送通话接听或否 信息
     *
     * @param accept
     */
    private void sendCallResponse(boolean accept) {
        // Builds the START_RESPONSE answer to an incoming request. is_agree is 1 to accept or 0 to
        // decline. Nothing is sent if no call state has been set yet.
        Logger.log("sloth, 准备发送响应...." + accept + "---connectionParameters: " + connectionParameters);
        if (connectionParameters != null) {
            // screenShared picks the body type. The video body also carries businessType, and the
            // voice body does not.
            if (connectionParameters.screenShared) {
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setReceiver_id(connectionParameters.peerId);
                msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_START_RESPONSE);
                msgVideoCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setBusiness_type(businessType);
                msgVideoCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Da));
                // The relay values are whatever VideoCallManager holds at this moment, so the
                // reply echoes them back to the caller.
                msgVideoCall.setFrelay(VideoCallManager.frelay);
                msgVideoCall.setRelay(VideoCallManager.address);
                // Accepting moves the shared VideoCallManager state to CONNECTING before the reply
                // goes out. Declining leaves the state alone, and the call is cleared below
                // instead.
                if (accept) {
                    msgVideoCall.setIs_agree(1);
                    VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_CONNECTING);
                } else {
                    msgVideoCall.setIs_agree(0);
                }
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVideoCall);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                // Only a decline is written to local history here. For an accept, the history
                // record is written later in the call.
                if (!accept) {
                    //如果是拒绝，则自己保存该消息， 对方的保存交由对方处理
                    slothMsg.setIsSend(1);
                    // When videoEnabled is false, the body is rewritten after the send call.
                    // Sender and receiver swap and isSend becomes 0, so the saved record reads as
                    // a message from the peer in the peer's conversation. When videoEnabled is
                    // true, it is saved as our own outgoing message.
                    if (!connectionParameters.videoEnabled) {
                        msgVideoCall.setReceiver_id(SlothChat.getInstance().getUserId());
                        msgVideoCall.setSender_id(connectionParameters.peerId);
                        slothMsg.setConversationId(connectionParameters.peerId);
                        slothMsg.setIsSend(0);
                    }
                    // The save happens before clearEndCall, so the record is written while
                    // VideoCallManager still holds the ended call's data.
                    VideoCallManager.saveSignalMsg(slothMsg);
                    //通讯清空缓存视频通话标识
                    VideoCallManager.clearEndCall();
                }
                Logger.logf("sloth, Step1 ,是否同意对方视频通话的请求: %s , 发送响应: %s", accept, slothMsg.gainBodyJsonString());
            } else {
                // The voice branch mirrors the video branch, except that it sets no business type
                // and logs the relay pair.
                MsgVoiceCall msgVideoCall = new MsgVoiceCall();
                msgVideoCall.setReceiver_id(connectionParameters.peerId);
                msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_START_RESPONSE);
                msgVideoCall.setMessage_type(MessageType.MSG_VOICE_CALL);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Da));
                msgVideoCall.setFrelay(VideoCallManager.frelay);
                msgVideoCall.setRelay(VideoCallManager.address);
                Logger.log("sloth, sendMyResponse 回复语音信令，设置Relay: " + msgVideoCall.getRelay() + "  frelay: " + msgVideoCall.getFrelay());
                if (accept) {
                    msgVideoCall.setIs_agree(1);
                    VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_CONNECTING);
                } else {
                    msgVideoCall.setIs_agree(0);
                }
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVideoCall);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                if (!accept) {
                    //如果是拒绝，则自己保存该消息， 对方的保存交由对方处理
                    slothMsg.setIsSend(1);
                    if (!connectionParameters.videoEnabled) {
                        msgVideoCall.setReceiver_id(SlothChat.getInstance().getUserId());
                        msgVideoCall.setSender_id(connectionParameters.peerId);
                        slothMsg.setConversationId(connectionParameters.peerId);
                        slothMsg.setIsSend(0);
                    }
                    VideoCallManager.saveSignalMsg(slothMsg);
                    //通讯清空缓存视频通话标识
                    VideoCallManager.clearEndCall();
                }
                Logger.logf("sloth, Step1 ,是否同意对方语音通话的请求: %s , 发送响应: %s", accept, slothMsg.gainBodyJsonString());
            }
        }
    }

    /**
     * 发送通话请求
     */
    private void sendCallRequest() {
        // Sends the opening START_REQUEST to connectionParameters.peerId and moves
        // VideoCallManager into the STARTING state for that peer. Nothing happens if no call state
        // is set.
        if (connectionParameters != null) {
            if (connectionParameters.screenShared) {
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setReceiver_id(connectionParameters.peerId);
                msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
                msgVideoCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setBusiness_type(businessType);
                // For VIP users, frelay is random. nextInt(10) gives 0..9, and the reported
                // network level is used only when that draw exceeds AppConfig.pageSize, otherwise
                // 10 is sent. If pageSize is 9 or more, the result is always 10. If pageSize is 5,
                // draws 6..9 send the network level.
                if (SessionManager.getInstance().isVip() || SessionManager.getInstance().isVipSynchEnabled()) {
                    int percent = new Random().nextInt(10);
                    msgVideoCall.setFrelay(percent > AppConfig.pageSize ? SynchReporter.getSynchNetworkLevel() : 10);
                } else {
                    msgVideoCall.setFrelay(SynchReporter.getSynchNetworkLevel());
                }
                // In a request, is_agree carries the audioEnabled flag rather than an accept or
                // decline answer.
                msgVideoCall.setIs_agree(connectionParameters.audioEnabled ? 1 : 0);
                // The charged form needs all three: remoteMuted, a non-empty historyId and a
                // chargeRule. It then sends charge 1, business type 9, the history id and the
                // order user info and rule as JSON. If any one is missing, it falls to the caller
                // check below.
                if (connectionParameters.remoteMuted && CommonUtils.isNotEmptyText(VideoCallManager.historyId) && VideoCallManager.chargeRule != null) {
                    msgVideoCall.setCharge(1);
                    msgVideoCall.setBusiness_type(9);
                    msgVideoCall.setHistoryId(VideoCallManager.historyId);
                    msgVideoCall.setUserInfo(JSON.toJSONString(ChatOrderManager.getOrderUserInfo()));
                    msgVideoCall.setChargeRule(JSON.toJSONString(VideoCallManager.chargeRule));
                } else if (connectionParameters.isCaller) {
                    msgVideoCall.setCharge(0);
                    msgVideoCall.setBusiness_type(29);
                    msgVideoCall.setUserInfo(JSON.toJSONString(ChatOrderManager.getOrderUserInfo()));
                }
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVideoCall);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                // The call state is recorded as STARTING only after the send call, together with
                // the peer and the message type, so later signals can be matched to this call.
                VideoCallManager.setVideoCallStart(VideoCallManager.VIDEO_CALL_STATE_STARTING, connectionParameters.peerId, MessageType.MSG_VIDEO_CALL);
                Logger.logf("sloth, Step 1 发起视频通话请求:  %s", slothMsg.gainBodyJsonString());
            } else {
                MsgVoiceCall voiceCall = new MsgVoiceCall();
                voiceCall.setReceiver_id(connectionParameters.peerId);
                voiceCall.setSender_id(SlothChat.getInstance().getUserId());
                voiceCall.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
                voiceCall.setMessage_type(MessageType.MSG_VOICE_CALL);
                voiceCall.setType(MessageType.CHAT_CALL_SIGNAL);
                // The voice request adds a sleep flag taken from localMuted. Its frelay is the
                // audio network level, with no random choice.
                voiceCall.setSleep(connectionParameters.localMuted ? 1 : 0);
                voiceCall.setFrelay(SynchReporter.getAudioNetworkLevel());
                // The charged voice form mirrors the video one with business type 8; the caller
                // form uses 28.
                if (connectionParameters.remoteMuted && CommonUtils.isNotEmptyText(VideoCallManager.historyId) && VideoCallManager.chargeRule != null) {
                    voiceCall.setCharge(1);
                    voiceCall.setBusiness_type(8);
                    voiceCall.setHistoryId(VideoCallManager.historyId);
                    voiceCall.setUserInfo(JSON.toJSONString(ChatOrderManager.getOrderUserInfo()));
                    voiceCall.setChargeRule(JSON.toJSONString(VideoCallManager.chargeRule));
                } else if (connectionParameters.isCaller) {
                    voiceCall.setCharge(0);
                    voiceCall.setBusiness_type(28);
                    voiceCall.setUserInfo(JSON.toJSONString(ChatOrderManager.getOrderUserInfo()));
                }
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(voiceCall);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                VideoCallManager.setVideoCallStart(VideoCallManager.VIDEO_CALL_STATE_STARTING, connectionParameters.peerId, MessageType.MSG_VOICE_CALL);
                Logger.logf("sloth, Step 1 发起语音通话请求:  %s", slothMsg.gainBodyJsonString());
            }
        }
    }

    @Override
    public void onCallState(final CallSessionState sessionState) {
        // The state is stored on the calling thread before the request is posted, so the queued
        // sendCallRequest and any signal handled meanwhile see the new state.
        this.connectionParameters = sessionState;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendCallRequest();
            }
        });
    }


    @Override
    public void onHangup() {
        // Stops the looper and unregisters the receiver. After this, signals for this controller
        // are no longer received, and work posted later depends on how LooperExecutor treats a
        // stopped looper.
        executor.stopLooper();
        unregisterSignalReceiver();
    }

    @Override
    public void onError(final int code) {
        // The code is passed on as the length field of a CHANGE_CAMERA signal via
        // sendCameraSwitch, which sends only for screen-shared calls.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendCameraSwitch(code);
            }
        });
    }


    @Override
    public void onMuteChanged(final boolean mute) {
        // The mute flag is passed to sendCallResponse as the accept flag: true sends is_agree 1,
        // and false sends a decline and clears the call.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendCallResponse(mute);
            }
        });
    }


    @Override
    public void onIceCandidate(final IceCandidate iceCandidate, final int conversationId, final boolean created) {
        // Sends a local ICE candidate to the peer. The body's content is the candidate serialised
        // with fastjson, so the receiver below can rebuild it from the sdp, sdpMid and
        // sdpMLineIndex keys.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // No null check here, so connectionParameters must already be set when the WebRTC
                // layer reports candidates.
                if (connectionParameters.screenShared) {
                    MsgVideoCall msgVideoCall = new MsgVideoCall();
                    msgVideoCall.setContent(JSON.toJSONString(iceCandidate));
                    msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_CANDIDATE);
                    msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                    msgVideoCall.setReceiver_id(connectionParameters.peerId);
                    msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                    msgVideoCall.setBusiness_type(businessType);
                    SlothMsg slothMsg = new SlothMsg();
                    slothMsg.allotBody(msgVideoCall);
                    SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                    Logger.logf("sloth, Step 8 视频通话，发送本地IceCandidate: %s", slothMsg.gainBodyJsonString());
                } else {
                    MsgVoiceCall msgVideoCall = new MsgVoiceCall();
                    msgVideoCall.setContent(JSON.toJSONString(iceCandidate));
                    msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_CANDIDATE);
                    msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                    msgVideoCall.setReceiver_id(connectionParameters.peerId);
                    msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                    SlothMsg slothMsg = new SlothMsg();
                    slothMsg.allotBody(msgVideoCall);
                    SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                    Logger.logf("sloth, Step 8 语音通话，发送本地IceCandidate: %s", slothMsg.gainBodyJsonString());
                }
            }
        });
    }

    @Override
    public void onLocalDescription(final SessionDescription sessionDescription, final int conversationId, final boolean created) {
        //发送本地offer
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sends the local SDP as an OFFER signal. Only the description text is sent, and
                // the receiving side rebuilds the SDP type from the signal type.
                if (connectionParameters.screenShared) {
                    MsgVideoCall msgVideoCall = new MsgVideoCall();
                    msgVideoCall.setContent(sessionDescription.description);
                    msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_OFFER);
                    msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                    msgVideoCall.setReceiver_id(connectionParameters.peerId);
                    msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                    msgVideoCall.setBusiness_type(businessType);
                    SlothMsg slothMsg = new SlothMsg();
                    slothMsg.allotBody(msgVideoCall);
                    SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                    Logger.logf("sloth, Step 4 视频通话，发送本地Offer: %s", slothMsg.gainBodyJsonString());
                } else {
                    MsgVoiceCall msgVideoCall = new MsgVoiceCall();
                    msgVideoCall.setContent(sessionDescription.description);
                    msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_OFFER);
                    msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                    msgVideoCall.setReceiver_id(connectionParameters.peerId);
                    msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                    SlothMsg slothMsg = new SlothMsg();
                    slothMsg.allotBody(msgVideoCall);
                    SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                    Logger.logf("sloth, Step 4 语音通话，发送本地Offer: %s", slothMsg.gainBodyJsonString());
                }
            }
        });
    }


    /**
     * Handles incoming call signals. A broadcast carries only the message id, and the message
     * itself is taken from VideoCallManager.signals. Any exception is caught and printed, so a bad
     * signal cannot crash the app's broadcast dispatch.
     */
    private BroadcastReceiver signalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug("sloth1, onReceive");
            try {
                if (intent != null) {
                    int from = intent.getIntExtra("from", 0);
                    String msgid = intent.getStringExtra("msgid");
                    DebugLog.debug("sloth1, 通话界面接受到广播from： " + from + "----msgid: " + msgid + "是否存在该消息： " + VideoCallManager.signals.containsKey(msgid));
                    // Only intents whose from extra is 3 are handled. A missing extra reads as 0,
                    // so such an intent is ignored.
                    if (from != 3) {
                        return;
                    }
                    // An id missing from the signals map is ignored quietly, and the broadcast
                    // goes on to other receivers.
                    if (VideoCallManager.signals.containsKey(msgid)) {
                        SlothMsg slothMsg = VideoCallManager.signals.get(msgid);
                        Logger.log("sloth, 信令消息id： " + slothMsg.getConversationId() + "--界面会话id--" + connectionParameters.peerId);
                        // Signals without a body, or whose conversation id does not match the
                        // current peer, are left in place for other handlers. They are neither
                        // aborted nor removed.
                        if (slothMsg.gainBody() == null || connectionParameters.peerId != slothMsg.getConversationId()) {
                            Logger.logf("sloth, Step , 其它语音通话请求信令: %s， 直接过滤", slothMsg.gainBodyJsonString());
                            return;
                        }
                        if (slothMsg.gainBody().getMessage_type() == MessageType.MSG_VIDEO_CALL) {
                            MsgVideoCall videoCall = (MsgVideoCall) slothMsg.gainBody();
                            // Only video signals with business type 0 are taken. Others skip the
                            // switch, so they stay in VideoCallManager.signals and the broadcast
                            // is not aborted.
                            if (videoCall != null && videoCall.getBusiness_type() == 0) {
                                // Aborting the ordered broadcast, at priority 1000, keeps
                                // lower-priority receivers from also handling this call signal.
                                abortBroadcast();
                                Logger.log("sloth1, 接收到视频通话信令消息！");
                                int signal_type = videoCall.getSignal_type();
                                switch (signal_type) {
                                    // An incoming OFFER means the peer is starting the SDP
                                    // exchange after our accept. Its content is wrapped as an
                                    // offer SessionDescription and passed to onRemoteAnswer.
                                    case MessageType.SIGNAL_TYPE_OFFER: {
                                        //同意视频通话请求，回了响应后  对方回复offer
                                        final SessionDescription sdp1 = new SessionDescription(
                                                SessionDescription.Type.fromCanonicalForm("offer"), videoCall.getContent());
                                        Logger.logf("sloth, Step3 ,视频通话，接收到远端的OFFER请求,sdp1: %s", sdp1);
                                        events.onRemoteAnswer(sdp1, 0, false);
                                        break;
                                    }
                                    // An incoming ANSWER completes the exchange we started in
                                    // onLocalDescription. It goes to onRemoteSessionDescription.
                                    case MessageType.SIGNAL_TYPE_ANSWER:
                                        // 将远端发来的answer 的sdp 保存成 PC 的sdp 。
                                        Logger.logf("sloth, Step 5 视频通话，接收到远端Answer: %s", slothMsg.gainBodyJsonString());
                                        SessionDescription sdp1 = new SessionDescription(
                                                SessionDescription.Type.fromCanonicalForm("answer"), videoCall.getContent());
                                        //该方法通知对方的Answer
                                        events.onRemoteSessionDescription(sdp1, 0, false);
                                        break;
                                    case MessageType.SIGNAL_TYPE_CANDIDATE:
                                        //视频通话 的IceCandidate处理
                                        JSONObject candidateJson = JSON.parseObject(videoCall.getContent());
                                        // A candidate is passed on only if the content parses to
                                        // JSON with all three keys. Anything else is dropped
                                        // without notice, but the signal is still removed below.
                                        if (candidateJson != null
                                                && candidateJson.containsKey("sdp")
                                                && candidateJson.containsKey("sdpMid")
                                                && candidateJson.containsKey("sdpMLineIndex")) {
                                            IceCandidate candidate = new IceCandidate(candidateJson.getString("sdpMid"), candidateJson.getIntValue("sdpMLineIndex"), candidateJson.getString("sdp"));
                                            Logger.logf("sloth, Step 9, 接收到远端IceCandidate: %s", slothMsg.gainBodyJsonString());
                                            events.onRemoteIceCandidate(candidate, 0, false);
                                        }
                                        break;
                                    // The peer hung up. The whole message is passed on so the
                                    // listener can read fields such as length.
                                    case MessageType.SIGNAL_TYPE_ENDCALL:
                                        //视频通话,对方已挂断
                                        Logger.logf("sloth, Step 12, 视频通话,对方已挂断: %s", slothMsg.gainBodyJsonString());
                                        events.onMessageReceived(slothMsg);
                                        break;
                                    case MessageType.SIGNAL_TYPE_CHANGE_CAMERA:
                                        Logger.logf("sloth, Step 12, 视频通话,切换视频摄像头: %s", slothMsg.gainBodyJsonString());
                                        // The length field carries the value sent by
                                        // sendCameraSwitch and is cast to int. The exchange flag
                                        // is passed with it.
                                        events.onStatusChanged((int) videoCall.getLength(), videoCall.getExchange());
                                        break;
                                    case MessageType.SIGNAL_TYPE_REMIND_1:
                                        Logger.logf("sloth, Step 12, 视频通话,提示内容违规风险: %s", slothMsg.gainBodyJsonString());
                                        // The listener is only told that a risk warning arrived;
                                        // no message data is passed.
                                        events.onRiskWarning();
                                        break;
                                    // The peer's answer to our request. is_agree 0 means declined
                                    // and 1 means accepted; any other value only logs.
                                    case MessageType.SIGNAL_TYPE_START_RESPONSE:
                                        Logger.logf("sloth, Step 2 接收到视频通话返回的结果: %s", slothMsg.gainBodyJsonString());
                                        if (videoCall.getIs_agree() == 0) {
                                            //设置完消息属性后保存消息
                                            if (connectionParameters.videoEnabled) {
                                                // When videoEnabled is true, the saved decline is
                                                // turned into our own outgoing record, with peer as
                                                // receiver, local content text and isSend 1.
                                                // Otherwise it is saved as received.
                                                videoCall.setReceiver_id(connectionParameters.peerId);
                                                videoCall.setSender_id(SlothChat.getInstance().getUserId());
                                                videoCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Ka));
                                                slothMsg.setIsSend(1);
                                            }
                                            VideoCallManager.saveSignalMsg(slothMsg);
                                            //对方拒绝视频通话
                                            events.onRemoteDescriptionReady(false, false);
                                        } else if (videoCall.getIs_agree() == 1) {
                                            // On accept, the peer's relay pair is stored in
                                            // VideoCallManager for the connection setup. The dv
                                            // value is cached as the room id for
                                            // ScreenWallChargeManager before the listener is told.
                                            VideoCallManager.setFrelay(videoCall.getFrelay());
                                            VideoCallManager.setAddress(videoCall.getRelay());
                                            ScreenWallChargeManager.cachedRoomId = videoCall.getDv();
                                            //对方同意视频通话
                                            events.onRemoteDescriptionReady(true, false);
                                        }
                                        break;
                                    // The peer cancelled before the call was answered.
                                    case MessageType.SIGNAL_TYPE_CANCEL:
                                        //视频通话,对方已取消
                                        Logger.logf("sloth, Step , 视频通话,对方已取消: %s", slothMsg.gainBodyJsonString());
                                        if (connectionParameters.videoEnabled) {
                                            videoCall.setReceiver_id(connectionParameters.peerId);
                                            videoCall.setSender_id(SlothChat.getInstance().getUserId());
                                            slothMsg.setIsSend(1);
                                        }
                                        // Unlike the direction fields, the content text is
                                        // replaced whether or not videoEnabled is set.
                                        videoCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Ja));
                                        VideoCallManager.saveSignalMsg(slothMsg);
                                        events.onCancel();
                                        break;
                                    // The peer reports that the request went unanswered. The
                                    // peer's content text goes to the listener as an error
                                    // message.
                                    case MessageType.SIGNAL_TYPE_NORESPONSE:
                                        //未接通,发送未接通信令

                                        Logger.log("sloth, Step 15 ,视频通话，未接听对方的请求， 发送未接听信令");
                                        if (connectionParameters.videoEnabled) {
                                            videoCall.setReceiver_id(connectionParameters.peerId);
                                            videoCall.setSender_id(SlothChat.getInstance().getUserId());
                                            slothMsg.setIsSend(1);
                                        }
                                        VideoCallManager.saveSignalMsg(slothMsg);
                                        events.onErrorMessage(videoCall.getContent());
                                        break;
                                }

                                // Each video signal that reaches the switch is removed from the
                                // shared map, including types with no case, so a repeated
                                // broadcast for the same id is then ignored.
                                VideoCallManager.removeSignal(slothMsg);
                                return;
                            }
                        } else if (slothMsg.gainBody().getMessage_type() == MessageType.MSG_VOICE_CALL) {
                            Logger.log("sloth1, 接收到语音通话信令消息！");
                            // Voice signals are aborted before any business-type check, so every
                            // voice signal for the current peer is taken here.
                            abortBroadcast();
                            MsgVoiceCall voiceCall = (MsgVoiceCall) slothMsg.gainBody();
                            if (voiceCall != null) {
                                switch (voiceCall.getSignal_type()) {
                                    // The voice cases mirror the video ones. There are no
                                    // CHANGE_CAMERA or REMIND cases, and those signal types are
                                    // removed without effect.
                                    case MessageType.SIGNAL_TYPE_OFFER: {
                                        //同意语音通话请求，回了响应后  对方回复offer
                                        final SessionDescription sdp1 = new SessionDescription(
                                                SessionDescription.Type.fromCanonicalForm("offer"), voiceCall.getContent());
                                        Logger.logf("sloth, Step3 ,语音通话，接收到远端的OFFER请求,sdp1: %s", sdp1);
                                        events.onRemoteAnswer(sdp1, 0, false);
                                        break;
                                    }
                                    case MessageType.SIGNAL_TYPE_ANSWER:
                                        // 将远端发来的answer 的sdp 保存成 PC 的sdp 。
                                        Logger.logf("sloth, Step 5 语音通话，接收到远端Answer: %s", slothMsg.gainBodyJsonString());
                                        SessionDescription sdp1 = new SessionDescription(
                                                SessionDescription.Type.fromCanonicalForm("answer"), voiceCall.getContent());
                                        //该方法通知对方的Answer
                                        events.onRemoteSessionDescription(sdp1, 0, false);
                                        break;
                                    case MessageType.SIGNAL_TYPE_CANDIDATE:
                                        //语音通话 的IceCandidate处理
                                        JSONObject candidateJson = JSON.parseObject(voiceCall.getContent());
                                        if (candidateJson != null
                                                && candidateJson.containsKey("sdp")
                                                && candidateJson.containsKey("sdpMid")
                                                && candidateJson.containsKey("sdpMLineIndex")) {
                                            IceCandidate candidate = new IceCandidate(candidateJson.getString("sdpMid"), candidateJson.getIntValue("sdpMLineIndex"), candidateJson.getString("sdp"));
                                            Logger.logf("sloth, Step 9, 语音通话, 接收到远端IceCandidate: %s", slothMsg.gainBodyJsonString());
                                            events.onRemoteIceCandidate(candidate, 0, false);

                                        }
                                        break;
                                    case MessageType.SIGNAL_TYPE_ENDCALL:
                                        //语音通话,对方已挂断
                                        Logger.logf("sloth, Step 12, 语音通话,对方已挂断: %s", slothMsg.gainBodyJsonString());
                                        events.onMessageReceived(slothMsg);
                                        break;
                                    case MessageType.SIGNAL_TYPE_START_RESPONSE:
                                        Logger.logf("sloth, Step 2 接收到语音通话返回的结果: %s", slothMsg.gainBodyJsonString());
                                        if (voiceCall.getIs_agree() == 0) {
                                            //设置完消息属性后保存消息
                                            if (connectionParameters.videoEnabled) {
                                                voiceCall.setReceiver_id(connectionParameters.peerId);
                                                voiceCall.setSender_id(SlothChat.getInstance().getUserId());
                                                voiceCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Ka));
                                                slothMsg.setIsSend(1);
                                            }
                                            VideoCallManager.saveSignalMsg(slothMsg);
                                            //对方拒绝语音通话
                                            events.onRemoteDescriptionReady(false, false);
                                        } else if (voiceCall.getIs_agree() == 1) {
                                            // On voice accept, only the relay pair is stored;
                                            // there is no room id, unlike video.
                                            VideoCallManager.setFrelay(voiceCall.getFrelay());
                                            VideoCallManager.setAddress(voiceCall.getRelay());
                                            //对方同意语音通话
                                            events.onRemoteDescriptionReady(true, false);
                                        }
                                        break;
                                    case MessageType.SIGNAL_TYPE_CANCEL:
                                        //语音通话,对方已取消
                                        Logger.logf("sloth, Step , 语音通话,对方已取消: %s", slothMsg.gainBodyJsonString());
                                        if (connectionParameters.videoEnabled) {
                                            voiceCall.setReceiver_id(connectionParameters.peerId);
                                            voiceCall.setSender_id(SlothChat.getInstance().getUserId());
                                            slothMsg.setIsSend(1);
                                        }
                                        // As in the video case, the cancel text is set in both
                                        // directions before saving.
                                        voiceCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Ja));
                                        VideoCallManager.saveSignalMsg(slothMsg);
                                        events.onCancel();
                                        break;
                                    case MessageType.SIGNAL_TYPE_NORESPONSE:
                                        //语音通话未接通,发送未接通信令
                                        Logger.log("sloth, Step 15 ,语音通话，未接听对方的请求， 发送未接听信令");
                                        if (connectionParameters.videoEnabled) {
                                            voiceCall.setReceiver_id(connectionParameters.peerId);
                                            voiceCall.setSender_id(SlothChat.getInstance().getUserId());
                                            slothMsg.setIsSend(1);
                                        }
                                        VideoCallManager.saveSignalMsg(slothMsg);
                                        events.onErrorMessage(voiceCall.getContent());
                                        break;
                                }
                            }
                            // Every voice signal that passed the peer check is removed, even when
                            // the body cast gives null.
                            VideoCallManager.removeSignal(slothMsg);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Errors such as a failed cast or bad JSON end handling of this signal only. The
                // signal then stays in the map if removal was not reached.
                e.printStackTrace();
            }
        }
    };

    /**
     * Listens for the chat layer's call-signal action. Called once from the constructor.
     */
    private void registerSignalReceiver() {
        DebugLog.debug("sloth1, registerBroadCast");
        IntentFilter intentFilter = new IntentFilter(SlothChat.getInstance().getChatCallSignalRecvBroAction());
        // Priority 1000 runs this receiver before lower-priority ones for ordered broadcasts,
        // which is what makes abortBroadcast above effective.
        intentFilter.setPriority(1000);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside the app.
        SlothChat.getInstance().getAppContext().registerReceiver(signalReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterSignalReceiver() {
        // signalReceiver is assigned at field initialisation, so this runs whenever onHangup is
        // called. Android throws IllegalArgumentException if the receiver is no longer registered,
        // for example on a second onHangup.
        if (signalReceiver != null) {
            SlothChat.getInstance().getAppContext().unregisterReceiver(signalReceiver);
        }
    }

    @Override
    public void onRemoteDescription(final SessionDescription sessionDescription,
                                    final int msgId, final boolean isPushMsg) {
        // Sends the local SDP as an ANSWER. This is the counterpart to receiving the peer's OFFER.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // As with the offer, only the video body carries businessType.
                if (connectionParameters.screenShared) {
                    MsgVideoCall msgVideoCall = new MsgVideoCall();
                    msgVideoCall.setContent(sessionDescription.description);
                    msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_ANSWER);
                    msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                    msgVideoCall.setReceiver_id(connectionParameters.peerId);
                    msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                    msgVideoCall.setBusiness_type(businessType);
                    SlothMsg slothMsg = new SlothMsg();
                    slothMsg.allotBody(msgVideoCall);
                    SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                    Logger.logf("sloth, Step6 ,视频通话，发送本地Answer: %s", sessionDescription);
                } else {
                    MsgVoiceCall voiceCall = new MsgVoiceCall();
                    voiceCall.setContent(sessionDescription.description);
                    voiceCall.setSignal_type(MessageType.SIGNAL_TYPE_ANSWER);
                    voiceCall.setSender_id(SlothChat.getInstance().getUserId());
                    voiceCall.setReceiver_id(connectionParameters.peerId);
                    voiceCall.setType(MessageType.CHAT_CALL_SIGNAL);
                    SlothMsg slothMsg = new SlothMsg();
                    slothMsg.allotBody(voiceCall);
                    SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                    Logger.logf("sloth, Step6 ,语音通话，发送本地Answer: %s", sessionDescription);

                }
            }
        });
    }


    @Override
    public void onPeerJoined(final long length) {
        // When the peer joins, an ENDCALL signal carrying the given length is sent and saved via
        // sendHangupSignal.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendHangupSignal(length);
            }
        });
    }


    @Override
    public void onConnected() {
        // Sends a REMIND signal to the peer through sendRiskWarning, which sends only for
        // screen-shared calls.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendRiskWarning();
            }
        });
    }


    @Override
    public void onReconnecting() {
        // 信令 106
        if (connectionParameters != null) {
            // Sends a CANCEL signal and saves it. Unlike the callbacks above, this runs on the
            // calling thread, not the executor, and does nothing without call state.
            if (connectionParameters.screenShared) {
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setReceiver_id(connectionParameters.peerId);
                msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_CANCEL);
                msgVideoCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setBusiness_type(businessType);
                msgVideoCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Ca));
                msgVideoCall.setTimestamp(System.currentTimeMillis());
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVideoCall);
                // isSend is set to 1 before sending, which marks the outgoing copy as ours. It may
                // be changed after the send if videoEnabled is false.
                slothMsg.setIsSend(1);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                // Same direction rule as in sendCallResponse: when videoEnabled is false, the
                // saved record is rewritten to look like it came from the peer.
                if (!connectionParameters.videoEnabled) {
                    msgVideoCall.setReceiver_id(SlothChat.getInstance().getUserId());
                    msgVideoCall.setSender_id(connectionParameters.peerId);
                    slothMsg.setConversationId(connectionParameters.peerId);
                    slothMsg.setIsSend(0);
                }
                VideoCallManager.saveSignalMsg(slothMsg);
            } else {
                MsgVoiceCall msgVoiceCall = new MsgVoiceCall();
                msgVoiceCall.setReceiver_id(connectionParameters.peerId);
                msgVoiceCall.setSender_id(SlothChat.getInstance().getUserId());
                msgVoiceCall.setSignal_type(MessageType.SIGNAL_TYPE_CANCEL);
                msgVoiceCall.setMessage_type(MessageType.MSG_VOICE_CALL);
                msgVoiceCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVoiceCall.setTimestamp(System.currentTimeMillis());
                msgVoiceCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Ca));
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVoiceCall);
                slothMsg.setIsSend(1);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                if (!connectionParameters.videoEnabled) {
                    msgVoiceCall.setReceiver_id(SlothChat.getInstance().getUserId());
                    msgVoiceCall.setSender_id(connectionParameters.peerId);
                    slothMsg.setConversationId(connectionParameters.peerId);
                    slothMsg.setIsSend(0);
                }
                VideoCallManager.saveSignalMsg(slothMsg);
            }
            Logger.log("sloth, Step, 发送取消通话信令！");
        }
    }

    @Override
    public void onClosed() {
        // 信令 107
        if (connectionParameters != null) {
            // Sends a NORESPONSE signal when the request went unanswered, on the calling thread.
            // The saved text depends on the direction chosen below.
            if (connectionParameters.screenShared) {
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setReceiver_id(connectionParameters.peerId);
                msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_NORESPONSE);
                msgVideoCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setTimestamp(System.currentTimeMillis());
                msgVideoCall.setBusiness_type(businessType);
                msgVideoCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Ia));
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVideoCall);
                slothMsg.setIsSend(1);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                // On the video side, the peer-direction record keeps the sent text, while the
                // outgoing record is saved with a different local text. The voice branch keeps the
                // sent text in both cases.
                if (!connectionParameters.videoEnabled) {
                    msgVideoCall.setReceiver_id(SlothChat.getInstance().getUserId());
                    msgVideoCall.setSender_id(connectionParameters.peerId);
                    slothMsg.setConversationId(connectionParameters.peerId);
                    slothMsg.setIsSend(0);
                } else {
                    msgVideoCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.La));
                }
                VideoCallManager.saveSignalMsg(slothMsg);
            } else {
                MsgVoiceCall msgVoiceCall = new MsgVoiceCall();
                msgVoiceCall.setReceiver_id(connectionParameters.peerId);
                msgVoiceCall.setSender_id(SlothChat.getInstance().getUserId());
                msgVoiceCall.setSignal_type(MessageType.SIGNAL_TYPE_NORESPONSE);
                msgVoiceCall.setMessage_type(MessageType.MSG_VOICE_CALL);
                msgVoiceCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVoiceCall.setTimestamp(System.currentTimeMillis());
                msgVoiceCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Ia));
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVoiceCall);
                slothMsg.setIsSend(1);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
                if (!connectionParameters.videoEnabled) {
                    msgVoiceCall.setReceiver_id(SlothChat.getInstance().getUserId());
                    msgVoiceCall.setSender_id(connectionParameters.peerId);
                    slothMsg.setConversationId(connectionParameters.peerId);
                    slothMsg.setIsSend(0);
                }
                VideoCallManager.saveSignalMsg(slothMsg);
            }
            Logger.log("sloth, Step, 响应超时，给对方发送无响应！");
        }
    }

    /**
     * Sends a CHANGE_CAMERA signal with the given length and exchange 0. Only screen-shared calls
     * send; voice calls only log. The message is not saved to history.
     */
    public void sendCameraSwitch(int length) {
        // 信令 200
        if (connectionParameters != null) {
            if (connectionParameters.screenShared) {
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setReceiver_id(connectionParameters.peerId);
                msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_CHANGE_CAMERA);
                msgVideoCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setBusiness_type(businessType);
                msgVideoCall.setLength(length);
                // exchange is always 0 from this side. The receiver passes length and exchange to
                // onStatusChanged.
                msgVideoCall.setExchange(0);
                msgVideoCall.setTimestamp(System.currentTimeMillis());
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVideoCall);
                slothMsg.setIsSend(1);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
            }
            Logger.log("sloth, Step, 发送切换视频前后摄像头！");
        }
    }

    /**
     * Sends a REMIND signal so the peer's receiver calls onRiskWarning. As with the camera signal,
     * only screen-shared calls send, and nothing is saved.
     */
    public void sendRiskWarning() {
        // 信令 201
        if (connectionParameters != null) {
            if (connectionParameters.screenShared) {
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setReceiver_id(connectionParameters.peerId);
                msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_REMIND_1);
                msgVideoCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setBusiness_type(businessType);
                msgVideoCall.setTimestamp(System.currentTimeMillis());
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVideoCall);
                slothMsg.setIsSend(1);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
            }
            Logger.log("sloth, Step, 发送切换视频前后摄像头！");
        }
    }

    private void sendHangupSignal(final long length) {
        // Sends ENDCALL with the call length and saves it to history. There is no null check, so
        // it relies on call state being set.
        if (connectionParameters.screenShared) {
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_ENDCALL);
            msgVideoCall.setSender_id(SlothChat.getInstance().getUserId());
            msgVideoCall.setReceiver_id(connectionParameters.peerId);
            msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
            msgVideoCall.setBusiness_type(businessType);
            msgVideoCall.setLength(length);
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.allotBody(msgVideoCall);
            slothMsg.setIsSend(1);
            SlothChatManager.getInstance().sendSlothMsg(slothMsg);
            // The direction swap is followed by allotBody again, so the saved message takes the
            // edited body with peer as sender and conversation id set to the peer.
            if (!connectionParameters.videoEnabled) {
                msgVideoCall.setSender_id(connectionParameters.peerId);
                msgVideoCall.setReceiver_id(SlothChat.getInstance().getUserId());
                slothMsg.allotBody(msgVideoCall);
                slothMsg.setConversationId(connectionParameters.peerId);
                slothMsg.setIsSend(0);
            }
            VideoCallManager.saveSignalMsg(slothMsg);
            Logger.logf("sloth, Step 11, 视频通话,主动挂断: %s", slothMsg.gainBodyJsonString());
        } else {
            MsgVoiceCall msgVoiceCall = new MsgVoiceCall();
            msgVoiceCall.setSignal_type(MessageType.SIGNAL_TYPE_ENDCALL);
            msgVoiceCall.setSender_id(SlothChat.getInstance().getUserId());
            msgVoiceCall.setReceiver_id(connectionParameters.peerId);
            msgVoiceCall.setType(MessageType.CHAT_CALL_SIGNAL);
            msgVoiceCall.setLength(length);
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.allotBody(msgVoiceCall);
            slothMsg.setIsSend(1);
            SlothChatManager.getInstance().sendSlothMsg(slothMsg);
            // The voice hang-up uses the same swap and re-attach order before saving.
            if (!connectionParameters.videoEnabled) {
                msgVoiceCall.setSender_id(connectionParameters.peerId);
                msgVoiceCall.setReceiver_id(SlothChat.getInstance().getUserId());
                slothMsg.allotBody(msgVoiceCall);
                slothMsg.setConversationId(connectionParameters.peerId);
                slothMsg.setIsSend(0);
            }
            VideoCallManager.saveSignalMsg(slothMsg);
            Logger.logf("sloth, Step 11, 语音通话,主动挂断: %s", slothMsg.gainBodyJsonString());
        }

    }

    /**
     * Replaces the call state without sending anything, unlike onCallState, which also posts the
     * opening request.
     */
    public void setConnectionParameters(CallSessionState connectionParameters) {
        this.connectionParameters = connectionParameters;
    }

}
