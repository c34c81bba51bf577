/*
 * Background loader for WebImageView.setImageURIWithRefresh. After the view has dropped its cached
 * copy, it reloads the URI string as a scaled bitmap, caches it again, and passes it to
 * UriRefreshSetRunnable.
 */
package com.fenvirel.view;

import app.util2.Logger;

import android.graphics.Bitmap;
import android.net.Uri;

import app.util2.BitmapUtil;

class UriRefreshRunnable implements Runnable
{
    final WebImageView view;
    final String url;
    final Uri uri;
    UriRefreshRunnable(WebImageView view, String url, Uri uri)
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
            Bitmap bitmap = BitmapUtil.loadBitmapScaled(url, view.maxBitmapSize, view.getWidth() > view.getHeight());
            // A null bitmap or an exception is only logged, so the default image shown before the
            // thread started stays in place.
            if(bitmap != null)
            {
                view.cacheBitmap(url, bitmap);
                BitmapUtil.runOnWorker(new UriRefreshSetRunnable(this, bitmap));
            }
        } catch (Exception e)
        {
            Logger.debug("Error: Get bitmap from uri(%s) failed in WebImageView", uri);
        }
    }
}
