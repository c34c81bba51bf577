/*
 * Database-pool part of sending a video: stores the message, writes back the conversation record
 * when updateConversationInfo returns one, and, for coin-bearing messages, passes the message time
 * to markExpiredCoins.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.Conversation;

class VideoMsgInsertTask implements Runnable {

    final VideoMsgSaveTask task;

    VideoMsgInsertTask(VideoMsgSaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // VideoMsgSaveTask submits this after its in-memory add, so the list can show the message
        // before this insert finishes.
        ImDbOpera.getInstance().insertSlothMsg(task.callback.msg);
        Conversation conv = ManagerConversation.getInstance().updateConversationInfo(
                task.callback.owner.activity.conversation, task.callback.msg, true);
        if (conv != null) {
            ImDbOpera.getInstance().updateConv(conv);
        }
        if (task.callback.msg.gainNeedReceiveCoin()) {
            task.callback.owner.activity.markExpiredCoins(task.callback.msg.getMsgTime());
        }
    }
}
