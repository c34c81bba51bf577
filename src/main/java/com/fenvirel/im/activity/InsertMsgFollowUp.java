/*
 * Second half of sending a message after InsertMsgTask has stored it: the message is added to the
 * in-memory conversation, sent, shown at the bottom of the list, and the input box and draft are
 * cleared.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChatManager;

class InsertMsgFollowUp implements Runnable {

    final InsertMsgTask task;

    InsertMsgFollowUp(InsertMsgTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ManagerConversation.getInstance().addSlothMsg(task.msg);
        SlothChatManager.getInstance().sendSlothMsg(task.msg);
        task.activity.messageAdapter.notifyAndScroll(true, task.activity.topicMode,
                task.activity.messageList.getCount() - 1);
        task.activity.inputView.setText("");
        task.activity.conversation.setDraft("");
        // The coin check reads coinMsg, not the sent msg, and passes coinMsg's time to
        // markExpiredCoins.
        if (task.coinMsg.gainNeedReceiveCoin()) {
            task.activity.markExpiredCoins(task.coinMsg.getMsgTime());
        }
    }
}
