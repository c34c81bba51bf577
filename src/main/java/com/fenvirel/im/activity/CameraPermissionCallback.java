package com.fenvirel.im.activity;

import android.Manifest;

import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.model.AspectRatio;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;
import util.ToastUtils;

/**
 * Opens the camera preview once every requested permission is granted.
 */
class CameraPermissionCallback implements OnPermissionCallback
{
    final ImChatActivity chatActivity;


    CameraPermissionCallback ( ImChatActivity chatActivity )
    {
        this.chatActivity = chatActivity;
    }


    @Override
    public void onDenied ( List<String> permissions, boolean never )
    {
        // When denied for good, the settings page opens for CAMERA only, whatever list was denied.
        if ( never )
        {
            XXPermissions.startPermissionActivity ( chatActivity,
                    new String[]
                    {
                            Manifest.permission.CAMERA
                    } );
        }
        else
        {
            // An ordinary denial shows Md.
            ToastUtils.showToast ( R.string.Md );
        }
    }


    @Override
    public void onGranted ( List<String> permissions, boolean all )
    {
        // A partial grant also shows Md and opens no camera.
        if ( all )
        {
            PreviewEngine.from ( chatActivity )
                    .setCameraRatio ( AspectRatio.RATIO_1_1 )
                    .showFacePoints ( false )
                    .showFps ( false )
                    .backCamera ( true )
                    .setPreviewCaptureListener (
                    ( path, duration, type2 ) ->
                    {
                        // The capture result is handled on a worker thread.
                        BitmapUtil.runOnWorker ( new CameraCaptureTask ( this,
                                type2, path, duration ) );
                    } )
                    .startPreview ();
        }
        else
        {
            ToastUtils.showToast ( R.string.Md );
        }
    }

}
