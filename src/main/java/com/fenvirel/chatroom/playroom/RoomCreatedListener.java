package com.fenvirel.chatroom.playroom;

import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.GameModel;
import com.fenvirel.chatroom.model.PlayRoomModel;

import chatroom.RoomEventListener;

/**
 * Waits for the room-created event and, when its result code (the first value) is 0, pushes the
 * game to the wall with the new room id.
 */
class RoomCreatedListener implements RoomEventListener {
        final PushWallPermissionListener listener;
        final String text;
    RoomCreatedListener(PushWallPermissionListener listener, String text){
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void onRoomCreated(int type, int code, ChatRoomModel crm) {
        if (type != 0) return;
        // Casts to PlayRoomModel and uses the game's first cover URL.
        GameModel gm = ((PlayRoomModel) crm).getGame();
        listener.activity.pushToWall(gm.getId(), text, gm.getMax_player(), crm.getId(), gm.getCoverList()[0]);
    }

    @Override
    public void onRoomInfoGot(int type, int code, ChatRoomModel crm) {

    }

    @Override
    public void onJoinInOut(int type, int code, ChatRoomModel crm) {

    }
}
