/*
 * Callback for a room id lookup: success stores the id and starts the chat client on the UI
 * thread, and failure shows a toast.
 */
package com.fenvirel.chatroom.music;

import com.fenvirel.synchfun.R;

import util.AppUtils;

class RoomIdListener implements MusicFavorites.RoomIdCallback {
    final MusicPrivateActivity activity;

    RoomIdListener(MusicPrivateActivity activity) {
        this.activity = activity;
    }

    public void onGetRoomId(final long roomId) {
        AppUtils.runOnUiThread(() -> {
            // The id is set before initChatClient runs.
            activity.roomId = roomId;

            activity.initChatClient();
        });
    }

    public void onGetError() {
        AppUtils.showToast(R.string.get_room_id_failed);
    }
}
