/*
 * Refreshes the visitor list after a member change. If an RTC manager exists, it then queues a
 * reconnect to that member's user ID through BitmapUtil.runOnWorker, with the flags true and
 * false.
 */
package com.fenvirel.chatroom.cinema;

import com.fenvirel.chatroom.model.RoomMemberModel;

import app.util2.BitmapUtil;

/**
 * 房间成员刷新任务（含RTC初始化）。
 */
    class RoomMemberRefreshTask implements Runnable {

        RoomMemberRefreshTask(CinemaPrivateActivity activity1, RoomMemberModel memberModel) {
            activity = activity1;
            model = memberModel;
        }

        final CinemaPrivateActivity activity;
        final RoomMemberModel model;

        @Override
        public void run() {
            activity.visitorAdapter.notifyDataSetChanged();
            // Without an RTC manager, only the list is refreshed.
            if (activity.rtcManager != null)
                BitmapUtil.runOnWorker(() -> {
                    activity.rtcManager.reconnectPeer(model.getUserId(), true, false);
                });
        }
    }
