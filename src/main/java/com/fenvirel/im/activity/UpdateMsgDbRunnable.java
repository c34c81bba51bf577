/*
 * Writes the upload callback's message, already marked failed, back to the database on the IM
 * pool.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;

class UpdateMsgDbRunnable implements Runnable
{
   final ImageUploadCallback callback;
   
   UpdateMsgDbRunnable(ImageUploadCallback callback)
   {
      this.callback = callback;
   }
   
   @Override
   public void run()
   {
      ImDbOpera.getInstance().updateRoomSlothMsg(this.callback.msg);
   }
}
