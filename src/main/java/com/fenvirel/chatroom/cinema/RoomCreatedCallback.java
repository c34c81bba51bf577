package com.fenvirel.chatroom.cinema;

import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.CinemaModel;

import chatroom.RoomEventListener;

// 房间创建后将影片推送到墙
class RoomCreatedCallback implements RoomEventListener {
    final WallPermissionCallback callback;
    final String description;
    RoomCreatedCallback(WallPermissionCallback r, String des) {
        callback = r;
        description = des;
    }

    /**
     * Only a successful room creation (result 0) is handled. roomModel is cast to CinemaModel to
     * get the movie id; the room id becomes synch_room_id.
     */
    @Override
    public void onRoomCreated(int result, int errorCode, ChatRoomModel roomModel) {
        if (result != 0) return;
        String movieId = ((CinemaModel) roomModel).getMovie().getId();
        callback.owner.pushToWall(movieId, description, callback.owner.maxMember, roomModel.getId());
    }

    @Override
    public void onJoinInOut(int result, int errorCode, ChatRoomModel roomModel) {

    }

    @Override
    public void onRoomInfoGot(int result, int errorCode, ChatRoomModel roomModel) {

    }
}
