package chatroom;

import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import java.util.HashMap;

/**
 * Room event callbacks. Each method takes the room's business type bType (b_type); the signal
 * clients pass the frame's type or code before it where a method has one.
 */
public interface RoomActionListener extends RoomEventListener{

	void onNoticeReceived(int bType, String notice);

	void onRoomClosed(int bType);

	void onMessageReceived(int type, int bType, RoomMemberModel member, String message);

	void onGiftReceived(int bType, RoomMemberModel member, GiftDataModel gift);

	void onGiftPlayed(int code, int bType, RoomMemberModel sender, GiftDataModel gift);

	void onGiftSent(int type, int bType, int code, long id);

	void onCountChanged(int bType, int permission);

	/**
	 * host is the frame's host id, isIn its inout flag and active its active flag.
	 */
	void onMicStateChanged(int bType, RoomMemberModel member, long host, boolean isIn, boolean active);

	void onUserStatusChanged(int bType, long host);

	void onMemberKicked(int bType, RoomMemberModel member);

	void onSeatChanged(int code, int type, int bType, long userId);

	void onVideoCallReceived(int bType, RoomMemberModel user, MsgVideoCall call);

	void onMemberExtraUpdated(int type, int bType, long time, RoomMemberModel member, HashMap extra);

	void onRoomDisbanded(long time);
}
