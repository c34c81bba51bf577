/*
 * Requests anchor info for the activity's conversation id with an AnchorInfoLoadCallback, which
 * reaches the activity through this task's listener. An exception thrown while making the request
 * is printed and goes no further.
 */
package com.fenvirel.im.activity;

import app.util2.AnchorInfoCache;

class LoadAnchorInfoTask implements Runnable 
{
    final RuleAdapterListener listener;

    
    LoadAnchorInfoTask(RuleAdapterListener listener)
    {
        this.listener = listener;
    }

    
    @Override
    public void run ()
    {
        try
        {
            AnchorInfoCache.requestAnchorInfo (
                     listener.chatActivity.conversationId,
                    new AnchorInfoLoadCallback ( this ) );
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
    }
}
