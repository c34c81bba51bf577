/*
 * Stores a newly sent message and refreshes its conversation record, then schedules
 * InsertMsgFollowUp through BitmapUtil.runOnWorker. This order means the database row exists
 * before the message is handed out for sending.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;

import app.util2.BitmapUtil;

class InsertMsgTask implements Runnable {

    final ImChatActivity activity;

    final SlothMsg msg;

    final SlothMsg coinMsg;

    InsertMsgTask(ImChatActivity activity, SlothMsg msg, SlothMsg coinMsg) {
        this.activity = activity;
        this.msg = msg;
        this.coinMsg = coinMsg;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().insertSlothMsg(msg);
        Conversation conv = ManagerConversation.getInstance().updateConversationInfo(
                 activity.conversation, msg, true);
        // updateConversationInfo may return null, and then no conversation row is written.
        if (conv != null) {
            ImDbOpera.getInstance().updateConv(conv);
        }
        BitmapUtil.runOnWorker(new InsertMsgFollowUp(this));
    }
}
