/*
 * Receives events from the chat rule adapter: action 1 reloads the chat rules and other actions
 * are ignored, while onRefresh runs a LoadAnchorInfoTask through BitmapUtil.runOnWorker.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.adapter.ImChatRuleAdapter;
import com.fenvirel.screenwall.model.ChatOrderModel;

import app.util2.BitmapUtil;

class RuleAdapterListener implements ImChatRuleAdapter.ChatOrderListener
{
    final ImChatActivity chatActivity;

    RuleAdapterListener(ImChatActivity chatActivity)
    {
        this.chatActivity = chatActivity;
    }

    
    @Override
    public void onChatOrder ( int action, ChatOrderModel model )
    {
        if ( action == 1 )
        {
            // 刷新聊天规则
            chatActivity.loadChatRules ();
        }
    }


    @Override
    public void onRefresh ()
    {
        // The task holds this listener so that its callback can reach chatActivity.
        BitmapUtil.runOnWorker ( new LoadAnchorInfoTask ( this ) );
    }
}
