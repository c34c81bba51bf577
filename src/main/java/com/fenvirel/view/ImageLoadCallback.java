/*
 * Receives the result of a single-URL download started by WebImageView.loadImageUrl. While the
 * view still targets that URL, it caches the bitmap and hands it to ImageSetRunnable.
 */
package com.fenvirel.view;

import app.callback.DownloadCallback;

import app.util2.Logger;

import android.graphics.Bitmap;

import app.util2.BitmapUtil;

class ImageLoadCallback extends DownloadCallback
{
    final WebImageView view;
    final String url;
    final int size;
    ImageLoadCallback(WebImageView view, String url, int size)
    {
        this.view = view;
        this.url = url;
        this.size = size;
    }
    @Override
    public void onFailure(int errorNo, String errorMessage)
    {
        super.onFailure(errorNo, errorMessage);
        Logger.debug("imageUrl = %s error %s", url, errorMessage);
        view.request = null;
    }
    @Override
    public void onSuccess(final Bitmap b)
    {
        super.onSuccess(b);
        // A stale result leaves view.request untouched, since that field may already hold a newer
        // download.
        if(url.equals(view.currentUrl) == false)
            return;
        view.cacheBitmap(url, b);
        BitmapUtil.runOnWorker(new ImageSetRunnable(this,b));
        view.request = null;
    }
}
