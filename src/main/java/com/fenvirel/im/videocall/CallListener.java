/*
 * Contract through which a call session reports its lifecycle to an observer: connect, reconnect,
 * close, hangup and error codes. It also reports peer joins, mute changes and WebRTC signaling
 * data, meaning local and remote session descriptions and ICE candidates. CallSessionState bundles
 * the per-call flags delivered by onCallState.
 */
package com.fenvirel.im.videocall;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 通话状态事件监听
 */
public interface CallListener {

	void onClosed();

	void onReconnecting();

	void onRemoteDescription(SessionDescription description, int index, boolean flag);

	void onError(int code);

	void onHangup();

	void onMuteChanged(boolean muted);

	void onCallState(CallSessionState state);

	void onPeerJoined(long peerId);

	void onConnected();

	void onIceCandidate(IceCandidate candidate, int index, boolean flag);

	void onLocalDescription(SessionDescription description, int index, boolean flag);

	// 通话状态信息
	public static class CallSessionState {
		public long peerId;
		public boolean videoEnabled;
		public boolean screenShared;
		public boolean audioEnabled;
		public boolean isCaller;
		/**
		 * Both mute flags start false; the constructor does not set them.
		 */
		public boolean localMuted = false;
		public boolean remoteMuted = false;

		public CallSessionState(long peerId, boolean videoEnabled, boolean screenShared, boolean audioEnabled, boolean isCaller) {
			this.peerId = peerId;
			this.videoEnabled = videoEnabled;
			this.screenShared = screenShared;
			this.audioEnabled = audioEnabled;
			this.isCaller = isCaller;
		}
	}
}
