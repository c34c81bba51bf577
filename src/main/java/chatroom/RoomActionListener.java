package chatroom;

import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import java.util.HashMap;

/**
 * Room event callbacks. Every method takes the room id rId first except onRoomDisbanded, which
 * gets only a long value.
 */
public interface RoomActionListener extends RoomEventListener{

	void onNoticeReceived(int rId, String notice);

	void onRoomClosed(int rId);

	void onMessageReceived(int rId, int rState, RoomMemberModel member, String message);

	void onGiftReceived(int rId, RoomMemberModel member, GiftDataModel gift);

	void onGiftPlayed(int rId, int gId, RoomMemberModel sender, GiftDataModel gift);

	void onGiftSent(int rId, int from, int to, long value);

	void onCountChanged(int rId, int count);

	/**
	 * muteChanged tells a mute toggle apart from a plain voice change reported through hasVoice.
	 */
	void onMicStateChanged(int rId, RoomMemberModel member, long fromId, boolean hasVoice, boolean muteChanged);

	void onUserStatusChanged(int rId, long userId);

	void onMemberKicked(int rId, RoomMemberModel member);

	void onSeatChanged(int rId, int seatId, int action, long userId);

	void onVideoCallReceived(int rId, RoomMemberModel user, MsgVideoCall call);

	void onMemberExtraUpdated(int rId, int key, long keyId, RoomMemberModel member, HashMap extra);

	void onRoomDisbanded(long value);
}
