/*
 * After the user confirms forwarding the checked messages, collects the forwardable ones into the
 * activity's forwardMsgs, sets forwardMode and opens ImFriChooseActivity with request code 28. The
 * activity sends the queued messages when that result arrives in onActivityResult. Multi-select
 * mode is closed once the chooser is launched.
 */
package com.fenvirel.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.util2.ToastUtils;

class ForwardDialogListener implements DialogInterface.OnClickListener
{
   final RoomConversationChatActivity activity;
   final ArrayList msgs;
   
   ForwardDialogListener(RoomConversationChatActivity activity, ArrayList msgs)
   {
      this.activity = activity;
      this.msgs = msgs;
   }
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      this.activity.forwardMsgs.clear();
      Iterator iterator = this.msgs.iterator();
      while (iterator.hasNext())
      {
         RoomSlothMsg msg = (RoomSlothMsg) iterator.next();
         // One own message that is not yet sent successfully and is not text cancels the whole
         // forward with a toast, leaving multi-select mode open.
         if (msg.getIsSend().intValue() == 1 && msg.getMsgStatus().intValue() != MessageType.MSG_STATUS_SUCCEED
               && msg.getMsgChatType().intValue() != MessageType.MSG_TEXT)
         {
            ToastUtils.showResToast(R.string.forward_unsent_msg);
            return;
         }
         // Types outside ALL_FORWARD_TYPES are skipped without notice.
         if (MessageType.ALL_FORWARD_TYPES.contains(msg.getMsgChatType()))
            this.activity.forwardMsgs.add(msg);
      }
      this.activity.forwardMode = true;
      Intent intent = new Intent(this.activity, ImFriChooseActivity.class);
      Bundle bundle = new Bundle();
      bundle.putInt("mode", 4);
      bundle.putBoolean("need_room", true);
      intent.putExtras(bundle);
      this.activity.startActivityForResult(intent, 28);
      this.activity.multiSelectBar.setVisibility(View.GONE);
      this.activity.multiSelectMode = false;
      this.activity.chatAdapter.clearCheckedState();
   }
}
