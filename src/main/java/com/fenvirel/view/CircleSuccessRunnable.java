/*
 * Runs after the last group-avatar download succeeds. It caches the composed bitmap under the
 * callback's joined URL string and sets it on the view.
 */
package com.fenvirel.view;

import android.graphics.Bitmap;

class CircleSuccessRunnable implements Runnable
{
    final CircleLoadCallback loader;
    final Bitmap bitmap;
    CircleSuccessRunnable(CircleLoadCallback loader, Bitmap bitmap)
    {
        this.loader = loader;
        this.bitmap = bitmap;
    }
    @Override
    public void run()
    {
        loader.view.cacheBitmap(loader.url, bitmap);
        loader.view.setImageBitmap(bitmap);
    }
}
