/*
 * Runs after AnchorInfoLoadCallback's 1200 ms delay. It sets the message adapter's anonymous
 * avatar according to whether the loaded anchor type is positive, and skips the update while the
 * adapter or anchorInfo is null.
 */
package com.fenvirel.im.activity;

class DelayedRefreshTask implements Runnable
{
    final AnchorInfoLoadCallback task;


    DelayedRefreshTask ( AnchorInfoLoadCallback task )
    {
        this.task = task;
    }


    @Override
    public void run ()
    {
        if ( task.loadTask.listener.chatActivity.messageAdapter != null
                && task.loadTask.listener.chatActivity.anchorInfo != null )
        {

            // 更新头像
            task.loadTask.listener.chatActivity.messageAdapter.setAnonymousAvatar (( task.loadTask.listener.chatActivity.anchorInfo.getAnchorType ()> 0));

        }
    }
}
