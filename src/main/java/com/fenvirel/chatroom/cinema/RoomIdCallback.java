package com.fenvirel.chatroom.cinema;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

/**
 * As the request callback of api/room/generate_cinema_room: stores a positive room_id under key
 * before reporting it. A missing or non-positive id, or a failed request, gives onGetError.
 * callback may be null.
 * As the room callback of CinemaPrivateActivity: sets the room id and starts the signaling
 * client, or shows a toast when no room could be had.
 */
class RoomIdCallback implements ApiRequest.RequestCallback2, CinemaRoomHelper.RoomCallback {
    final CinemaRoomHelper.RoomCallback callback;
    final String key;
    final CinemaPrivateActivity activity;

    RoomIdCallback( String key,CinemaRoomHelper.RoomCallback callback) {
        this.key = key;
        this.callback = callback;
        this.activity = null;
    }

    RoomIdCallback(CinemaPrivateActivity activity1) {
        activity = activity1;
        this.key = null;
        this.callback = null;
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

    /** 房间申请成功，获取 roomId */
    @Override
    public void onGetRoomId(long roomId) {
        // The room id must be set before the signaling client starts. Both steps run on the main
        // thread.
        BitmapUtil.postToMain(() -> {
            activity.roomId = roomId;
            activity.initSignalingClient();
        });
    }

    /** 房间申请失败，提示 */
    @Override
    public void onGetError() {
        BitmapUtil.showToastResId(R.string.c7);

    }
}
