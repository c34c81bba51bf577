package com.fenvirel.im.chatroom;

import com.fenvirel.live.model.LiveItemChatBean;
import com.fenvirel.live.model.LiveUserInfoModel;

/**
 * Client of the live-room chat server (WebSocketChatRoomClient): the room it talks to, the state
 * of its connection and the listener it reports to.
 */
public interface ChatRoomClient {

	void joinRoom(int type, long userId, String roomId);

	void enterRoom(ChatRoom room);

	void close();

	void sendMessage(LiveItemChatBean itemChatBean);

	void sendGift(long userId, long giftId, int giftNum);

	void sendSupport(int method);

	void createRoom(int type, long userId);

	enum ConnectionState {
		NEW, CONNECTED, CLOSED, ERROR
	}

	/** A live room: the chat server's address, the room id and the user in it. */
	class ChatRoom {
		private final String url;
		private final String roomId;
		private final long userId;

		public ChatRoom(String url, String roomId, long userId) {
			this.url = url;
			this.roomId = roomId;
			this.userId = userId;
		}

		public String getUrl() {
			return url;
		}

		public String getRoomId() {
			return roomId;
		}

		public long getUserId() {
			return userId;
		}
	}

	/**
	 * Events of the live-room chat. The client reports under the first group of names; the live
	 * screens (capture and watch) implement the names of their own versions, to which the first
	 * group hands each event on.
	 */
	interface ChatRoomListener {

		/* reported by WebSocketChatRoomClient */

		default void onConnectionChanged(boolean connected) {
			onServerStatus(connected);
		}

		default void onEnterRoomResult(int error) {
			onConnectedToRoom(error);
		}

		default void onCreateRoomResult(int error) {
			onCreatedRoom(error);
		}

		default void onLiveStatus(int error) {
			onFeedBack(error);
		}

		default void onChatMessage(LiveItemChatBean chatMessage) {
			onMessageReceived(chatMessage);
		}

		default void onSupportChanged(String roomId, long supportNum) {
			onLove(roomId, supportNum);
			onLoveReceived(roomId, supportNum);
		}

		default void onVisitorJoined(String roomId, long visitorNum, LiveUserInfoModel userInfo) {
			onAudienceEnter(roomId, 0, userInfo);
			onStatistics(roomId, visitorNum, 0);
		}

		default void onVisitorLeft(String roomId, long visitorNum, long userId) {
			onStatistics(roomId, visitorNum, 0);
		}

		default void onLeaveRoomResult(int error, String roomId) {
		}

		default void onGiftReceived(LiveUserInfoModel userInfo, String roomId, long giftId, int giftNum) {
		}

		/* implemented by the live screens */

		default void onServerStatus(boolean isOnline) {
		}

		default void onConnectedToRoom(int errCode) {
		}

		default void onCreatedRoom(int errCode) {
		}

		default void onFeedBack(int errCode) {
		}

		default void onMessageReceived(LiveItemChatBean msg) {
		}

		default void onLove(String nickname, long num) {
		}

		default void onLoveReceived(String senderId, long loveTime) {
		}

		default void onAudienceEnter(String roomNumber, long userId, LiveUserInfoModel userInfo) {
		}

		default void onStatistics(String roomNumber, long online, long allInOneDay) {
		}

		default void onError(int errCode, String message) {
		}

		default void onSignal(String senderId, long signalType, long roomId) {
		}

		default void onUserInfo(String channelId, long msgType, LiveUserInfoModel userInfo) {
		}
	}
}
