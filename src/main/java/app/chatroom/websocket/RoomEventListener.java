/*
 * Callback contract for room socket events. Every method is abstract, so an implementer must
 * supply all of them. Most room and chat callbacks carry an int bType next to their payload, while
 * the connection, login and whiteboard ones do not.
 */
package app.chatroom.websocket;

import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.chatroom.workbench.whiteboard.model.CanvasTransform;
import com.fenvirel.chatroom.workbench.whiteboard.model.PathDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.ShapeDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.SynchElementsModel;
import com.fenvirel.chatroom.workbench.whiteboard.model.SynchFileInfo;
import com.fenvirel.chatroom.workbench.whiteboard.model.TextDrawElement;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import java.util.HashMap;

/**
 * Events that RoomWebSocketClient decodes from the room socket: connection, room control
 * replies (xxx2) and pushes (xxx3), chat, and the whiteboard pushes (10203..10273).
 */
public interface RoomEventListener {

	void onConnectionChanged(boolean connected);

	void onLoginSuccess();

	void onRoomCreated(int code, int bType, ChatRoomModel room);

	void onJoinInOut(int code, int bType, ChatRoomModel room);

	void onRoomInfoGot(int code, int bType, ChatRoomModel room);

	void onMemberUpdated(int bType, RoomMemberModel member);

	/**
	 * Reports a bare user id with two int codes rather than a member model.
	 */
	void onResponse(int code, int type, int bType, long userId);

	void onClockSync(long clock);

	void onMemberInOut(int bType, RoomMemberModel member, long host, boolean isIn, boolean active);

	void onHostChanged(int bType, long host);

	void onPermissionChanged(int bType, int permission);

	void onTextReceived(int bType, String content);

	void onVideoCallReceived(int bType, RoomMemberModel sender, MsgVideoCall call);

	void onRoomUpdate(int bType);

	void onGiftReceived(int bType, RoomMemberModel sender, GiftDataModel gift);

	void onAckReceived(int type, int bType, int code, long id);

	void onMemberMessage(int type, int bType, RoomMemberModel sender, String content);

	void onFileInfoReceived(SynchFileInfo fileInfo);

	void onPageChanged(int currentPage);

	/**
	 * Delivers the file, the elements and the page in one call, where onFileInfoReceived and
	 * onPageChanged each deliver a single part.
	 */
	void onFullSync(SynchFileInfo fileInfo, SynchElementsModel drawInfo, int currentPage);

	void onCanvasTransform(CanvasTransform canvasTransform);

	void onTextElementAdded(TextDrawElement element);

	void onPathElementAdded(PathDrawElement element);

	void onShapeElementAdded(ShapeDrawElement element);

	/**
	 * This and onCanvasReset take an untyped Object, so implementers must cast it.
	 */
	void onCanvasCleared(Object data);

	void onCanvasReset(Object data);

	/**
	 * The broadest callback: a clock value, the sender and a String-keyed map of untyped values
	 * beside type and bType.
	 */
	void onCustomEvent(int type, int bType, long clock, RoomMemberModel sender, HashMap<String, Object> data);
}
