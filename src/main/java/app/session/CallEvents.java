package app.session;

import android.content.Context;
import android.content.Intent;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * What a room screen tells its two-party call source (CallSourceController): the peer's
 * description and candidates (rtcType tells the kind of connection), media toggles, renderer and
 * the end of the call.
 */
public interface CallEvents {
    void onAttach(Context context);

    void onCallIntent(Intent data);

    void onRemoteDescription(SessionDescription sdp, boolean isOffer, int rtcType);

    void onLocalIceCandidate(IceCandidate candidate, int rtcType);

    void onCallStopped(int reason);

    void onReconnect(boolean first, boolean second);

    void onCallClosed();

    void onAudioToggled(boolean enabled);

    void onVideoToggled(boolean first, boolean second);

    boolean isSharing();

    void releaseAll();

    void setLocalRenderer(SurfaceViewRenderer localRenderer);
}
