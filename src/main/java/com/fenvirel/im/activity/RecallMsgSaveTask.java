/*
 * Stores a message for RecallResultCallback and updates the conversation record from it. It then
 * schedules RecallMsgUiTask through BitmapUtil.runOnWorker, so the list reload sees the stored
 * row.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;

import app.util2.BitmapUtil;

class RecallMsgSaveTask implements Runnable {

    final RecallResultCallback owner;

    final SlothMsg msg;

    RecallMsgSaveTask(RecallResultCallback owner, SlothMsg msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().insertSlothMsg(msg);
        Conversation conv = ManagerConversation.getInstance().updateConversationInfo(
                owner.activity.conversation, msg, true);
        // If updateConversationInfo returns null, the conversation update is skipped.
        if (conv != null) {
            ImDbOpera.getInstance().updateConv(conv);
        }
        BitmapUtil.runOnWorker(new RecallMsgUiTask(this));
    }
}
