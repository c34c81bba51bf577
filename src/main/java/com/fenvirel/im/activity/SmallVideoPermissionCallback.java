/*
 * Starts the one-to-one chat's small-video capture once every requested permission is granted.
 * List playback is stopped, a square back-camera preview is opened, each capture result goes to
 * PreviewCaptureTask, and the event is tracked. A permanent denial opens permission settings for
 * the denied list, a temporary one shows a toast, and a partial grant does nothing.
 */
package com.fenvirel.im.activity;

import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.model.AspectRatio;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

import java.util.List;

class SmallVideoPermissionCallback implements OnPermissionCallback
{
	final ImChatActivity chatActivity;


	SmallVideoPermissionCallback ( ImChatActivity chatActivity )
	{
		this.chatActivity = chatActivity;
	}


	@Override
	public void onDenied ( List<String> permissions, boolean never )
	{
		if ( never )
		{
			XXPermissions.startPermissionActivity ( chatActivity,
					permissions );
		}
		else
		{
			ToastUtils.showToast ( R.string.Md );
		}
	}


	@Override
	public void onGranted ( List<String> permissions, boolean all )
	{
		if ( all )
		{
			// Stopped before the preview opens, just as the room chat calls resetPlayingVideo in
			// CameraPermissionCallback.
			chatActivity.messageAdapter.stopVideoPlayback ();
			// 短视频
			PreviewEngine.from ( chatActivity )
					.setCameraRatio ( AspectRatio.RATIO_1_1 )
					.showFacePoints ( false )
					.showFps ( false )
					.backCamera ( true )
					.setPreviewCaptureListener ( ( path, duration, type ) ->
			{
				BitmapUtil.runOnWorker (
						new PreviewCaptureTask ( this, path, duration,
								type ) );
			} ).startPreview ();

			AnalyticsUtils.trackEvent ( "im_chat_small_video" );
		}
	}

}
