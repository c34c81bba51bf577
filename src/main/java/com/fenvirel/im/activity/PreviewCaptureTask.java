/*
 * Sends a captured small video from the one-to-one chat as a video message, acting on type 1 only.
 */
package com.fenvirel.im.activity;

import android.util.Log;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;
import app.util2.ToastUtils;

class PreviewCaptureTask implements Runnable
{
	String path;

	long duration;

	int type;

	final SmallVideoPermissionCallback callback;


	PreviewCaptureTask ( SmallVideoPermissionCallback callback, String path,
			long duration, int type )
	{
		this.callback = callback;
		this.path = path;
		this.duration = duration;
		this.type = type;
	}


	@Override
	public void run ()
	{
		Log.d ( "PreviewEngine", "capture return path: " + path + " duration: "
				+ duration + " type: " + type );
		if ( type == 1 )
		{
			// Needs a non-empty path and a duration above 2: a duration of 2 shows the s9 toast.
			// Other types are only logged.
			if ( CommonUtils.isNotEmptyText ( path ) && duration > 2 )
			{
				callback.chatActivity.sendVideoMsg ( path, 0, 0, 480, 480 );
			}
			else
			{
				ToastUtils.showToast ( R.string.s9 );
			}
		}
	}
}
