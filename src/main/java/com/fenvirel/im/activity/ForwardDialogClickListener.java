/*
 * Confirms forwarding of the selected messages. It gathers the forwardable ones into
 * chatActivity.forwardMessages, opens ImFriChooseActivity for a result under request code 28, then
 * hides the bottom bar and leaves selection mode.
 */
package com.fenvirel.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.util2.ToastUtils;

import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Iterator;

class ForwardDialogClickListener implements DialogInterface.OnClickListener
{
    final ImChatActivity chatActivity;

    final ArrayList messages;


    ForwardDialogClickListener ( ImChatActivity chatActivity,
                                 ArrayList messages )
    {
        this.chatActivity = chatActivity;
        this.messages = messages;
    }


    @Override
    public void onClick ( DialogInterface dialog, int which )
    {
        // Cleared first so that messages from an earlier forward are not carried into this one.
        chatActivity.forwardMessages.clear ();
        Iterator it = messages.iterator ();
        while ( it.hasNext () )
        {
            SlothMsg msg = (SlothMsg) it.next ();
            // A sent message that is not in status 1 and is not text stops the whole forward with
            // a toast; selection mode stays on and the chooser is not opened.
            if ( msg.getIsSend ().intValue () == 1 )
            {
                if ( msg.getMsgStatus ().intValue () != 1
                        && msg.getMsgChatType ().intValue () != MessageType.MSG_TEXT )
                {
                    ToastUtils.showToast ( R.string.r0 );
                    return;
                }
            }

            // Only types in ALL_FORWARD_TYPES are kept and the rest are skipped without notice, so
            // the list can be empty when the chooser opens.
            if ( MessageType.ALL_FORWARD_TYPES.contains ( msg
                    .getMsgChatType () ) )
            {
                chatActivity.forwardMessages.add ( msg );
            }
        }
        chatActivity.isForwarding = true;
        Intent intent = new Intent ( chatActivity, ImFriChooseActivity.class );
        Bundle bundle = new Bundle ();
        // The chooser gets mode 4 and need_room true; its result returns to the activity under
        // request code 28.
        bundle.putInt ( "mode", 4 );
        bundle.putBoolean ( "need_room", true );
        intent.putExtras ( bundle );
        chatActivity.startActivityForResult ( intent, 28 );
        chatActivity.bottomBar.setVisibility ( View.GONE );
        chatActivity.isSelectMode = false;
        chatActivity.messageAdapter.exitSelectMode ();
    }
}
