package com.fenvirel.chatroom.cinema;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.videocall.CallCheckRules;
import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.videoptp.VideoPtpAdapter;
import com.fenvirel.videoptp.VideoPtpFragment;

import java.util.HashMap;

import ad.reward.RewardAdManager;
import app.dialog.MessageDialog3;
import app.rtc.MultiCallManager;
import app.screenshare.ScreenWallChargeManager;
import app.upload.PtpVideoSync;
import app.upload.RoomIdHolder;
import app.upload.SliceReceiver;
import app.util2.BitmapUtil;
import app.websocket.DlnaManager;

/**
 * The cinema room every launcher opens (ActivityNavigator.openCinemaRoom / openCinemaPrivate /
 * openCinemaInvitation / openCinemaAsInvitee, CinemaInviteCard). It is CinemaActivity's room
 * (player, sync, chat, members, voice) plus what the private and invitation rooms add: the room
 * id looked up for a friend (type 1..3 with target_id), the one-to-one call controls of an
 * invitation (type 3), and the state its helpers (DlnaListener, CaptureResultListener,
 * MovieAdAgreeListener, VideoCallDialogTask, ...) read.
 * Extras: type (0 wall room with room_id, 1/2 private, 3 invitation), room_id, target_id,
 * wall_id, history_id, initiator, oversea.
 * Its panels: the chat panel (CinemaChatFragment) in place of the room's own chat line, the studio
 * (CinemaManagerFragment, this room is its ActionHandler) and, over the chat, the web-video finder
 * (the studio's settings) or the P2P video list with the friend (the studio's share). The room is
 * a DLNA renderer while it is open, and with a friend (target_id) it runs the P2P transfer
 * (PtpVideoSync) over the friend's data channel.
 */
public class CinemaPrivateActivity extends CinemaActivity implements CinemaManagerFragment.ActionHandler,
        NetWorkVideoFragment.VideoSelectListener, VideoPtpAdapter.PtpListener, VideoPtpFragment.PtpCallback,
        PtpVideoSync.PtpCallback {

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

    CinemaChatFragment chatFragment;
    CinemaManagerFragment managerFragment;
    NetWorkVideoFragment networkVideoFragment;
    VideoPtpFragment videoPtpFragment;
    PtpVideoSync ptpVideoSync;
    private VideoTransferListener transferListener;
    private View panelContainer;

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
    int strikeCount;
    int promptCount;
    long lastStrikeTime;
    long lastPromptTime;
    // the check's rule set (2..4, 0 none, -1 not chosen yet), its interval tier, the frames taken
    int captureType = -1;
    boolean captureSecondary;
    int captureCount;

    /**
     * The safety capture check while a movie plays: the rule set is chosen first, as
     * RtcScreenCapturerAndroid does on its first frame; then the player's frame at the rules'
     * interval, up to their count.
     */
    private final Runnable captureCheck = new Runnable() {
        @Override
        public void run() {
            if (captureType < 0) {
                captureSecondary = CallCheckRules.isAnchorRecordStale(callerId);
                captureType = CallCheckRules.isRule1Applicable(callerId) ? 2
                        : CallCheckRules.rule10Level == 1 && CallCheckRules.passesRule1Check(callerId, ScreenWallChargeManager.cachedRoomId) ? 3
                        : CallCheckRules.rule1Mode == 1 && CallCheckRules.passesRule2Check(callerId, ScreenWallChargeManager.cachedRoomId) ? 4 : 0;
            } else if (playerLayout.isPlaying()) {
                checkFrame(playerLayout.getCurrentBitmap());
            }
            if (captureType > 0 && captureCount < CallCheckRules.rule4Level) {
                BitmapUtil.postToMainDelayed(this, CallCheckRules.getRuleTimeoutAlt(captureType, captureSecondary));
            }
        }
    };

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
        panelContainer = findViewById(R.id.cinema_panel_container);
        // the chat panel takes the place of the room's own chat line
        findViewById(R.id.message_list).setVisibility(View.GONE);
        findViewById(R.id.bottom_container).setVisibility(View.GONE);
        chatFragment = new CinemaChatFragment();
        chatFragment.setSendCallback((voice, id, content) -> sendChatOrder(voice ? 11021 : 11011, id, content));
        managerFragment = new CinemaManagerFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.cinema_chat_panel, chatFragment)
                .add(R.id.cinema_manager_container, managerFragment)
                .commit();
        DlnaManager.getInstance().start(this, String.format(getString(R.string.cinema_title_format),
                SessionManager.getInstance().getCurrentUserOrRestore().getNickname()), new DlnaListener(this));
        transferListener = new VideoTransferListener(this);
        SliceReceiver.getInstance().addListener(transferListener);
        if (callerId > 0) {
            ptpVideoSync = new PtpVideoSync(callerId, this);
            ptpVideoSync.setCallback(this);
            ptpVideoSync.setDataChannel(new PtpVideoSync.PtpDataChannel() {
                @Override
                public boolean sendText(String text) {
                    return webRtcClient != null && webRtcClient.sendTextMessage(text, callerId);
                }

                @Override
                public boolean sendBinary(byte[] data, RoomIdHolder holder) {
                    return webRtcClient != null && webRtcClient.sendDataChannelMessage(data, callerId, holder);
                }

                @Override
                public long getBufferedAmount() {
                    return webRtcClient == null ? -1L : webRtcClient.getPeerBufferedAmount(callerId);
                }
            });
        }
        if (roomId <= 0) {
            CinemaRoomHelper.getCinemaRoom(roomType, callerId, !isCallMode
                    || getIntent().getBooleanExtra("initiator", false), new RoomIdCallback(this));
        }
        if (isCallMode) {
            showCallController(getIntent().getBooleanExtra("initiator", false));
        }
        captureCheck.run();
    }

    /** One frame to the check (none where the player shows none); a failed check goes to the rules. */
    void checkFrame(Bitmap frame) {
        if (frame == null) {
            return;
        }
        int index = ++captureCount;
        int type = captureType;
        boolean secondary = captureSecondary;
        CallCheckRules.uploadBitmapForCheck(frame, SessionManager.getInstance().getUserId(), callerId, 1, type, ok -> {
            if (!ok) {
                new CaptureResultListener(this).onChoice(index, type, secondary);
            }
        });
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

    /** The studio shows the room's state: its movie, members, permission and host. */
    private void refreshStudio() {
        BitmapUtil.postToMain(() -> {
            if (cinema != null) {
                cinema.setMembers((RoomMemberModel[]) members.toArray(new RoomMemberModel[0]));
                managerFragment.setCinema(cinema, cinema.getHost() == selfUserId);
            }
        });
    }

    @Override
    public void onRoomInfoGot(int erroCode, int bType, ChatRoomModel chatRoom) {
        super.onRoomInfoGot(erroCode, bType, chatRoom);
        refreshStudio();
    }

    @Override
    public void onJoinInOut(int code, int bType, ChatRoomModel chatRoom) {
        super.onJoinInOut(code, bType, chatRoom);
        refreshStudio();
    }

    @Override
    public void onMicStateChanged(int bType, RoomMemberModel model, long host, boolean isIn, boolean active) {
        super.onMicStateChanged(bType, model, host, isIn, active);
        refreshStudio();
    }

    @Override
    public void onNoticeReceived(int bType, String content) {
        super.onNoticeReceived(bType, content);
        refreshStudio();
    }

    @Override
    public void onUserStatusChanged(int bType, long hostId) {
        super.onUserStatusChanged(bType, hostId);
        refreshStudio();
    }

    /** A member's text (11013) or voice (11023) message goes to the chat panel. */
    @Override
    public void onMessageReceived(int type, int bType, RoomMemberModel sender, String content) {
        chatFragment.onMessageReceived(type, sender, content);
    }

    /** The room server's answer to a panel line (11012 text, 11022 voice): the line's send state. */
    @Override
    public void onGiftSent(int type, int bType, int code, long id) {
        super.onGiftSent(type, bType, code, id);
        if (type == 11012 || type == 11022) {
            chatFragment.onSendResult(id, code == 0);
        }
    }

    /** A member asks for a video call (104 with rtc type 3): the prompt to accept or refuse. */
    @Override
    public void onVideoCallReceived(int bType, RoomMemberModel user, MsgVideoCall msg) {
        if (msg.getSignal_type() == MessageType.SIGNAL_TYPE_START_REQUEST && msg.getRtc_type() == 3) {
            BitmapUtil.runOnWorker(new VideoCallDialogTask(this, msg));
            return;
        }
        super.onVideoCallReceived(bType, user, msg);
    }

    /** The owner's pick plays after the reward-ad prompt, or at once when no ad is due. */
    @Override
    void onMoviePicked(MovieModel movie) {
        if (movie == null) {
            return;
        }
        MovieAdAgreeListener play = new MovieAdAgreeListener(this, true, movie);
        if (!RewardAdManager.isMovieAdDue()) {
            play.onClick(null, 0);
            return;
        }
        MessageDialog3 dialog = new MessageDialog3(this);
        dialog.setTitle(R.string.cinema_ad_title);
        dialog.setMessage(R.string.cinema_ad_message);
        dialog.setPositiveButton(R.string.cinema_ad_watch, play);
        dialog.setNegativeButton(R.string.cancel, new NoOpClickListener(this));
        dialog.show();
    }

    /** Shows one panel (web finder or P2P list) over the chat. */
    private void showPanel(Fragment panel) {
        getSupportFragmentManager().beginTransaction().replace(R.id.cinema_panel_container, panel).commit();
        panelContainer.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {
        panelContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (panelContainer.getVisibility() == View.VISIBLE) {
            hidePanel();
            return;
        }
        super.onBackPressed();
    }

    // The studio's buttons.

    @Override
    public void onSettings() {
        if (networkVideoFragment == null) {
            networkVideoFragment = new NetWorkVideoFragment(roomId);
            networkVideoFragment.setVideoListener(this);
        }
        showPanel(networkVideoFragment);
    }

    @Override
    public void onLeave() {
        exitCinema();
    }

    @Override
    public void onSoundEnabled(boolean enabled) {
        if (webRtcClient != null) {
            webRtcClient.setRemoteAudioEnabled(enabled);
        }
    }

    @Override
    public void onPermissionChanged(int permission) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("permission", permission);
        chatRoomClient.sendSignal(5061, 1, roomId, 0L, params);
    }

    @Override
    public void onShare() {
        if (videoPtpFragment == null) {
            videoPtpFragment = new VideoPtpFragment(callerId);
            videoPtpFragment.setListener(this);
            videoPtpFragment.setCallback(this);
            videoPtpFragment.updatePtpStatus(ptpVideoSync != null && ptpVideoSync.isConnected());
        }
        showPanel(videoPtpFragment);
    }

    @Override
    public void onInvite() {
        onTitleBarMenuClicked(0);
    }

    @Override
    public void onPlay() {
        onTitleBarMenuClicked(1);
    }

    @Override
    public void onMovieSelected(MovieModel movie) {
        startMovieModel(movie);
    }

    @Override
    public void onVisitorClicked(RoomMemberModel member) {
        if (isOwner()) {
            confirmKick(member);
        }
    }

    // The web finder.

    @Override
    public void onVideoSelected(String videoName, String videoUrl) {
        MovieModel movie = new MovieModel();
        movie.setName(videoName);
        movie.setUrl(videoUrl);
        movie.setTime(System.currentTimeMillis());
        startMovieModel(movie);
        hidePanel();
    }

    @Override
    public void onDismiss() {
        hidePanel();
    }

    // The P2P list and transfer with the friend.

    @Override
    public void onItemClicked(VideoPtpModel model, boolean ptpConnected) {
        if (model.canPlayVideo(ptpConnected)) {
            MovieModel movie = new MovieModel();
            movie.setName(model.gainShowName());
            movie.setUrl(model.getSlice_path());
            movie.setR_id(CinemaModel.CINEMA_LOCAL_VIDEO_TAG);
            movie.setPushWallDes(model.getUuid());
            startMovieModel(movie);
            hidePanel();
        }
    }

    @Override
    public void onStatusClicked(VideoPtpModel model, boolean ptpConnected, int status) {
        if (ptpVideoSync != null) {
            ptpVideoSync.addPtpVideo(model);
        }
    }

    @Override
    public void onStopTransfer(VideoPtpModel model) {
        ptpVideoSync.stopPtpOneVideo(model);
    }

    @Override
    public void onDeleteRequested(VideoPtpModel model, boolean ptpConnected) {
        ptpVideoSync.sendDeleteOneSignal(model);
    }

    @Override
    public void onHintClick() {
        videoPtpFragment.showTutorial();
    }

    @Override
    public void onCleanRequested() {
        ptpVideoSync.sendClearAllSignal();
    }

    @Override
    public void onPtpVideoReady(VideoPtpModel information) {
        updateVideoPtpFragment(true);
    }

    @Override
    public void onStepChanged(int oldStatus) {
        updateVideoPtpFragment(true);
    }

    @Override
    public void onVideoRecvDone(VideoPtpModel information, int controlStatus) {
        updateVideoPtpFragment(true);
    }

    @Override
    public void onRequestSent() {
        updateVideoPtpFragment(true);
    }

    @Override
    public void onVideoDeleted() {
        updateVideoPtpFragment(true);
    }

    @Override
    public void onAllVideosDeleted() {
        updateVideoPtpFragment(true);
    }

    @Override
    public void onSendProgress(VideoPtpModel model, int progress) {
        updateVideoPtpFragment(false);
    }

    @Override
    public void onVideoStopped(VideoPtpModel information) {
        updateVideoPtpFragment(true);
    }

    /** The friend's data channel: P2P signals and slices. */
    @Override
    public void onMessage(String message) {
        if (ptpVideoSync != null) {
            ptpVideoSync.handleDataChannelMessage(message);
        }
    }

    @Override
    public void onData(long userId, byte[] data) {
        if (ptpVideoSync != null) {
            ptpVideoSync.handleBinaryMessage(data);
        }
    }

    @Override
    public void onUserConnectionStatus(long userId, boolean connected, String reason) {
        super.onUserConnectionStatus(userId, connected, reason);
        if (ptpVideoSync != null && userId == callerId) {
            ptpVideoSync.onAutoAcceptChanged(userId, connected);
            if (videoPtpFragment != null) {
                videoPtpFragment.updatePtpStatus(connected);
            }
        }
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

    /** The room's own notes show in the chat panel as the user's sent lines. */
    void sendTextMessage(String text) {
        BitmapUtil.runOnWorker(() -> chatFragment.sendText(text));
    }

    void sendTextMessage2(String text) {
        BitmapUtil.runOnWorker(() -> chatFragment.sendText(text));
    }

    /** Plays the given movie in the room (the host's choice goes to every member). */
    void startMovieModel(MovieModel movie) {
        BitmapUtil.postToMain(() -> changeMovie(movie));
    }

    /** Tells the peer whose picture failed the check that this side drops the media link. */
    void sendVideoRisk(long userId) {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(MessageType.SIGNAL_TYPE_ENDCALL);
        msg.setSender_id(selfUserId);
        msg.setReceiver_id(userId);
        msg.setType(MessageType.CHAT_CALL_SIGNAL);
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
        msg.setSignal_type(MessageType.SIGNAL_TYPE_START_RESPONSE);
        msg.setRtc_type(3);
        msg.setIs_agree(agree ? 1 : 0);
        msg.setSender_id(selfUserId);
        msg.setReceiver_id(cameraUserId);
        msg.setType(MessageType.CHAT_CALL_SIGNAL);
        msg.setBusiness_type(1);
        chatRoomClient.sendVideoCall(1, roomId, cameraUserId, msg);
    }

    void updateLayoutVisibility(boolean videoShown) {
        BitmapUtil.postToMain(() -> callContainer.setVisibility(videoShown ? View.VISIBLE : View.GONE));
    }

    /** A P2P transfer changed: the list redraws, and with done reloads its videos. */
    void updateVideoPtpFragment(boolean done) {
        if (videoPtpFragment != null) {
            videoPtpFragment.refreshList(done);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        BitmapUtil.removeMainCallbacks(captureCheck);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        DlnaManager.getInstance().stop();
        SliceReceiver.getInstance().removeListener(transferListener);
        if (ptpVideoSync != null) {
            ptpVideoSync.release();
        }
        super.onDestroy();
    }
}
