package com.fenvirel.chatroom.cinema;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.web.ApiRequest;

/**
 * Stores a positive room_id under key before reporting it. A missing or non-positive id, or a
 * failed request, gives onGetError. callback may be null.
 */
class RoomIdCallback implements ApiRequest.RequestCallback2 {
    final CinemaRoomHelper.RoomCallback callback;
    final String key;

    RoomIdCallback( String key,CinemaRoomHelper.RoomCallback callback) {
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void requestFailed(ApiRequest request, int errorCode, String message) {
        if(callback!=null){
            callback.onGetError();
        }
    }

    @Override
    public void requestFinished(ApiRequest request) {
        long room_id = request.getDataObject().getLongValue("room_id");
        if (room_id > 0) {
            ImDbOpera.getInstance().updateLongSetting(key, room_id);
            if(callback!=null){
                callback.onGetRoomId(room_id);
            }
        }else{
            if(callback!=null){
                callback.onGetError();
            }
        }
    }
}
