package com.fenvirel.chatroom.cinema;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

class RoomIdCallback implements CinemaRoomHelper.RoomCallback {

    RoomIdCallback(CinemaPrivateActivity activity1) {
        activity = activity1;
    }
    final CinemaPrivateActivity activity;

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
