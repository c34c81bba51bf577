/*
 * Runs when UploadProgressCallback sees a finished transfer: it stores the callback's local path
 * as lastInput and then calls requestCameraPermission.
 */
package com.fenvirel.im.activity;

class UploadCompleteTask implements Runnable
{
    final UploadProgressCallback callback;


    UploadCompleteTask ( UploadProgressCallback callback )
    {
        this.callback = callback;
    }


    @Override
    public void run ()
    {
        callback.chatActivity.lastInput = callback.localPath;
        callback.chatActivity.requestCameraPermission ();
    }
}
