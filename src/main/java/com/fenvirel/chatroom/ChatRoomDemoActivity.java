/*
 * Screen that runs a multi-party WebRTC video call in room 149. onCreate finds the renderers and
 * registers this activity as the room listener. It then builds a PeerCallback that relays local
 * SDP and ICE through ChatRoomManager, and creates a MultiCallManager around these. The order
 * matters because the renderers and the callback are passed into that constructor. Room events
 * drive the call: a mic turned on reconnects that member's peer, a mic turned off removes it, and
 * incoming video-call messages are rebuilt into SDP or ICE objects for the call manager. A
 * self-rescheduling sampler shows upload and download speed once per second.
 */
package com.fenvirel.chatroom;

import app.rtc.MultiCallManager;
import app.rtc.PeerCallback;

import android.net.TrafficStats;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import chatroom.ChatRoomManager;
import chatroom.RoomActionListener;
import chatroom.RoomTimeCallback;

import app.util2.BitmapUtil;
import app.util2.Logger;

public class ChatRoomDemoActivity extends BaseActivity implements RoomActionListener, MultiCallManager.MediaEventListener {

    private RoomTimeCallback rtcClient;
    private PeerCallback signalingCallback;
    private MultiCallManager callManager;

    private SurfaceViewRenderer localRenderer,
    remoteRenderer1,
    remoteRenderer2;

    private TextView uploadText, downloadText,
            speedLabel1, speedLabel2;

    private boolean roomCreated;

    /**
     * roomId is fixed at 149 and is used both for the call manager and for every signal sent.
     */
    private long userId = SessionManager.getInstance().getUserId(),
            roomId = 149;

    /**
     * These hold the previous readings in KB and the time they were taken. A lastSampleTime of 0
     * marks that no sample exists yet, which makes the first computed speeds 0.
     */
    private long lastRxKb = 0;
    private long lastTxKb = 0;
    private long lastSampleTime = 0;

    /**
     * Each run samples again, and updateTraffic posts this runnable once more, so one call keeps a
     * one-second cycle going.
     */
    private Runnable trafficRunnable = new Runnable() {
        @Override
        public void run() {
            updateTraffic(getApplicationInfo().uid);
        }
    };

    @Override
    protected int myLayoutId() {
        return R.layout.demo_video_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView and initSignaling must both precede initCallManager. It takes the renderers and
        // signalingCallback, which would otherwise be null.
        initView();
        initRtcClient();
        initSignaling();
        initCallManager();

        // This first call only records a baseline and shows speeds of 0, then starts the
        // one-second cycle.
        updateTraffic(getApplicationInfo().uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatRoomManager.getInstance().unregisterCallBack("-1");
        if (callManager != null) callManager.disconnect();
    }

    private void initSignaling() {
        // Relays what the call manager produces for a remote user through ChatRoomManager,
        // addressed by roomId and that user's id. ICE candidates are sent as fastjson JSON, from
        // which the receiver reads back sdp, sdpMid and sdpMLineIndex, as onVideoCallReceived
        // does.
        signalingCallback = new PeerCallback() {
            @Override
            public void onOffer(long remoteUId, SessionDescription desc) {
                ChatRoomManager.getInstance().sendCallAnswer(0, roomId, remoteUId, desc.description, 0, false);
            }

            @Override
            public void onAnswer(long remoteUId, SessionDescription desc) {
                ChatRoomManager.getInstance().sendCallOffer(0, roomId, remoteUId, desc.description, 0, false);
            }

            @Override
            public void onIceCandidate(long remoteUId, IceCandidate iceCandidate) {
                ChatRoomManager.getInstance().sendIceCandidate(0, roomId, remoteUId, JSON.toJSONString(iceCandidate), 0, false);
            }
        };
    }

    private void initCallManager() {
        ArrayList<SurfaceViewRenderer> remoteRenderers = new ArrayList<>();
        remoteRenderers.add(remoteRenderer1);
        remoteRenderers.add(remoteRenderer2);
        callManager = new MultiCallManager(
                this,
                getApplicationContext(),
                signalingCallback,
                localRenderer,
                remoteRenderers,
                true,
                roomId,
                2,
                this
        );
    }

    private void initRtcClient() {
        rtcClient = ChatRoomManager.getInstance();
        ChatRoomManager.getInstance().registerCallBack(-1L, this);
    }



    private void initView() {
        localRenderer = findViewById(R.id.local_renderer);
        remoteRenderer1 = findViewById(R.id.remote_renderer1);
        remoteRenderer2 = findViewById(R.id.remote_renderer2);

        uploadText = findViewById(R.id.speed_up);
        downloadText = findViewById(R.id.speed_down);
        speedLabel1 = findViewById(R.id.speed_label1);
        speedLabel2 = findViewById(R.id.speed_label2);
    }

    @Override
    public void onPeerDisconnected(long l, boolean b, String s) {}

    @Override
    public void onJoinInOut(int i, int i1, ChatRoomModel chatRoomModel) {

    }

    @Override
    public void onUserStatusChanged(int i, long l) {

    }

    @Override
    public void onRoomInfoGot(int i, int i1, ChatRoomModel chatRoomModel) {
    }

    @Override
    public void onMicStateChanged(int i, RoomMemberModel objMember, long host, boolean bIsOn, boolean active) {
        Logger.info("ChatRoomI-->>KoalaonSomeoneInOut userID: " + objMember.getUserId() );
        // Turning a member's mic on rebuilds the peer connection to that user, and turning it off
        // drops it. This uses callManager, which onCreate creates.
        if (bIsOn) {
            callManager.reconnectPeer(objMember.getUserId(), true, true);
        } else {
            callManager.removePeerConnection(objMember.getUserId());
        }
    }


    @Override
    public void onRoomCreated(int code, int bType, ChatRoomModel chatRoomModel) {
        if (code == 0) {
            roomCreated = true;
        }
    }

    @Override
    public void onMessage(String s) {}

    @Override
    public void onVideoCallReceived(int i, RoomMemberModel objMember, MsgVideoCall msgVideoCall) {
        app.util2.Logger.debug("koala, onRTCMessageReceived: %d, 内容: %s", objMember.getUserId(), JSON.toJSONString(msgVideoCall));
        SessionDescription sdp;
        // Peers are keyed by the message's sender id, not by objMember. Offer and answer bodies
        // are raw SDP text and candidates are JSON objects; other signal types are ignored.
        switch (msgVideoCall.getSignal_type()) {
            case MessageType.SIGNAL_TYPE_OFFER:
                sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), msgVideoCall.getContent());
                callManager.setRemoteDescription(msgVideoCall.getSender_id(), sdp);
                break;
            case MessageType.SIGNAL_TYPE_ANSWER:
                SessionDescription sd = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), msgVideoCall.getContent());
                callManager.setRemoteDescription(msgVideoCall.getSender_id(), sd);
                break;
            case MessageType.SIGNAL_TYPE_CANDIDATE:
                JSONObject data = JSON.parseObject(msgVideoCall.getContent());
                // A null parse result, or a candidate missing any of the three keys, is dropped
                // without error.
                if (data != null && data.containsKey("sdp") && data.containsKey("sdpMid") && data.containsKey("sdpMLineIndex")) {
                    IceCandidate iceCandidate = new IceCandidate(data.getString("sdpMid"), data.getIntValue("sdpMLineIndex"), data.getString("sdp"));
                    app.util2.Logger.debug("koala, Step 9, 接收到远端IceCandidate: %s", iceCandidate.toString());
                    callManager.addRemoteIceCandidate(msgVideoCall.getSender_id(), iceCandidate);
                }
                break;
        }
    }

    @Override
    public void onGiftPlayed(int number, int i1, RoomMemberModel obj, GiftDataModel giftDataModel) {
    }

    @Override
    public void onPeerStatus(long l, boolean b) {}

    @Override
    public void onData(long l, byte[] chatRoomData) {}

    @Override
    public void onGiftReceived(int i, RoomMemberModel objReceiver, GiftDataModel giftDataModel) {

    }

    @Override
    public void onMemberExtraUpdated(int i, int i1, long l, RoomMemberModel objMember, HashMap hashMap) {

    }

    @Override
    public void onMemberKicked(int i, RoomMemberModel objMember) {

    }

    @Override
    public void onPeerError(long l) {}

    @Override
    public void onRoomDisbanded(long lDisbandTime) {

    }

    @Override
    public void onRoomClosed(int i) {

    }

    @Override
    public void onGiftSent(int i, int i1, int i2, long l) {}

    @Override
    public void onCountChanged(int businessType, int permission) {}

    @Override
    public void onNoticeReceived(int businessType, String content) {

    }

    @Override
    public void onSeatChanged(int iCode, int type, int businessType, long userId) {

    }

    @Override
    public void onMessageReceived(int i, int i1, RoomMemberModel obj, String s) {}

    /**
     * Speed is KB per second: 1000 times the KB difference, divided by the milliseconds since the
     * last sample. For example, 4800 KB then 5000 KB read 1000 ms apart gives 1000 * 200 / 1000 =
     * 200. The readings are the device totals from getTotalTxBytes and getTotalRxBytes, divided by
     * 1024. The uid counter is only tested against UNSUPPORTED, which makes both readings 0.
     */
    public void updateTraffic(int uid) {
        long nowTime = System.currentTimeMillis();
        long up = TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalTxBytes() / 1024);//转为KB

        // On the first call lastSampleTime is 0, so both speeds are 0 and only the baseline is
        // stored.
        long speedUp = lastSampleTime == 0 ? 0 : (1000 * (up - lastTxKb)
                / (nowTime - lastSampleTime));
        lastTxKb = up;

        long down = TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats
                .getTotalRxBytes() / 1024);//转为KB
        long speedDown = lastSampleTime == 0 ? 0 : (1000 * (down - lastRxKb) / (nowTime - lastSampleTime));
        lastRxKb = down;

        // This is updated only after both speeds have used the old time, so the upload and
        // download figures cover the same interval.
        lastSampleTime = nowTime;

        uploadText.setText("上传：" + speedUp);
        downloadText.setText("下载：" + speedDown);

        // Posts trafficRunnable after 1000 ms, and that runnable calls this method again.
        BitmapUtil.postToMainDelayed(trafficRunnable, 1000);
    }
}
