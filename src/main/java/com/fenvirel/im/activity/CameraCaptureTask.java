/*
 * Handles a capture result from the one-to-one chat's camera preview, acting on type 1 only. A
 * non-empty path with a duration above 1 is stored as the activity's localUrl and uploaded;
 * otherwise a toast is shown.
 */
package com.fenvirel.im.activity;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;
import app.util2.ToastUtils;

class CameraCaptureTask implements Runnable
{
    final int type;

    final String path;

    final long duration;

    final CameraPermissionCallback callback;


    CameraCaptureTask ( CameraPermissionCallback callback, int type,

            String path, long duration )
    {
        this.callback = callback;
        this.type = type;
        this.path = path;
        this.duration = duration;
    }

    
    @Override
    public void run ()
    {
        if ( type == 1 )
        {
            if ( CommonUtils.isNotEmptyText ( path ) )
            {
                // Strictly greater than 1: a duration of exactly 1 shows the s9 toast instead of
                // uploading.
                if ( duration > 1 )
                {
                    // localUrl must be set before uploadVideo, which takes no arguments and is
                    // given the path only through this field.
                    callback.chatActivity.localUrl = path;
                    callback.chatActivity.uploadVideo ();
                }
                else
                {
                    ToastUtils.showToast ( R.string.s9 );
                }
            }
            else
            {
                ToastUtils.showToast ( R.string.ac );
            }
        }
    }
}
