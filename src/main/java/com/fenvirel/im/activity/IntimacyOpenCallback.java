/*
 * Applies an intimacy update to ImChatActivity through BitmapUtil.runOnWorker. It stores the
 * score, sets the two level flags, updates the intimacy view and plays its animation, adding a
 * notice message when the type is 1.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.intimacy.IntimacyManager;

import app.util2.BitmapUtil;

class IntimacyOpenCallback implements IntimacyManager.FunctionOpen
{
    final ImChatActivity chatActivity;


    IntimacyOpenCallback ( ImChatActivity chatActivity )
    {
        this.chatActivity = chatActivity;
    }


    @Override
    public void onOpen ( int type, long nowIntimacy )
    {
        BitmapUtil.runOnWorker ( () ->
        {
            chatActivity.intimacyScore = nowIntimacy;
            // The thresholds overlap: a score of 450 sets both flags, 250 sets only isMidIntimacy,
            // and 199 sets neither.
            chatActivity.isHighIntimacy = chatActivity.intimacyScore >= 400;
            chatActivity.isMidIntimacy = chatActivity.intimacyScore >= 200;
            chatActivity.intimacyView
                    .setShowPercent ( chatActivity.intimacyScore );
            chatActivity.showIntimacyAnimation ();
            if ( type == 1 )
            {
                chatActivity.addNoticeMessage ();
            }
        } );
    }
}
