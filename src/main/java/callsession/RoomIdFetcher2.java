/*
 * A callback contract with no logic of its own. There is one method per incoming event: either a
 * WebRTC negotiation step (offer, answer, ICE candidate, each tagged with rtcType, an exchange
 * flag and the sender's user id) or a call, room, chat or gift event. The interface fixes no order
 * among the calls.
 */
package callsession;

import com.fenvirel.chatroom.model.RoomMemberModel;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Receives the screen-share signals that SignalController takes from a room or from IM messages.
 */
public interface RoomIdFetcher2 {

    /**
     * The sdp and candidate use the org.webrtc types, so they can go straight to a
     * PeerConnection's setRemoteDescription or addIceCandidate.
     */
    void onRemoteOffer(SessionDescription sdp, int rtcType, boolean exchange, long userId);

    void onRemoteAnswer(SessionDescription sdp, int rtcType, boolean exchange, long userId);

    void onRemoteIceCandidate(IceCandidate candidate, int rtcType, boolean exchange, long userId);

    void onPeerHangUp(long userId);

    void onCallResponse(long userId, boolean accepted, boolean doubleRtc);

    void onCallEnded(long userId);

    void onDataReceived(long userId, String content);

    void onRatioReceived(boolean doubleRtc);

    void onDoubleRtcResponse(boolean agree, boolean doubleRtc);

    void onShareStateChanged(boolean enabled);

    void onVideoStateChanged(boolean enabled);

    void onChatTextReceived(String text);

    void onCallFinished();

    void onServiceEnded();

    void onChargeConfirmed();

    void onGiftReceived(long userId, String content);

    void onCustomDataReceived(long userId, String content);

    void onPeerBusy();

    void onMemberStateChanged(RoomMemberModel member, boolean all);
}
