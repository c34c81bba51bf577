/*
 * Deletes the checked room messages once the user confirms the dialog, then leaves multi-select
 * mode by hiding the bar, clearing the flag and unchecking every row.
 */
package com.fenvirel.im.activity;

import android.content.DialogInterface;
import android.view.View;

import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.RoomSlothMsg;

import java.util.ArrayList;
import java.util.Iterator;

class DeleteDialogListener implements DialogInterface.OnClickListener
{
   final RoomConversationChatActivity activity;
   final ArrayList msgs;
   
   DeleteDialogListener(RoomConversationChatActivity activity, ArrayList msgs)
   {
      this.activity = activity;
      this.msgs = msgs;
   }
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      boolean isLastMsg = false;
      Iterator iterator = this.msgs.iterator();
      while (iterator.hasNext())
      {
         RoomSlothMsg msg = (RoomSlothMsg) iterator.next();
         // The identity comparison with the adapter's last row tells deleMultiRoomSlothMsg whether
         // the newest message is among those removed; the scan stops at the first match.
         if (msg == this.activity.chatAdapter.getItem(this.activity.chatAdapter.getCount() - 1))
         {
            isLastMsg = true;
            break;
         }
      }
      ManagerConversation.getInstance().deleMultiRoomSlothMsg(this.msgs, isLastMsg);
      this.activity.chatAdapter.refreshMessages(true);
      this.activity.multiSelectBar.setVisibility(View.GONE);
      this.activity.multiSelectMode = false;
      this.activity.chatAdapter.clearCheckedState();
   }
}
