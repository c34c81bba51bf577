package com.fenvirel.im.activity;

/**
 * Reloads the message list and selects the row at the owner's newCount minus one; for example,
 * newCount 5 selects index 4.
 */
class RecallMsgUiTask implements Runnable {

    final RecallMsgSaveTask task;

    RecallMsgUiTask(RecallMsgSaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.activity.messageAdapter.reload(true);
        task.owner.activity.messageList.setSelection(task.owner.newCount - 1);
    }
}
