/*
 * Final step of setImageURI loading. It sets the bitmap unless the view has since changed
 * currentUrl, which drops stale results from older threads.
 */
package com.fenvirel.view;

import android.graphics.Bitmap;

class UriSetRunnable implements Runnable
{
    final UriLoadRunnable loader;
    final Bitmap bitmap;
    UriSetRunnable(UriLoadRunnable loader, Bitmap bitmap)
    {
        this.loader = loader;
        this.bitmap = bitmap;
    }
    @Override
    public void run()
    {
        if(loader.url.equals(loader.view.currentUrl) == false)
            return;
        loader.view.setImageBitmap(bitmap);
    }
}
