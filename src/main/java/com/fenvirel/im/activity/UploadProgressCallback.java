/*
 * Reports a transfer for ImChatActivity: a failure shows the s6 toast after the base handling, and
 * progress where current equals count schedules UploadCompleteTask.
 */
package com.fenvirel.im.activity;

import app.callback.DownloadCallback;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

class UploadProgressCallback extends DownloadCallback
{
    final ImChatActivity chatActivity;

    final String localPath;


    UploadProgressCallback(ImChatActivity chatActivity, String localPath)
    {
        this.chatActivity = chatActivity;
        this.localPath = localPath;
    }


    @Override
    public void onFailure ( int statusCode, String errorResponse )
    {
        super.onFailure ( statusCode, errorResponse );
        BitmapUtil.showToastResId ( R.string.s6 );
    }


    @Override
    public void onLoading ( long count, long current )
    {
        super.onLoading ( count, current );
        // Fires on every report where current equals count, including 0 of 0; for example, 500 of
        // 500 runs the task.
        if ( count == current )
        {
            BitmapUtil.runOnWorker ( new UploadCompleteTask ( this ) );
        }
    }
}
