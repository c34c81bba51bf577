/*
 * Exactly one of chatActivity and activity is non-null, fixed by the constructor used, and every
 * method checks activity first to choose the branch. Each grant starts a PreviewEngine capture:
 * room results are passed to BitmapUtil.postToMain and one-to-one results to
 * BitmapUtil.runOnWorker. A denial shows a screen-specific toast, or opens permission settings
 * when the denial is permanent.
 */
package com.fenvirel.im.activity;

import android.Manifest;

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
 * Opens the square back-camera preview once every requested permission is granted, for the
 * one-to-one chat (chatActivity, result to CameraCaptureTask) or the room chat (activity: any
 * playing video in the list is reset first, result to CameraPreviewRunnable). A permanent denial
 * opens settings.
 */
class CameraPermissionCallback implements OnPermissionCallback
{
    /**
     * Set only by the one-to-one constructor; null for room chat.
     */
    final ImChatActivity chatActivity;
    /**
     * Set only by the room constructor; null for one-to-one chat, and the field every method
     * branches on.
     */
    final RoomConversationChatActivity activity;

    CameraPermissionCallback ( ImChatActivity chatActivity )
    {
        this.chatActivity = chatActivity;
        this.activity = null;
    }

    CameraPermissionCallback ( RoomConversationChatActivity activity )
    {
        this.chatActivity = null;
        this.activity = activity;
    }

    @Override
    public void onDenied ( List<String> permissions, boolean never )
    {
        if ( never )
        {
            if ( activity != null )
            {
                // Room chat opens settings for the whole denied list, while the one-to-one branch
                // always names only CAMERA.
                XXPermissions.startPermissionActivity ( activity, permissions );
            }
            else
            {
                XXPermissions.startPermissionActivity ( chatActivity,
                        new String[]
                        {
                                Manifest.permission.CAMERA
                        } );
            }
        }
        else if ( activity != null )
        {
            ToastUtils.showResToast ( R.string.permission_denied );
        }
        else
        {
            ToastUtils.showToast ( R.string.Md );
        }
    }

    @Override
    public void onGranted ( List<String> permissions, boolean all )
    {
        if ( activity != null )
        {
            if ( all )
            {
                this.activity.chatAdapter.resetPlayingVideo ();
                // Both branches use the same preview settings: 1:1 ratio, back camera, and no
                // face-point or FPS overlay.
                PreviewEngine.from ( this.activity ).setCameraRatio ( AspectRatio.RATIO_1_1 ).showFacePoints ( false ).showFps ( false ).backCamera ( true ).setPreviewCaptureListener ( ( path, duration, resultCode ) -> {
                    BitmapUtil.postToMain ( new CameraPreviewRunnable ( this, resultCode, path, duration ) );
                } ).startPreview ();
                // Tracked only when the preview actually starts, not on a partial grant.
                AnalyticsUtils.trackEvent ( "room_chat_video" );
            }
            else
            {
                ToastUtils.showResToast ( R.string.permission_denied );
            }
            // Keeps room chat out of the one-to-one handling below.
            return;
        }
        if ( all )
        {
            PreviewEngine.from ( chatActivity )
                    .setCameraRatio ( AspectRatio.RATIO_1_1 )
                    .showFacePoints ( false )
                    .showFps ( false )
                    .backCamera ( true )
                    .setPreviewCaptureListener (
                    ( path, duration, type ) ->
                    {
                        BitmapUtil.runOnWorker ( new CameraCaptureTask ( this,
                                type, path, duration ) );
                    } )
                    .startPreview ();
        }
        else
        {
            ToastUtils.showToast ( R.string.Md );
        }
    }
}
