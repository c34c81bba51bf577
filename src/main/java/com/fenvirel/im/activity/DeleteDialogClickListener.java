/*
 * Confirms deletion of the selected messages: it deletes them through ManagerConversation, closes
 * the input mode, reloads the list, then hides the bottom bar and leaves selection mode.
 */
package com.fenvirel.im.activity;

import android.content.DialogInterface;
import android.view.View;

import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.SlothMsg;

import java.util.ArrayList;
import java.util.Iterator;

class DeleteDialogClickListener implements DialogInterface.OnClickListener 
{
    final ImChatActivity chatActivity;

    final ArrayList messages;

    
    DeleteDialogClickListener(ImChatActivity chatActivity, ArrayList messages)
    {
        this.chatActivity = chatActivity;
        this.messages = messages;
    }

    
    @Override
    public void onClick ( DialogInterface dialog, int which )
    {
        // del tells deleMultiSlothMsg whether the adapter's current last item is among the deleted
        // messages; the match is by reference, and the loop stops at the first hit.
        boolean del = false;
        Iterator it = messages.iterator ();
        while ( it.hasNext () )
        {
            SlothMsg deleMsg = (SlothMsg) it.next ();
            if ( deleMsg == chatActivity.messageAdapter
                    .getItem ( chatActivity.messageAdapter.getCount () - 1 ) )
            {
                del = true;
                break;
            }
        }
        ManagerConversation.getInstance ().deleMultiSlothMsg ( messages, del );
        chatActivity.setInputMode ( false, null, false );
        chatActivity.messageAdapter.reloadMessages ( true );
        chatActivity.bottomBar.setVisibility ( View.GONE );
        // The activity's flag and the adapter's select mode are both cleared so that the two stay
        // in agreement.
        chatActivity.isSelectMode = false;
        chatActivity.messageAdapter.exitSelectMode ();
    }
}
