/*
 * Redraws the owning activity's chat list; posted to the main thread when an image upload fails.
 */
package com.fenvirel.im.activity;

class RefreshAdapterRunnable implements Runnable
{
   final ImageUploadCallback callback;
   
   RefreshAdapterRunnable(ImageUploadCallback callback)
   {
      this.callback = callback;
   }
   
   @Override
   public void run()
   {
      this.callback.activity.chatAdapter.refreshView();
   }
}
