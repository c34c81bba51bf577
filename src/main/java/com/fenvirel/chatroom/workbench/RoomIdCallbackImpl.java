/*
 * Receives the room id lookup for the workbench: an error shows a toast, while a room id is stored
 * on the activity before signalling starts.
 */
package com.fenvirel.chatroom.workbench;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

class RoomIdCallbackImpl implements WorkbenchRoomManager.RoomIdCallback {
    final WorkbenchActivity activity;

    RoomIdCallbackImpl(WorkbenchActivity workbenchActivity) {
        this.activity = workbenchActivity;
    }

    @Override
    public void onGetError() {
        BitmapUtil.showToastResId(R.string.c7);
    }

    @Override
    public void onGetRoomId(long roomId) {
        // Posted to the main thread so the field write and initSignal both run there.
        BitmapUtil.postToMain(() -> {
            activity.roomId = roomId;
            activity.initSignal();
        });
    }
}
