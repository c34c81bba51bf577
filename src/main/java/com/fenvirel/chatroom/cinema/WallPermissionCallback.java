/*
 * Handles the outcome of the microphone permission request from CinemaPushWallActivity. When it is
 * granted with a movie selected and a non-empty description, it registers RoomCreatedCallback and
 * asks ChatRoomManager to create a room sized by the owner's maxMember. That callback then
 * performs the wall push.
 */
package com.fenvirel.chatroom.cinema;

import com.alibaba.fastjson.JSON;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import java.util.List;

import chatroom.ChatRoomManager;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

// 权限回调
class WallPermissionCallback implements OnPermissionCallback {

    final CinemaPushWallActivity owner;

    WallPermissionCallback(CinemaPushWallActivity wallActivity) {
        owner = wallActivity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        BitmapUtil.runOnWorker(()-> {
            // With no movie selected a grant does nothing.
            if (owner.selectedMovie != null) {
                String description = owner.descriptionText.getText().toString();
                if (CommonUtils.isEmptyText(description)) {
                    ToastUtils.showToastRes(R.string.push_wall_description_empty);
                    return;
                }
                ChatRoomManager.getInstance().registerCallBack(-1L, new RoomCreatedCallback(this, description));
                // A capacity of 2 selects room mode 0 and any other capacity selects mode 1; the
                // selected movie is sent as JSON.
                ChatRoomManager.getInstance().sendCreateRoom(1, owner.maxMember == 2 ? 0 : 1, owner.maxMember, JSON.toJSONString(owner.selectedMovie));
            }
        });
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        // A permanent denial opens the permission settings page, while an ordinary denial only
        // shows a hint.
        if (never) {
            XXPermissions.startPermissionActivity(owner, permissions);
        } else {
            ToastUtils.showToastRes(R.string.permission_denied_hint);
        }
    }
}
