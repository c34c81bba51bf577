/*
 * Continues the wall push after the record-audio permission request. On grant it checks for a
 * chosen game and a non-empty description, registers a RoomCreatedListener and asks
 * ChatRoomManager to create a room for the game. On denial it shows a message or opens the
 * permission settings.
 */
package com.fenvirel.chatroom.playroom;

import com.alibaba.fastjson.JSON;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import java.util.List;

import chatroom.ChatRoomManager;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

class PushWallPermissionListener implements OnPermissionCallback {
    final PlayPushWallActivity activity;
    PushWallPermissionListener(PlayPushWallActivity activity){
        this.activity = activity;
    }
    @Override
    public void onGranted(List<String> permissions, boolean all) {
        BitmapUtil.runOnWorker(() -> {
                // Without a chosen game nothing happens and no message is shown.
                if (activity.game != null) {
                    String text = activity.descText.getText().toString();
                    if (CommonUtils.isEmptyText(text)) {
                        ToastUtils.showToast(R.string.not_empty_desc);
                        return;
                    }


                    // The listener is registered before the create request is sent, so it is
                    // already in place when the room-created event comes back.
                    ChatRoomManager.getInstance().registerCallBack(-1L, new RoomCreatedListener(PushWallPermissionListener.this, text));
                    ChatRoomManager.getInstance().sendCreateRoom(13, 1, 0, JSON.toJSONString(activity.game));
                }
        });
    }
    @Override
    public void onDenied(List<String> permissions, boolean never) {
        if (never) {
            // 如果是被永久拒绝就跳转到应用权限系统设置页面
            XXPermissions.startPermissionActivity(activity, permissions);
        } else {
            ToastUtils.showToast(R.string.no_permission);
        }
    }
}
