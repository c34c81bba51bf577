/*
 * Maps an action code from the chat order adapter to an ImChatActivity request, run through
 * BitmapUtil.runOnWorker.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.adapter.ImChatOrderAdapter;
import com.fenvirel.screenwall.model.ChatOrderModel;

import app.util2.BitmapUtil;

class ChatOrderClickListener implements ImChatOrderAdapter.OrderActionListener
{
    final ChatOrderInfoCallback callback;


    ChatOrderClickListener ( ChatOrderInfoCallback callback )
    {
        this.callback = callback;
    }

    
    @Override
    public void onAction ( int action, ChatOrderModel source )
    {
        BitmapUtil.runOnWorker ( () ->
        {
            // Codes 1000 to 1004 each start one feature, in this order: screen share, audio for
            // movie, audio for game, voice call, video call. Other codes of 1000 or more do
            // nothing, and any code below 1000, such as 5, reloads the chat rules.
            if ( action >= 1000 )
            {
                if ( action == 1000 )
                {
                    callback.chatActivity.requestScreenShare ();
                }
                else if ( action == 1001 )
                {
                    callback.chatActivity.requestRecordAudioForMovie ();
                }
                else if ( action == 1002 )
                {
                    callback.chatActivity.requestRecordAudioForGame ();
                }
                else if ( action == 1003 )
                {
                    callback.chatActivity.startVoiceCall ();
                }
                else if ( action == 1004 )
                {
                    callback.chatActivity.startVideoCall ();
                }
            }
            else
            {
                callback.chatActivity.loadChatRules ();
            }
        } );
    }
}
