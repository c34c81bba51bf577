package com.fenvirel.chatroom.cinema;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.synchfun.R;

import app.rtc.MultiCallManager;
import app.util2.BitmapUtil;

/**
 * The cinema room every launcher opens (ActivityNavigator.openCinemaRoom / openCinemaPrivate /
 * openCinemaInvitation / openCinemaAsInvitee, CinemaInviteCard). It is CinemaActivity's room
 * (player, sync, chat, members, voice) plus what the private and invitation rooms add: the room
 * id looked up for a friend (type 1..3 with target_id), the one-to-one call controls of an
 * invitation (type 3), and the state its helpers (DlnaListener, CaptureResultListener,
 * MovieAdAgreeListener, VideoCallDialogTask, ...) read.
 * Extras: type (0 wall room with room_id, 1/2 private, 3 invitation), room_id, target_id,
 * wall_id, history_id, initiator, oversea.
 */
public class CinemaPrivateActivity extends CinemaActivity {

    /** Handler message: the DLNA renderer stayed disconnected; leave the call. */
    static final int callTimeoutWhat = 1;
    /** An unanswered invitation is given up after this long. */
    private static final long CALL_TIMEOUT_MS = 60 * 1000L;

    /** Result of one safety capture check: the score, the rule set (2..4) and which limit applies. */
    interface OnChoiceListener {
        void onChoice(int scaleIndex, int type, boolean byLevel);
    }

    int roomType;
    long callerId;
    boolean isCallMode;
    long cameraUserId;
    long chargeDuration;
    CountDownTimer countDownTimer;
    CinemaCallControllerFragment callControllerFragment;
    View callContainer;
    ImageView avatarIcon;
    MultiCallManager rtcManager;

    // DLNA state
    boolean destroyed;
    boolean finishing;
    boolean cameraOn;
    boolean isDataChannelActive;
    boolean endSent;
    boolean isMirror;
    boolean isDash;
    boolean isAudioMuted;

    // safety capture check counters
    int retryTimes;
    int pendingCount;
    long lastSpeedTime;
    long lastOffsetTime;

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == callTimeoutWhat && !destroyed) {
                exitCall();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        roomType = getIntent().getIntExtra("type", 0);
        callerId = getIntent().getLongExtra("target_id", 0L);
        isCallMode = roomType == 3;
        super.onCreate(savedInstanceState);
        callContainer = findViewById(R.id.cinema_call_container);
        avatarIcon = findViewById(R.id.cinema_dmr_icon);
        if (roomId <= 0) {
            CinemaRoomHelper.getCinemaRoom(roomType, callerId, !isCallMode
                    || getIntent().getBooleanExtra("initiator", false), new RoomIdCallback(this));
        }
        if (isCallMode) {
            showCallController(getIntent().getBooleanExtra("initiator", false));
        }
    }

    /** Asks for the room once its id is known; before login this is sent again on login. */
    void initSignalingClient() {
        chatRoomClient.onResult(1, roomId);
    }

    /**
     * The invitation's call controls. The inviter sends the request and waits for the answer
     * (CallResultCallback); the invitee answers through CallControllerCallback. Either side gives
     * up after CALL_TIMEOUT_MS.
     */
    private void showCallController(boolean outgoing) {
        callControllerFragment = new CinemaCallControllerFragment();
        callControllerFragment.setUser(VideoCallManager.userInfo);
        callControllerFragment.setOutgoing(outgoing);
        callControllerFragment.setListener(new CallControllerCallback(this));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.cinema_call_container, callControllerFragment);
        transaction.commit();
        callContainer.setVisibility(View.VISIBLE);
        if (outgoing) {
            VideoCallHelper.sendCallRequest(callerId, VideoCallManager.historyId, JSON.toJSONString(VideoCallManager.chargeRule), new CallResultCallback(this));
        }
        countDownTimer = new CountDownTimer(CALL_TIMEOUT_MS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                chargeDuration = 0;
                exitCall();
            }
        };
        countDownTimer.start();
    }

    /** Back to the room screen once the call is answered. */
    void setupTitleBar() {
        VideoCallHelper.markStartTime();
        setTitle(R.string.cinema_title);
    }

    /** Ends the invitation call and leaves the room. */
    void exitCall() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        VideoCallHelper.resultListener = null;
        VideoCallHelper.resetStartTime();
        finish();
    }

    /** Resumes the room's player after a capture check. */
    void startPlayback() {
        BitmapUtil.postToMain(() -> playerLayout.play());
    }

    void exitCinema() {
        finish();
    }

    boolean isOwner() {
        return cinema != null && cinema.getOwner() != null && cinema.getOwner().getUserId() == selfUserId;
    }

    void sendTextMessage(String text) {
        sendChatText(text);
    }

    void sendTextMessage2(String text) {
        sendChatText(text);
    }

    /** Plays the given movie in the room (the host's choice goes to every member). */
    void startMovieModel(MovieModel movie) {
        BitmapUtil.postToMain(() -> changeMovie(movie));
    }

    /** Tells the peer whose picture failed the check that this side drops the media link. */
    void sendVideoRisk(long userId) {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(103);
        msg.setSender_id(selfUserId);
        msg.setReceiver_id(userId);
        msg.setType(9071);
        msg.setBusiness_type(1);
        chatRoomClient.sendVideoCall(1, roomId, userId, msg);
    }

    /** Starts the voice/video manager of the room; the initiator offers to cameraUserId. */
    void initCameraController(boolean isInitiator) {
        if (rtcManager == null) {
            rtcManager = webRtcClient;
        }
        if (rtcManager != null && isInitiator) {
            rtcManager.reconnectPeer(cameraUserId, true, false);
        }
    }

    /** Answers an in-room video request of cameraUserId (signal 105). */
    void sendVideoResponse(boolean agree) {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(105);
        msg.setIs_agree(agree ? 1 : 0);
        msg.setSender_id(selfUserId);
        msg.setReceiver_id(cameraUserId);
        msg.setType(9071);
        msg.setBusiness_type(1);
        chatRoomClient.sendVideoCall(1, roomId, cameraUserId, msg);
    }

    void updateLayoutVisibility(boolean videoShown) {
        BitmapUtil.postToMain(() -> callContainer.setVisibility(videoShown ? View.VISIBLE : View.GONE));
    }

    /** A transfer of a local video changed: the member strip shows its progress. */
    void updateVideoPtpFragment(boolean done) {
        BitmapUtil.postToMain(() -> visitorAdapter.notifyDataSetChanged());
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
