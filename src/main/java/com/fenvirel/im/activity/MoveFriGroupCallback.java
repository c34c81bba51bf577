/*
 * Receives the server reply to a friend group move and, when the body reports error 0, queues
 * MoveFriGroupTask on a worker with that body; other replies and send failures change nothing.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.recvbodys.get.MoveFriGroupRecv;
import com.fenvirel.im.table.Contact;

import app.util2.BitmapUtil;

// 移动好友分组请求的回调
class MoveFriGroupCallback extends IGetCallBack.Stub {
    final ImFriendListActivity activity;
    final Contact contact;
    final long groupId;

    MoveFriGroupCallback(ImFriendListActivity activity, Contact contact, long groupId) {
        this.activity = activity;
        this.contact = contact;
        this.groupId = groupId;
    }

    @Override
    public void onSyncGetMsgRecv(SlothGet get) {
        if (get != null && get.getBody() != null) {
            try {
                // A body of another type throws ClassCastException here, which is caught and
                // printed.
                MoveFriGroupRecv body = (MoveFriGroupRecv) get.getBody();
                if (body != null && body.getError() == 0) {
                    BitmapUtil.runOnWorker(new MoveFriGroupTask(this, body));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSyncGetMsgSendFailed(int errorCode) {
    }
}
