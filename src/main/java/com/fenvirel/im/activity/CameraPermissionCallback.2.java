package com.fenvirel.im.activity;

import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.model.AspectRatio;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

/**
 * Both camera and audio must be granted before the square back-camera preview opens. Any playing
 * video in the list is reset first, and the capture result is passed to the main thread. A
 * permanent denial opens settings.
 */
class CameraPermissionCallback implements OnPermissionCallback
{
   final RoomConversationChatActivity activity;
   
   CameraPermissionCallback(RoomConversationChatActivity activity)
   {
      this.activity = activity;
   }
   
   @Override
   public void onGranted(List permissions, boolean all)
   {
      if (all)
      {
         this.activity.chatAdapter.resetPlayingVideo();
         PreviewEngine.from(this.activity).setCameraRatio(AspectRatio.RATIO_1_1).showFacePoints(false).showFps(false).backCamera(true).setPreviewCaptureListener((path, duration, resultCode) -> {
            BitmapUtil.postToMain(new CameraPreviewRunnable(this, resultCode, path, duration));
         }).startPreview();
         AnalyticsUtils.trackEvent("room_chat_video");
      }
      else
         ToastUtils.showResToast(R.string.permission_denied);
   }
   
   @Override
   public void onDenied(List permissions, boolean never)
   {
      if (never)
         XXPermissions.startPermissionActivity(this.activity, permissions);
      else
         ToastUtils.showResToast(R.string.permission_denied);
   }
}
