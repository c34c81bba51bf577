/*
 * Applies a downloaded bitmap to the view. It first rounds the corners when the callback's size is
 * positive; size carries the radius passed to loadImageUrl.
 */
package com.fenvirel.view;

import android.graphics.Bitmap;

import app.util2.BitmapUtil;

class ImageSetRunnable implements Runnable
{
    final ImageLoadCallback callback;
    final Bitmap bitmap;
    ImageSetRunnable(ImageLoadCallback callback, Bitmap bitmap)
    {
        this.callback = callback;
        this.bitmap = bitmap;
    }
    @Override
    public void run()
    {
        if(callback.size > 0)
            callback.view.setImageBitmap(BitmapUtil.toRoundedCorners(bitmap, callback.size));
        else
            callback.view.setImageBitmap(bitmap);
    }
}
