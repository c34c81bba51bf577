package app.callwindow;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.videocall.CallController;
import com.fenvirel.im.videocall.CallListener;
import com.fenvirel.im.videocall.PeerConnectionClient;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import java.util.LinkedList;
import java.util.List;

import app.rtc.LooperExecutor;
import app.rtc.SessionSnapshot;
import app.rtc.SignalingListener;

/**
 * One voice call (VoiceCallActivity, then the floating call window): the call signals go through
 * a CallController as voice-call IM messages (7019), the audio through an audio-only
 * PeerConnectionClient. The screen drives it through CallStatusCallback (request, accept, refuse,
 * cancel, no answer) and CallMediaListener (mic, speaker, volumes, shared phone audio, hang up);
 * what happens comes back through the CallEventListener.
 *
 * <p>The calling side sends the request (onMediaChanged); the other side accepts (onTimeout) and
 * makes its peer connection; the caller, told of the acceptance, makes its own and the offer.
 */
public class PeerCallManager implements CallStatusCallback, CallMediaListener, SignalingListener,
        PeerConnectionClient.PeerConnectionEvents {

    private Context appContext;
    private CallController signaling;
    private PeerConnectionClient peerClient;
    private SessionSnapshot rtcConfig;
    private CallListener.CallSessionState sessionState;
    private CallEventListener callListener;
    private AudioManager audioManager;
    private long callId;
    private boolean initiator;
    private boolean connected;
    private boolean released;
    private boolean sharingAudio;

    /**
     * Prepares the signaling and the (not yet connected) peer connection of the call with
     * conversationId.
     */
    public void initCall(Activity activity, long conversationId, boolean initiator, boolean needUser) {
        this.appContext = activity.getApplicationContext();
        this.callId = conversationId;
        this.initiator = initiator;
        this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        CallState.callId = conversationId;
        sessionState = new CallListener.CallSessionState(conversationId, initiator, false, true, needUser);
        signaling = new CallController(this, new LooperExecutor());
        signaling.setConnectionParameters(sessionState);
        List<PeerConnection.IceServer> servers = new LinkedList<>();
        servers.add(new PeerConnection.IceServer(ChatConfig.STUN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        servers.add(new PeerConnection.IceServer(ChatConfig.TURN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        rtcConfig = new SessionSnapshot(servers, initiator, null, null);
        PeerConnectionClient.PeerConnectionParameters params = new PeerConnectionClient.PeerConnectionParameters(false, false, false,
                0, 0, 0, 0, "VP8", true, false, 32, "OPUS", false, false, false, false, false, false, false, false, false, null);
        peerClient = new PeerConnectionClient(appContext, null, params, this);
        peerClient.createPeerConnectionFactory(new PeerConnectionFactory.Options());
    }

    public void setCallListener(CallEventListener listener) {
        this.callListener = listener;
    }

    public long getCallId() {
        return callId;
    }

    /** Ends the call's signaling and audio; the call is over for this side. */
    public void releaseCall(long id) {
        if (released) {
            return;
        }
        released = true;
        stopSharingAudio();
        if (peerClient != null) {
            peerClient.close();
            peerClient = null;
        }
        if (signaling != null) {
            signaling.onHangup();
            signaling = null;
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
        callListener = null;
    }

    private void connectPeer() {
        List<PeerConnection.IceServer> servers = new LinkedList<>();
        if (VideoCallManager.address != null && !VideoCallManager.address.isEmpty()) {
            servers.add(new PeerConnection.IceServer(ChatConfig.getStunServerFromUrl(VideoCallManager.address), ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            servers.add(new PeerConnection.IceServer(ChatConfig.getTurnServerFromUrl(VideoCallManager.address), ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            rtcConfig.candidates = servers;
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(CallState.speakerEnabled);
        }
        peerClient.createPeerConnection(null, null, null, rtcConfig);
    }

    // ─── CallStatusCallback: the call's steps, from the screen ──────────

    /** Caller: sends the call request (sleeping and charging are shown by the screen). */
    @Override
    public void onMediaChanged(long id, boolean sleeping, boolean charging) {
        if (signaling != null) {
            signaling.onCallState(sessionState);
        }
    }

    /** Callee accepts: the answer goes out and the peer connection is made for the coming offer. */
    @Override
    public void onTimeout(long id) {
        if (signaling != null && peerClient != null) {
            signaling.onMuteChanged(true);
            connectPeer();
        }
    }

    /** Callee refuses. */
    @Override
    public void onHangup(long id) {
        if (signaling != null) {
            signaling.onMuteChanged(false);
        }
        releaseCall(id);
    }

    /** Caller cancels before an answer. */
    @Override
    public void onCallError(long id) {
        if (signaling != null) {
            signaling.onReconnecting();
        }
        releaseCall(id);
    }

    /** Caller: nobody answered in time. */
    @Override
    public void onRinging(long id) {
        if (signaling != null) {
            signaling.onClosed();
        }
        releaseCall(id);
    }

    // ─── CallMediaListener: during the call ─────────────────────────────

    /** Applies the speaker choice made while ringing. */
    @Override
    public void onMuteChanged(long id, boolean speakerEnabled) {
        CallState.speakerEnabled = speakerEnabled;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(speakerEnabled);
        }
    }

    /** Microphone off (true) or on. */
    @Override
    public void onVideoChanged(long id, boolean muted) {
        CallState.micEnabled = !muted;
        if (peerClient != null) {
            peerClient.setAudioEnabled(!muted);
        }
    }

    /** Speaker off (true) or on. */
    @Override
    public void onSpeakerChanged(long id, boolean off) {
        onMuteChanged(id, !off);
    }

    /** Microphone volume, 0..100. */
    @Override
    public void onVolumeChanged(long id, int volume) {
        if (peerClient != null) {
            peerClient.setMicrophoneVolume(volume / 10.0);
        }
    }

    /** Playback volume of the call, 0..100. */
    @Override
    public void onQualityChanged(long id, int volume) {
        if (audioManager != null) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, Math.round(max * volume / 100f), 0);
        }
    }

    /** The phone's own audio is shared into the call (captured by AudioCaptureRelay). */
    @Override
    public void onBusy(long id) {
        sharingAudio = true;
        AudioCaptureRelay.addListener(callId, new AudioCaptureRelay.AudioDataListener() {
            @Override
            public void onAudio(byte[] data, int length) {
                if (peerClient != null && sharingAudio) {
                    peerClient.pushAudioData(data);
                }
            }

            @Override
            public void onStop() {
                sharingAudio = false;
            }
        });
    }

    /** The phone's audio is no longer shared. */
    @Override
    public void onRemoteJoin(long id) {
        stopSharingAudio();
    }

    private void stopSharingAudio() {
        if (sharingAudio) {
            sharingAudio = false;
        }
        AudioCaptureRelay.removeListener(callId);
    }

    /** Hangs up a call that ran for duration seconds. */
    @Override
    public void onProgress(long id, long duration) {
        if (signaling != null) {
            signaling.onPeerJoined(duration);
        }
        releaseCall(id);
    }

    // ─── SignalingListener: what the other side sent ────────────────────

    @Override
    public void onRemoteDescriptionReady(boolean status, boolean relay) {
        CallEventListener l = callListener;
        if (status) {
            if (peerClient != null) {
                connectPeer();
                peerClient.createOffer();
            }
            if (l != null) {
                l.onReconnect(callId, true);
            }
        } else {
            if (l != null) {
                l.onReconnect(callId, false);
            }
            releaseCall(callId);
        }
    }

    @Override
    public void onRemoteAnswer(SessionDescription sdp, int confirmId, boolean isScreenCapture) {
        if (peerClient != null) {
            peerClient.setRemoteDescription(sdp);
            peerClient.createAnswer();
        }
    }

    @Override
    public void onRemoteSessionDescription(SessionDescription sdp, int confirmId, boolean isScreenCapture) {
        if (peerClient != null) {
            peerClient.setRemoteDescription(sdp);
        }
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate, int index, boolean flag) {
        if (peerClient != null) {
            peerClient.addRemoteIceCandidate(candidate);
        }
    }

    /** The other side hung up. */
    @Override
    public void onMessageReceived(SlothMsg msg) {
        CallEventListener l = callListener;
        if (l != null) {
            l.onRemoteHangup(callId);
        }
        releaseCall(callId);
    }

    @Override
    public void onStatusChanged(int camOrScreen, int status) {
    }

    @Override
    public void onRiskWarning() {
    }

    /** The caller cancelled. */
    @Override
    public void onCancel() {
        CallEventListener l = callListener;
        if (l != null) {
            l.onLocalHangup(callId);
        }
        releaseCall(callId);
    }

    /** The other side did not answer. */
    @Override
    public void onErrorMessage(String message) {
        CallEventListener l = callListener;
        if (l != null) {
            l.onMessage(callId, message);
        }
        releaseCall(callId);
    }

    // ─── PeerConnectionEvents: the audio connection ─────────────────────

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        if (signaling == null) {
            return;
        }
        if (rtcConfig.complete) {
            signaling.onLocalDescription(sdp, 0, false);
        } else {
            signaling.onRemoteDescription(sdp, 0, false);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        if (signaling != null) {
            signaling.onIceCandidate(candidate, 0, false);
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onIceConnected() {
    }

    @Override
    public void onIceDisconnected() {
    }

    @Override
    public void onConnected() {
        if (!connected) {
            connected = true;
            CallEventListener l = callListener;
            if (l != null) {
                l.onAccepted(callId);
            }
        }
    }

    @Override
    public void onIceFailed() {
        CallEventListener l = callListener;
        if (l != null) {
            l.onDeclined(callId);
        }
        releaseCall(callId);
    }

    @Override
    public void onPeerConnectionError(String description) {
        CallEventListener l = callListener;
        if (l != null) {
            l.onFailed(callId);
        }
        releaseCall(callId);
    }
}
