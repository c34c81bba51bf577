/*
 * Acts on a recording result for the activity reached through the callback: under result code 1, a
 * non-empty path with a duration above 2 is sent as a 480 by 480 video, and anything else shows a
 * failure toast. Other codes do nothing.
 */
package com.fenvirel.im.activity;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;
import app.util2.ToastUtils;

class CameraPreviewRunnable implements Runnable
{
   final CameraPermissionCallback callback;
   final int resultCode;
   final String path;
   final long duration;
   
   CameraPreviewRunnable(CameraPermissionCallback callback, int resultCode, String path, long duration)
   {
      this.callback = callback;
      this.resultCode = resultCode;
      this.path = path;
      this.duration = duration;
   }
   
   @Override
   public void run()
   {
      if (this.resultCode == 1)
      {
         if (CommonUtils.isNotEmptyText(this.path) && this.duration > 2L)
         {
            this.callback.activity.sendVideoMessage(this.path, 0, 0, 480, 480);
            return;
         }
         ToastUtils.showResToast(R.string.video_record_failed);
      }
   }
}
