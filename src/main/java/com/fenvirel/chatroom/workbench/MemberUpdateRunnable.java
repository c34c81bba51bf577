/*
 * Refreshes the visitor list adapter after a member change and, when the activity has an RTC
 * manager, asks it on a worker thread to reconnect to that member's user id.
 */
package com.fenvirel.chatroom.workbench;

import com.fenvirel.chatroom.model.RoomMemberModel;

import app.util2.BitmapUtil;

class MemberUpdateRunnable implements Runnable {
    final WorkbenchActivity activity;
    final RoomMemberModel member;

    MemberUpdateRunnable(WorkbenchActivity workbenchActivity, RoomMemberModel map) {
        this.activity = workbenchActivity;
        this.member = map;
    }

    @Override
    public void run() {
        this.activity.visitorAdapter.notifyDataSetChanged();
        if (this.activity.rtcManager != null) {
            BitmapUtil.runOnWorker(() -> activity.rtcManager
                    .reconnectPeer(this.member.getUserId(), true, false));
        }

    }
}
