package com.fenvirel.screenshare;

import android.content.Context;
import android.content.Intent;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * The WebRTC side of a screen share as ScreenShareController drives it: one peer connection per
 * user, the shared screen and audio, the local renderer. ScreenShareMultiManager is the engine;
 * it registers itself with ScreenShareController when its class loads.
 */
public interface ShareMediaEngine {

    String ENGINE_CLASS = "com.fenvirel.screenshare.multi.ScreenShareMultiManager";

    void init(Context context, long userId);

    boolean containsPeer(long userId);

    /** Adds a peer whose local SDP and ICE go out through ScreenShareController's signalling. */
    void addSignalledPeer(long userId, Context context, boolean isShareClient, boolean isA, boolean use2rtc, boolean audioOnly);

    void onRemoteSdpReceived(SessionDescription sdp, int version, long userId);

    void onAnswerReceived(SessionDescription sdp, int version, long userId);

    void onIceCandidateReceived(IceCandidate candidate, int version, long userId);

    void startScreenCapture(Intent mediaProjectionPermissionResultData);

    void startAudioCaptureIfSupported(Context context);

    void setLocalRenderer(SurfaceViewRenderer localRenderer);

    void setAllPeersMedia(boolean audio, boolean video);

    void toggleScreenCapture(boolean enabled);

    void restartIce(long userId);

    void freeOnePeerConnection(long userId, boolean isCallon);

    /** Releases every peer, then the shared media. */
    void release();
}
