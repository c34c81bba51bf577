/*
 * A single instance keeps one share session in public fields that pages read directly, and every
 * change of state runs through setState. An outgoing invite goes WAITING, then CONNECTING in
 * onCallResponse, and reaches CONNECTED in onConnected. A viewer gets there at once, while a
 * sharer gets there through onRemoteAnswer or onPeerConnected. An incoming invite reaches
 * CONNECTING through respondToRequest. Every way out (hang-up, decline, peer events, charge end)
 * ends in clearCallState, which releases the timer, ringtone, overlays and media and returns to
 * IDLE. attach must supply an activity first, or the capture request and the screenshot return
 * without doing anything.
 */
package com.fenvirel.screenshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.projection.MediaProjectionManager;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.floatwindow.AlertDialogView;
import com.fenvirel.screenshare.floatwindow.FloatWindow;
import com.fenvirel.screenshare.floatwindow.FloatingViewManager;
import com.fenvirel.screenshare.multi.SSMRoomActivity;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.callwindow.CallState;
import app.callwindow.PeerCallManager;
import app.rtc.LooperExecutor;
import app.screenshare.ScreenWallChargeManager;
import app.screenshare.SignalController;
import app.util2.BitmapUtil;
import app.util2.Logger;
import callsession.RoomIdFetcher2;
import listener.RoomStateListener;

/**
 * Central state of a screen share, one-to-one or multi-person. It starts, answers and ends a share
 * over SignalController, keeps the peer and the state, opens the ringing page (SSStartActivity or
 * SSWallStartActivity) and the play page (SSPlayActivity), drives the overlay windows through
 * FloatingViewManager, and hands the media to ScreenShareMultiManager. State changes go out as the
 * broadcast "com.fenvirel.ivideo.ssstate" with the state's ordinal in "state".
 */
public class ScreenShareController implements RoomIdFetcher2 {

    /**
     * setState broadcasts this with the state's ordinal; receivers map it back through
     * ScreenShareState.values().
     */
    public static final String ACTION_STATE = "com.fenvirel.ivideo.ssstate";
    /**
     * Sent once a second while connected, with the elapsed seconds in "duration".
     */
    public static final String ACTION_TIMER = "com.fenvirel.ivideo.ssTimer";
    /**
     * clearCallState sends this after the IDLE state broadcast.
     */
    public static final String ACTION_FINISH_PLAY = "ss_finish_play";
    /**
     * Request code of the capture-permission intent; the host activity's result should be passed
     * to onCaptureResult.
     */
    public static final int REQUEST_SCREEN_CAPTURE = 10086;
    private static final int RING_TIMEOUT_SECONDS = 30;

    /** Shows the gift/charge confirm prompt on the play page. */
    public interface GiftCallback {
        void showConfirmDialog();
    }

    /**
     * Created lazily by getInstance and never reset, so its fields carry over from one share to
     * the next unless clearCallState resets them.
     */
    private static ScreenShareController instance;

    /**
     * Public for reading only; writes go through setState so the broadcast and the listener stay
     * in step.
     */
    public ScreenShareState state = ScreenShareState.IDLE;
    /** True on the side that started the share. */
    public boolean isHost;
    /**
     * Set by startMultiMode and by an incoming multi invite, and cleared by startCall and
     * clearCallState.
     */
    public boolean isMultiMode;
    /** True when this side shares its screen. */
    public boolean isShare;
    /**
     * When this side only watches, the inverse of this flag is the last argument passed to
     * addSignalledPeer.
     */
    public boolean audioEnabled;
    /**
     * Set true only by onRatioReceived; clearCallState leaves it as it is.
     */
    public boolean ratioEnabled;
    /**
     * Set just before the capture request and cleared if capture is refused.
     */
    public boolean moveToBackAfterCapture;
    public SimpleUser remoteUser;
    public String remoteAvatarUrl;
    public String remoteUserName;
    /**
     * addScreenRenderer uses 1 when this is zero or negative.
     */
    public float videoAspect;
    public float scaleRatio = 1f;
    public String pendingRequestUrl;
    public int pendingRequestCode;
    public String pendingRequestText;
    public String pendingCallUuid;
    /**
     * Filled by startMultiMode, pruned by kickUser and onPeerHangUp, and emptied by
     * clearCallState.
     */
    public List<RoomMemberModel> roomMembers = new ArrayList<>();

    /**
     * May be null; context() then falls back to the application object.
     */
    private Activity activity;
    private FloatingViewManager floatingViewManager;
    private FloatWindow floatWindow;
    private SignalController signalController;
    private GiftCallback giftCallback;
    private RoomStateListener stateListener;
    private Ringtone ringtone;
    private Timer callTimer;
    /**
     * Written on the Timer thread and read by hangUp() on the caller's thread, so it is volatile.
     */
    private volatile int callSeconds;
    private long roomId;
    private long multiRoomId;
    private long multiOwnerId;
    /**
     * Set from each invite and set true by onChargeConfirmed.
     */
    private boolean charge;
    private boolean doubleRtc;
    private boolean micMuted;
    /**
     * Starts true; only setSpeakerOn changes it.
     */
    private boolean speakerOn = true;
    private boolean cameraOn;
    private boolean remoteMuted;
    /**
     * Starts true and follows the peer's share-state signal.
     */
    private boolean remoteScreenLight = true;
    private boolean cameraToolShown;
    /**
     * floatWindowShown and overlayShown make sure their overlay is added only once; clearCallState
     * resets both.
     */
    private boolean floatWindowShown;
    private boolean overlayShown;
    /**
     * True only between the media engine's init and its release, so clearCallState never releases
     * an engine that was never started.
     */
    private boolean mediaStarted;
    /**
     * Per-member state in multi mode, keyed by user id; a missing id reads as IDLE in
     * getUserState.
     */
    private final Map<Long, ScreenShareState> memberStates = new HashMap<>();
    /**
     * Static, so registration by the engine class works before any instance exists.
     */
    private static ShareMediaEngine mediaEngine;

    private ScreenShareController() {
    }

    /**
     * Synchronized, so two threads asking at the same time cannot create two controllers.
     */
    public static synchronized ScreenShareController getInstance() {
        if (instance == null) {
            instance = new ScreenShareController();
        }
        return instance;
    }

    // ---------------------------------------------------------------- media engine

    /** Called by the media engine when its class loads. */
    public static void registerMediaEngine(ShareMediaEngine engine) {
        // Whatever is registered last wins; media() relies on this having run.
        mediaEngine = engine;
    }

    /** The WebRTC engine, loaded on first use. */
    private ShareMediaEngine media() {
        // Class.forName runs the engine class's static initialisers, where it is expected to
        // register itself. A missing class becomes an IllegalStateException, so every media call
        // fails fast.
        if (mediaEngine == null) {
            try {
                Class.forName(ShareMediaEngine.ENGINE_CLASS);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("screen share media engine missing", e);
            }
        }
        return mediaEngine;
    }

    /** A peer connection's local ICE candidate, sent to userId. */
    public void sendIceCandidate(IceCandidate candidate, int rtcType, long userId, boolean mobile) {
        // SignalController takes mobile before userId, the reverse of this method's parameter
        // order.
        signal().sendIceCandidate(candidate, rtcType, mobile, userId);
    }

    /** A peer connection's local offer or answer, sent to userId. */
    public void sendSessionDescription(SessionDescription sdp, int rtcType, long userId, boolean isOffer, boolean mobile) {
        // One method serves both directions; isOffer picks whether the SDP goes out as an offer or
        // an answer.
        if (isOffer) {
            signal().sendOffer(sdp, rtcType, mobile, userId);
        } else {
            signal().sendAnswer(sdp, rtcType, mobile, userId);
        }
    }

    // ---------------------------------------------------------------- setup

    /** Binds the controller to the main activity that hosts the capture request. */
    public void attach(Activity activity) {
        // The floating manager is built here with the activity as its context. If it already
        // existed, it keeps the context it was built with.
        this.activity = activity;
        getFloatingViewManager();
    }

    public Activity getActivity() {
        return activity;
    }

    private Context context() {
        // Starting activities from the application context needs FLAG_ACTIVITY_NEW_TASK, which is
        // why each start site tests for an Activity.
        return activity != null ? activity : VideoHomeApplication.getInstance();
    }

    public FloatingViewManager getFloatingViewManager() {
        // Created once, with whatever context() returns at that moment.
        if (floatingViewManager == null) {
            floatingViewManager = new FloatingViewManager(context());
        }
        return floatingViewManager;
    }

    public FloatWindow getFloatWindow() {
        if (floatWindow == null) {
            // The float window shares the single floating manager, so both work on the same set of
            // overlay views.
            floatWindow = new FloatWindow(getFloatingViewManager());
        }
        return floatWindow;
    }

    private SignalController signal() {
        if (signalController == null) {
            // Created on first use and reused for every signal after, both within a share and
            // across shares.
            signalController = new SignalController(this, new LooperExecutor());
        }
        return signalController;
    }

    private long selfUserId() {
        return SessionManager.getInstance().getUserId();
    }

    // ---------------------------------------------------------------- state

    private void setState(ScreenShareState newState) {
        // The field is assigned before the broadcast, so a receiver that reads state sees the new
        // value.
        state = newState;
        Intent intent = new Intent(ACTION_STATE);
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(context().getPackageName());
        intent.putExtra("state", newState.ordinal());
        context().sendBroadcast(intent);
        if (stateListener != null) {
            stateListener.onStateChange();
        }
    }

    public boolean checkNotBusy() {
        // Any state other than IDLE, including WAITING, counts as busy.
        return state == ScreenShareState.IDLE;
    }

    public boolean canStartSynch() {
        return checkNotBusy();
    }

    private void setRemoteUser(SimpleUser user) {
        remoteUser = user;
        // A null user clears the name and avatar too, so pages never show the last peer's details.
        remoteUserName = user == null ? null : user.getUserName();
        remoteAvatarUrl = user == null ? null : user.getAvatarUrl();
    }

    // ---------------------------------------------------------------- outgoing

    public void startCallDefault(SimpleUser user, boolean share, boolean charge, long roomId) {
        // An ordinary share: a single connection and the ordinary ringing page.
        startCall(user, share, charge, roomId, false, false);
    }

    public void startSynch(SimpleUser user, boolean share, boolean charge, long roomId) {
        startCallDefault(user, share, charge, roomId);
    }

    public void startCompeteSynch(SimpleUser user, boolean share, boolean charge, long roomId, boolean doubleRtc, boolean wall) {
        startCall(user, share, charge, roomId, doubleRtc, wall);
    }

    /**
     * Invites user to a share; share means this side shares its screen. The ringing page opens
     * and the invite goes out; the answer arrives in onCallResponse.
     */
    public void startCall(SimpleUser user, boolean share, boolean charge, long roomId, boolean doubleRtc, boolean wall) {
        // A busy controller or a null user drops the request silently: no signal is sent and the
        // state does not change.
        if (!checkNotBusy() || user == null) {
            return;
        }
        isHost = true;
        isShare = share;
        isMultiMode = false;
        this.charge = charge;
        this.doubleRtc = doubleRtc;
        this.roomId = roomId;
        setRemoteUser(user);
        // Order matters: the room is set up before the invite, and WAITING is broadcast before the
        // ringing page opens and reads the state.
        signal().setupRoom(roomId, user.getUserId());
        setState(ScreenShareState.WAITING);
        signal().sendCallInvite(share, user.getUserId(), roomId);
        openStartActivity(wall);
    }

    /** An incoming invite: the ringing page opens for this side to accept or decline. */
    public void onIncomingCall(SimpleUser user, long roomId, boolean share, boolean doubleRtc, boolean multi,
                               boolean charge, boolean wall, boolean silent) {
        // The callers answer busy themselves (VideoCallManager.isBusy); a second invite is dropped.
        if (!checkNotBusy()) {
            return;
        }
        isHost = false;
        isShare = share;
        isMultiMode = multi;
        this.charge = charge;
        this.doubleRtc = doubleRtc;
        this.roomId = roomId;
        setRemoteUser(user);
        // Unlike startCall, a null user is accepted here; the room is then not set up, and
        // respondToRequest later returns early.
        if (user != null) {
            signal().setupRoom(roomId, user.getUserId());
        }
        setState(ScreenShareState.WAITING);
        // A silent invite still moves to WAITING but opens no ringing page.
        if (!silent) {
            // A paid invite also uses the wall ringing page.
            openStartActivity(wall || charge);
        }
    }

    public void startRequestedCall(SimpleUser user, long roomId, boolean share, boolean doubleRtc, boolean multi,
                                   boolean charge, boolean wall, boolean silent) {
        onIncomingCall(user, roomId, share, doubleRtc, multi, charge, wall, silent);
    }

    private void openStartActivity(boolean wall) {
        Context ctx = context();
        Intent intent = new Intent(ctx, wall ? SSWallStartActivity.class : SSStartActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /** This side's answer on the ringing page. */
    public void respondToRequest(boolean accept) {
        // The ring stops whatever the answer is, and before the early return.
        releaseRingtone();
        if (remoteUser == null) {
            // With no peer nothing is sent and the state stays WAITING.
            return;
        }
        signal().sendCallResponse(accept, remoteUser.getUserId());
        if (accept) {
            // Accepting only moves to CONNECTING; CONNECTED follows from onPeerConnected or
            // onRemoteAnswer once media is up.
            setState(ScreenShareState.CONNECTING);
            startMedia();
        } else {
            // Declining goes straight back to IDLE.
            clearCallState();
        }
    }

    /** The caller gives up before an answer. */
    public void cancelConnection() {
        releaseRingtone();
        if (remoteUser != null) {
            // Cancelling reuses the reject signal to tell the invited side.
            signal().sendCallReject(remoteUser.getUserId());
        }
        clearCallState();
    }

    public void hangUp() {
        // Reports the seconds counted so far; before connection that is the value left from the
        // last timer, or 0.
        hangUp(callSeconds, "");
    }

    /** Ends the share; duration in seconds is reported to the peer. */
    public void hangUp(int duration, String reason) {
        releaseRingtone();
        if (remoteUser != null) {
            // The call length goes out only from CONNECTED; the hang-up itself is sent from any
            // state that has a peer.
            if (state == ScreenShareState.CONNECTED) {
                signal().sendCallLength(duration, remoteUser.getUserId());
            }
            signal().sendCallHangUp(remoteUser.getUserId());
        }
        // A multi-person share also leaves its room on the signalling side.
        if (isMultiMode) {
            signal().exitMultiRoom();
        }
        // Reached even without a peer, so a half-set-up share still returns to IDLE.
        clearCallState();
    }

    public void stopShare() {
        hangUp();
    }

    public void onCallCanceled(long userId) {
        // Only a cancel from the current peer ends the share; a stale cancel from anyone else is
        // ignored.
        if (remoteUser != null && remoteUser.getUserId() == userId) {
            clearCallState();
        }
    }

    /** Back to IDLE: timers, rings, overlays and media are released and the pages close. */
    public void clearCallState() {
        // This test must run before setState(IDLE) at the end, or a paid share would skip its
        // final charge.
        if (state == ScreenShareState.CONNECTED) {
            // a paid share sends its last charge update and the stop message
            ScreenWallChargeManager.getInstance().stopCharge(0);
        }
        // Reset on every path, including shares that never connected.
        ScreenWallChargeManager.getInstance().reset();
        stopCallTimer();
        releaseRingtone();
        // The flag is cleared before release, so a second clearCallState does not release the
        // engine again.
        if (mediaStarted) {
            mediaStarted = false;
            media().release();
        }
        // Checking the field avoids building a manager just to clear it.
        if (floatingViewManager != null) {
            floatingViewManager.releaseAll();
        }
        floatWindowShown = false;
        overlayShown = false;
        memberStates.clear();
        roomMembers.clear();
        multiRoomId = 0;
        multiOwnerId = 0;
        isMultiMode = false;
        // Returns the IM side to idle, so its CONNECTED-only signal forwarding stops.
        if (VideoCallManager.getState() != VideoCallManager.VIDEO_CALL_STATE_IDLE) {
            VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
        }
        // The IDLE broadcast goes out before the finish broadcast, so pages see IDLE before they
        // are told to close.
        setState(ScreenShareState.IDLE);
        Intent finish = new Intent(ACTION_FINISH_PLAY);
        finish.setPackage(context().getPackageName());
        context().sendBroadcast(finish);
        if (stateListener != null) {
            stateListener.onStop();
        }
    }

    // ---------------------------------------------------------------- multi mode

    public void startMultiMode(boolean isMember, boolean isOwner, boolean wall, long roomId, long ownerId,
                               RoomMemberModel[] members, SimpleUser inviter) {
        isMultiMode = true;
        // In multi mode the owner is both the host and the one who shares.
        isHost = isOwner;
        isShare = isOwner;
        multiRoomId = roomId;
        multiOwnerId = ownerId;
        roomMembers.clear();
        if (members != null) {
            roomMembers.addAll(java.util.Arrays.asList(members));
        }
        // Every listed member starts as WAITING; a repeated id simply overwrites its own entry.
        for (RoomMemberModel member : roomMembers) {
            memberStates.put(member.getUserId(), ScreenShareState.WAITING);
        }
        signal().enterMultiRoom(roomId);
        // The engine is keyed by the owner's id, which is this user's id when this side owns the
        // room.
        media().init(context(), isOwner ? selfUserId() : ownerId);
        // Set here so clearCallState releases this engine too. Unlike startCall, no busy check
        // runs first.
        mediaStarted = true;
        setState(ScreenShareState.WAITING);
        if (stateListener != null) {
            stateListener.onMembersChanged();
        }
    }

    public void joinGroupSynch(boolean isMember, boolean isOwner, boolean wall, long roomId, long ownerId,
                               RoomMemberModel[] members, SimpleUser inviter) {
        startMultiMode(isMember, isOwner, wall, roomId, ownerId, members, inviter);
    }

    /** Opens the member page of the multi-person share while it connects. */
    public void showWaitingUi(boolean waiting, boolean isOwner, SimpleUser owner) {
        // The owner becomes remoteUser, so hangUp and cancel address the owner.
        setRemoteUser(owner);
        Context ctx = context();
        Intent intent = new Intent(ctx, SSMRoomActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public void startGroupSynch(boolean waiting, boolean isOwner, SimpleUser owner) {
        showWaitingUi(waiting, isOwner, owner);
    }

    /** Whether the share runs over two connections (the media engine restarts a peer the same way). */
    public boolean isDoubleRtc() {
        return doubleRtc;
    }

    public long getMultiOwnerId() {
        return multiOwnerId;
    }

    public long getMultiRoomId() {
        return multiRoomId;
    }

    public ScreenShareState getUserState(long userId) {
        ScreenShareState s = memberStates.get(userId);
        // Users never seen, or already removed, read as IDLE.
        return s == null ? ScreenShareState.IDLE : s;
    }

    public void kickUser(long userId) {
        signal().removeMember(userId);
        media().freeOnePeerConnection(userId, false);
        memberStates.remove(userId);
        // Removing from the end keeps the remaining indices valid, and every entry with that id
        // goes, not just the first.
        for (int i = roomMembers.size() - 1; i >= 0; i--) {
            if (roomMembers.get(i).getUserId() == userId) {
                roomMembers.remove(i);
            }
        }
        if (stateListener != null) {
            stateListener.onMembersChanged();
        }
    }

    public void beKicked() {
        clearCallState();
    }

    /** A multi-mode peer asks to be called again after its connection dropped. */
    public void recallInMultiMode(long userId, boolean isCaller, boolean noVideo, boolean sharing) {
        // A recall is ignored outside multi mode or when no share is running.
        if (!isMultiMode || state == ScreenShareState.IDLE) {
            return;
        }
        memberStates.put(userId, ScreenShareState.CONNECTING);
        media().restartIce(userId);
    }

    public void setStateListener(RoomStateListener listener) {
        this.stateListener = listener;
    }

    // ---------------------------------------------------------------- media

    private void startMedia() {
        // Needs a peer; without one the engine is not touched and mediaStarted stays false.
        if (remoteUser == null) {
            return;
        }
        ShareMediaEngine manager = media();
        mediaStarted = true;
        long peerId = remoteUser.getUserId();
        // The engine is set up only for a peer it does not hold yet, so a repeated start does not
        // add the peer twice.
        if (!manager.containsPeer(peerId)) {
            // The engine is keyed by the sharer's id: this user's id when sharing, otherwise the
            // peer's.
            manager.init(context(), isShare ? selfUserId() : peerId);
            manager.addSignalledPeer(peerId, context(), isShare, isHost, doubleRtc, !isShare && !audioEnabled);
        }
        if (isShare) {
            // Only the sharing side asks for capture; a viewer just receives.
            requestScreenCapture();
        }
    }

    /** Asks the system for screen capture; the result comes back to onCaptureResult. */
    public void requestScreenCapture() {
        // Without an attached activity there is nothing to host the system dialog, so the request
        // is skipped.
        if (activity == null) {
            return;
        }
        // The system capture dialog's result is expected back in onCaptureResult with
        // REQUEST_SCREEN_CAPTURE.
        MediaProjectionManager mpm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mpm != null) {
            moveToBackAfterCapture = true;
            activity.startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    public void onCaptureResult(boolean granted, Intent data) {
        // A refusal, or a grant without data, ends the whole share through hangUp.
        if (!granted || data == null) {
            moveToBackAfterCapture = false;
            hangUp();
            return;
        }
        // Screen capture starts before audio capture, and the recording tool appears only after
        // both calls.
        media().startScreenCapture(data);
        media().startAudioCaptureIfSupported(context());
        showRecordingTool();
    }

    public void handleScreenCaptureResult(boolean granted, Intent data) {
        onCaptureResult(granted, data);
    }

    public void prepareShare() {
        isShare = true;
    }

    public void setLocalRenderer(SurfaceViewRenderer renderer) {
        media().setLocalRenderer(renderer);
    }

    public void addScreenRenderer() {
        // Only a viewer in CONNECTED gets a screen view; the aspect falls back to 1 (square) until
        // a value is known.
        if (!isShare && state == ScreenShareState.CONNECTED) {
            SurfaceViewRenderer renderer = getFloatingViewManager().addScreenView(context(), videoAspect > 0 ? videoAspect : 1f);
            if (renderer != null) {
                setLocalRenderer(renderer);
            }
        }
    }

    public void resume() {
        if (state == ScreenShareState.CONNECTED) {
            // Back in the foreground, the floating screen view goes and capture is toggled for
            // this side's role.
            getFloatingViewManager().removeScreenView();
            media().toggleScreenCapture(isShare);
        }
    }

    public void setMuted(boolean muted) {
        micMuted = muted;
        // Video stays on if this side shares or has the camera on; only audio follows the mute.
        media().setAllPeersMedia(!muted, isShare || cameraOn);
        // The peer is told the new mic state after the local media has changed.
        signal().sendMicState(!muted);
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
        AudioManager am = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(on);
        }
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setCameraEnabled(boolean enabled) {
        cameraOn = enabled;
        // Video remains enabled while sharing even when the camera is turned off.
        media().setAllPeersMedia(!micMuted, enabled || isShare);
        signal().sendVideoState(enabled);
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public void flipCamera() {
        // Calls the same toggle that resume uses.
        media().toggleScreenCapture(isShare);
    }

    public void pauseCameraPreview() {
        // Only acts when the camera is on, and keeps video only if this side shares.
        if (cameraOn) {
            media().setAllPeersMedia(!micMuted, isShare);
        }
    }

    public void stopPreview() {
        pauseCameraPreview();
    }

    /** type 1 is the call (voice) stream, 2 the media (music) stream; value is 0-100. */
    public void setVolume(int type, int value) {
        AudioManager am = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        int stream = type == 1 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        int max = am.getStreamMaxVolume(stream);
        // The value is clamped to 0-100 and scaled with integer division. With a stream maximum of
        // 15, 60 gives 15*60/100 = 9, and 150 is clamped to 100, giving 15. Flag 0 shows no volume
        // UI.
        am.setStreamVolume(stream, max * Math.max(0, Math.min(100, value)) / 100, 0);
    }

    public boolean isRemoteMuted() {
        return remoteMuted;
    }

    public boolean isRemoteScreenLight() {
        return remoteScreenLight;
    }

    public boolean isCameraToolShown() {
        return cameraToolShown;
    }

    public void updateFloatingCamera(boolean show) {
        // The flag is set first, so it matches the requested state even if adding the view does
        // nothing.
        cameraToolShown = show;
        if (show) {
            getFloatingViewManager().addMiniView(context());
        } else {
            getFloatingViewManager().removeMiniView();
        }
    }

    /** Takes a screenshot of the play page into the pictures folder. */
    public void captureScreenshot() {
        // Needs an attached activity for its window and storage.
        if (activity == null) {
            return;
        }
        android.view.View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps a window that has not been laid out from giving createBitmap a
        // zero size, which it rejects.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The app's own external pictures folder, which is null when external storage is not
        // available; then nothing is written.
        java.io.File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return;
        }
        // A millisecond timestamp keeps screenshots from overwriting each other.
        java.io.File file = new java.io.File(dir, "synch_" + System.currentTimeMillis() + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // A write failure is only logged; the caller is not told.
            Logger.error("SSC screenshot failed " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- messages

    public void sendTextMessage(String text) {
        signal().sendCustomData(text);
    }

    /** Sends a gift by its id. */
    public void sendCommand(String giftId) {
        // The gift id goes out as the gift signal.
        signal().sendGift(giftId);
    }

    /** Tells the peer the float window's selected quality index. */
    public void sendFloatWindowState(int index) {
        signal().sendRatio();
    }

    public void setGiftCallback(GiftCallback callback) {
        this.giftCallback = callback;
    }

    // ---------------------------------------------------------------- rings

    public void startRingtone() {
        // Any earlier ringtone is stopped first, so at most one plays.
        releaseRingtone();
        // getRingtone can return null, for example when the default ringtone cannot be opened; the
        // check below handles that.
        ringtone = RingtoneManager.getRingtone(context(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public void startRingAndVibrate() {
        startRingtone();
        vibrateAlert();
    }

    public void releaseRingtone() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    public void vibrateAlert() {
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // One 300 ms pulse.
            vibrator.vibrate(300);
        }
    }

    // ---------------------------------------------------------------- overlays

    public void dismissFloatingView() {
        getFloatingViewManager().removeBallView();
        getFloatingViewManager().removeTipView();
    }

    public void hideScreenTip() {
        getFloatingViewManager().removeTipView();
    }

    public boolean isFloatWindowShown() {
        return floatWindowShown;
    }

    public void showFloatWindowOnce() {
        // Added at most once until hideFloatWindow or clearCallState clears the flag.
        if (!floatWindowShown) {
            floatWindowShown = true;
            getFloatingViewManager().addControlView(context());
        }
    }

    public void hideFloatWindow() {
        floatWindowShown = false;
        getFloatingViewManager().removeControlView();
    }

    public void openFloatWindow(Activity activity) {
        // The first activity to open the ball becomes the attached one, and if no floating manager
        // exists yet it is built with this activity.
        if (this.activity == null) {
            attach(activity);
        }
        getFloatingViewManager().addBallView(activity);
    }

    /** Shows the call overlay once per share. */
    public void showOverlayOnce(PeerCallManager presenter) {
        if (!overlayShown) {
            // Stays shown until clearCallState, or until recoverVoiceCall resets the flag.
            overlayShown = true;
            getFloatingViewManager().addChatView(context(), presenter);
        }
    }

    public void showFloatingBanner(String title, String text) {
        getFloatingViewManager().addToastView(context(), title, text);
    }

    public void showToast(int resId) {
        getFloatingViewManager().showTipResource(context(), resId);
    }

    public void showTextToast(String text) {
        getFloatingViewManager().showTipText(context(), text);
    }

    public void showRemindDialog(AlertDialogView.OnDialogClickListener listener) {
        getFloatingViewManager().addDialogView(context(), listener);
    }

    public void showPenTool() {
        getFloatingViewManager().addFloatBarView(context());
    }

    /**
     * Adds the same float bar view that showPenTool adds.
     */
    public void showResolutionTool() {
        getFloatingViewManager().addFloatBarView(context());
    }

    public void hideResolutionTool() {
        getFloatingViewManager().removeFloatBarView();
    }

    public void showRecordingTool() {
        // The recording tool is the ball view, added after capture starts.
        getFloatingViewManager().addBallView(context());
    }

    public void hideMirror() {
        getFloatingViewManager().removeControlView();
    }

    public void hideGiftAnimation() {
        getFloatingViewManager().removeConnectView();
    }

    /** Opens the play page of the running share. */
    public void openPlayActivity() {
        Context ctx = context();
        Intent intent = new Intent(ctx, SSPlayActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Tapping the call overlay: back to the share's play page, or to the voice call screen of the
     * minimised call, which VoiceCallActivity restores from CallState.
     */
    public void recoverVoiceCall() {
        // A connected share takes priority. Otherwise a minimised voice call is restored only if
        // CallState still holds its presenter and the IM call is CONNECTED.
        if (state == ScreenShareState.CONNECTED) {
            openPlayActivity();
        } else if (CallState.presenter != null
                && VideoCallManager.getState() == VideoCallManager.VIDEO_CALL_STATE_CONNECTED) {
            getFloatingViewManager().removeChatView();
            // Reset so the overlay can be shown again for a later call.
            overlayShown = false;
            Context ctx = context();
            Intent intent = new Intent(ctx, VoiceCallActivity.class).putExtra("com.fenvirel.im.RECOVER", true);
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        }
    }

    // ---------------------------------------------------------------- charge

    public void onBalanceInsufficient() {
        // Without a registered callback the low-balance prompt is dropped.
        if (giftCallback != null) {
            giftCallback.showConfirmDialog();
        }
    }

    public void onChargeTimeout() {
        // the charge manager has stopped the charge itself
        ScreenWallChargeManager.getInstance().reset();
        // hangUp then runs clearCallState, whose stopCharge call only runs when CONNECTED.
        hangUp();
    }

    public void onChargeExpired() {
        // Expiry ends the share the same way a hang-up does.
        hangUp();
    }

    // ---------------------------------------------------------------- call timer

    private void startCallTimer() {
        // Any earlier timer is cancelled and the count restarts at 0.
        stopCallTimer();
        callSeconds = 0;
        callTimer = new Timer();
        // The first tick comes after one second, then every second. Timer runs on its own thread,
        // so the charge tick is posted to the main thread.
        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                callSeconds++;
                // The count is copied into a final local because the lambda needs it, which also
                // fixes the value the charge manager sees.
                final int tick = callSeconds;
                BitmapUtil.postToMain(() -> ScreenWallChargeManager.getInstance().onTick(tick));
                Intent intent = new Intent(ACTION_TIMER);
                intent.setPackage(context().getPackageName());
                intent.putExtra("duration", callSeconds);
                context().sendBroadcast(intent);
            }
        }, 1000, 1000);
    }

    private void stopCallTimer() {
        if (callTimer != null) {
            // Cancelling discards any ticks not yet run; the count keeps its last value until the
            // next start.
            callTimer.cancel();
            callTimer = null;
        }
    }

    private void onConnected() {
        // Order: the state broadcast, the IM state, the timer and charging, and the play page
        // opening last.
        setState(ScreenShareState.CONNECTED);
        // the IM side forwards the in-call signals (ratio, mic, gifts, chat) only while CONNECTED
        VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_CONNECTED);
        startCallTimer();
        if (ScreenWallChargeManager.getInstance().isStarted()) {
            // a paid share starts charging once connected
            ScreenWallChargeManager.getInstance().resume();
        }
        openPlayActivity();
    }

    // ---------------------------------------------------------------- signals (RoomIdFetcher2)

    @Override
    public void onRemoteOffer(SessionDescription sdp, int rtcType, boolean exchange, long userId) {
        // Remote offers go to the engine, which answers through sendSessionDescription.
        media().onRemoteSdpReceived(sdp, rtcType, userId);
    }

    @Override
    public void onRemoteAnswer(SessionDescription sdp, int rtcType, boolean exchange, long userId) {
        media().onAnswerReceived(sdp, rtcType, userId);
        // In multi mode each answering member is marked CONNECTED on its own.
        if (isMultiMode) {
            memberStates.put(userId, ScreenShareState.CONNECTED);
            if (stateListener != null) {
                stateListener.onStateChange();
            }
        }
        // Only the first answer triggers onConnected; later answers do not restart the timer.
        if (state != ScreenShareState.CONNECTED) {
            onConnected();
        }
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate, int rtcType, boolean exchange, long userId) {
        media().onIceCandidateReceived(candidate, rtcType, userId);
    }

    /** The media engine's connection to userId is up; the side that answered connects here. */
    public void onPeerConnected(long userId) {
        // Single mode only, and only while CONNECTING, so a repeated connect event or one in multi
        // mode is ignored.
        if (!isMultiMode && state == ScreenShareState.CONNECTING) {
            onConnected();
        }
    }

    @Override
    public void onPeerHangUp(long userId) {
        // In multi mode, a member other than the owner leaving only drops that member. The owner
        // leaving, or any hang-up in single mode, ends the share.
        if (isMultiMode && userId != multiOwnerId) {
            memberStates.remove(userId);
            for (int i = roomMembers.size() - 1; i >= 0; i--) {
                if (roomMembers.get(i).getUserId() == userId) {
                    roomMembers.remove(i);
                }
            }
            media().freeOnePeerConnection(userId, false);
            if (stateListener != null) {
                stateListener.onMembersChanged();
            }
            return;
        }
        clearCallState();
    }

    @Override
    public void onCallResponse(long userId, boolean accepted, boolean doubleRtc) {
        releaseRingtone();
        // A refusal returns to IDLE.
        if (!accepted) {
            clearCallState();
            return;
        }
        // The peer's choice of connection count replaces the one this side sent.
        this.doubleRtc = doubleRtc;
        setState(ScreenShareState.CONNECTING);
        startMedia();
        // A caller who only watches connects at once; a sharing caller waits for capture and then
        // onRemoteAnswer or onPeerConnected.
        if (!isShare) {
            onConnected();
        }
    }

    @Override
    public void onCallEnded(long userId) {
        clearCallState();
    }

    @Override
    public void onDataReceived(long userId, String content) {
        showTextToast(content);
    }

    @Override
    public void onRatioReceived(boolean doubleRtc) {
        ratioEnabled = true;
    }

    @Override
    public void onDoubleRtcResponse(boolean agree, boolean doubleRtc) {
        // Two connections are kept only when the peer agrees and asks for them.
        this.doubleRtc = agree && doubleRtc;
    }

    @Override
    public void onShareStateChanged(boolean enabled) {
        remoteScreenLight = enabled;
    }

    @Override
    public void onVideoStateChanged(boolean enabled) {
        // The peer's video state decides whether the camera tool is shown.
        cameraToolShown = enabled;
    }

    @Override
    public void onChatTextReceived(String text) {
        showTextToast(text);
    }

    @Override
    public void onCallFinished() {
        clearCallState();
    }

    @Override
    public void onServiceEnded() {
        clearCallState();
    }

    @Override
    public void onChargeConfirmed() {
        charge = true;
    }

    @Override
    public void onGiftReceived(long userId, String content) {
        // fastjson maps the text to a gift model; a null result is skipped and no animation is
        // shown.
        GiftDataModel gift = JSON.parseObject(content, GiftDataModel.class);
        if (gift != null) {
            getFloatingViewManager().addConnectView(context(), gift.getGiftUrl());
        }
    }

    @Override
    public void onCustomDataReceived(long userId, String content) {
        onChatTextReceived(content);
    }

    @Override
    public void onPeerBusy() {
        // The busy toast is shown before clearing, while the context is still available.
        showTextToast(context().getString(com.fenvirel.synchfun.R.string.call_busy));
        clearCallState();
    }

    @Override
    public void onMemberStateChanged(RoomMemberModel member, boolean all) {
        if (member != null) {
            // Set from the all flag no matter which member sent the change.
            remoteMuted = !all;
            if (stateListener != null) {
                stateListener.onStateChange();
            }
        }
    }
}
