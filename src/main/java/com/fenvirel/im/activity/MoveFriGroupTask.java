/*
 * Applies a confirmed group move to the local contacts, raises the stored version code to the
 * reply's version when that is newer, then reloads the activity's lists with false as the
 * group-change flag.
 */
package com.fenvirel.im.activity;

import app.util2.Logger;

import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.recvbodys.get.MoveFriGroupRecv;

// 移动好友成功后更新本地数据并刷新列表
class MoveFriGroupTask implements Runnable {
    final MoveFriGroupCallback callback;
    final MoveFriGroupRecv recv;

    MoveFriGroupTask(MoveFriGroupCallback callback, MoveFriGroupRecv recv) {
        this.callback = callback;
        this.recv = recv;
    }

    public void run() {
        Logger.d("--------------移动好友成功，准备刷新界面!");
        // 把好友从原来的分组移动到目标分组
        ManagerContact.getInstance().moveFriToOtherGroup(callback.contact, callback.groupId);
        // Keeps the version from going backwards, e.g. a stored 12 and a reply of 10 leaves 12.
        if (SlothChat.getInstance().getVersionCode() < recv.getVersion_id()) {
            SlothChat.getInstance().setVersionCode(recv.getVersion_id());
        }

        callback.activity.refreshFriendListData(false);
    }
}
