/*
 * Runs after AnchorInfoCallback's 1200 ms delay. It turns the message adapter's anonymous avatar
 * on when the stored anchor type is positive and off otherwise, and does nothing while the adapter
 * or anchorInfo is null.
 */
package com.fenvirel.im.activity;

class AnchorInfoRefreshTask implements Runnable
{
    final AnchorInfoCallback callback;


    AnchorInfoRefreshTask ( AnchorInfoCallback callback )
    {
        this.callback = callback;
    }


    @Override
    public void run ()
    {

        if ( callback.chatActivity.messageAdapter != null
                        && callback.chatActivity.anchorInfo != null )
        {

            // 更新头像
            callback.chatActivity.messageAdapter.setAnonymousAvatar ((callback.chatActivity.anchorInfo.getAnchorType ()> 0));

        }
    }
}
