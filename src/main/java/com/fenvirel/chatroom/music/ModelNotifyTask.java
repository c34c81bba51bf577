/*
 * Runnable that refreshes the visitor list and, when an RTC manager exists, reconnects to the
 * given member's peer on a background thread.
 */
package com.fenvirel.chatroom.music;

import com.fenvirel.chatroom.model.RoomMemberModel;

import util.AppUtils;

class ModelNotifyTask implements Runnable {
    final MusicPrivateActivity activity;
    final RoomMemberModel model;

    ModelNotifyTask(MusicPrivateActivity activity, RoomMemberModel model) {
        this.activity = activity;
        this.model = model;
    }

    public void run() {
        activity.visitorAdapter.notifyDataSetChanged();
        // A null rtcManager skips the reconnect, leaving only the list refresh.
        if (activity.rtcManager != null) {
            AppUtils.runInBackground(() -> activity.rtcManager.reconnectPeer(model.getUserId(), true, false));
        }
    }
}
