/*
 * Caches the composed group avatar under the joined URL string held by its CircleLoadCallback,
 * then shows it on that callback's view.
 */
package com.fenvirel.view;

import android.graphics.Bitmap;

class CircleFailureRunnable implements Runnable
{
    final CircleLoadCallback loader;
    final Bitmap bitmap;
    CircleFailureRunnable(CircleLoadCallback loader, Bitmap bitmap)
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
