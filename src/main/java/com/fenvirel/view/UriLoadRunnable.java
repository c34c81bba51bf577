/*
 * Runs on a thread started by WebImageView.setImageURI. It loads the URI string as a bitmap scaled
 * to maxBitmapSize, caches it, and passes it to UriSetRunnable.
 */
package com.fenvirel.view;

import app.util2.Logger;

import android.graphics.Bitmap;
import android.net.Uri;

import app.util2.BitmapUtil;

class UriLoadRunnable implements Runnable
{
    final WebImageView view;
    final String url;
    final Uri uri;
    UriLoadRunnable(WebImageView view, String url, Uri uri)
    {
        this.view = view;
        this.url = url;
        this.uri = uri;
    }
    @Override
    public void run()
    {
        try
        {
            // The last argument is true when the view is wider than tall. A null result or an
            // exception is only logged, and the default image stays.
            Bitmap bitmap = BitmapUtil.loadBitmapScaled(url, view.maxBitmapSize, view.getWidth() > view.getHeight());
            if(bitmap != null)
            {
                view.cacheBitmap(url, bitmap);
                BitmapUtil.runOnWorker(new UriSetRunnable(this, bitmap));
            }
        } catch (Exception e)
        {
            Logger.debug("Error: get bitmap from uri(%s) failed in WebImageView", uri);
        }
    }
}
