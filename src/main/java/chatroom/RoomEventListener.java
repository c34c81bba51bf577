/*
 * Declares callbacks for room creation, room-info retrieval and join or leave events, each
 * receiving a ChatRoomModel.
 */
package chatroom;

import com.fenvirel.chatroom.model.ChatRoomModel;

/**
 * 扩展监听
 */
public interface RoomEventListener {

	void onRoomCreated(int id, int key, ChatRoomModel data);
	void onRoomInfoGot(int id, int key, ChatRoomModel data);
	void onJoinInOut(int rId, int rState, ChatRoomModel room);
}
