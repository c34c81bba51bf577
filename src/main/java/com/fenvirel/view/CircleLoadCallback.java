/*
 * Collects the results of one download per sub-URL of a group avatar. Each callback instance owns
 * one slot of a shared bitmap array and shares an AtomicInteger with its siblings. Whichever
 * callback completes last, by success or failure, composes the avatar from the array and hands
 * caching and display to a runnable via BitmapUtil.runOnWorker. It skips that step if the view has
 * moved on to another URL string.
 */
package com.fenvirel.view;

import app.callback.DownloadCallback;

import app.util2.Logger;

import android.graphics.Bitmap;

import com.fenvirel.synchfun.R;

import java.util.concurrent.atomic.AtomicInteger;

import app.util2.BitmapUtil;

class CircleLoadCallback extends DownloadCallback
{
    final WebImageView view;
    final Bitmap[] bitmaps;
    final int index;
    final AtomicInteger counter;
    final int count;
    final String url;
    CircleLoadCallback(WebImageView view, Bitmap[] bitmaps, int index, AtomicInteger counter, int count, String url)
    {
        this.view = view;
        this.bitmaps = bitmaps;
        this.index = index;
        this.counter = counter;
        this.count = count;
        this.url = url;
    }

    @Override
    public void onFailure(int errorNo, String errorMessage)
    {
        super.onFailure(errorNo, errorMessage);
        // Failures count toward completion too, and their array slot stays null. Example: with
        // count 3 and one failed download, the third completion still composes the avatar.
        if(counter.incrementAndGet() >= count)
        {
            if(url.equals(view.currentUrl) == false) {
                Logger.debug("circle url is not same,return old = %s urls = %s", view.currentUrl, url);
                return;
            }
            Bitmap bitmap = BitmapUtil.createGroupAvatar(bitmaps, view.maxBitmapSize, view.getResources().getColor(R.color.avatar_border), view.getResources().getColor(R.color.avatar_background));
            BitmapUtil.runOnWorker(new CircleFailureRunnable(this, bitmap));
        }
    }
    @Override
    public void onSuccess(final Bitmap b)
    {
        super.onSuccess(b);
        // The slot is filled before the shared counter is incremented, so the callback that
        // completes last sees this bitmap.
        bitmaps[index] = b;
        if(counter.incrementAndGet() >= count)
        {
            if(url.equals(view.currentUrl) == false) {
                Logger.debug("circle url is not same,return old = %s urls = %s", view.currentUrl, url);
                return;
            }
            Bitmap bitmap = BitmapUtil.createGroupAvatar(bitmaps, view.maxBitmapSize, view.getResources().getColor(R.color.avatar_border), view.getResources().getColor(R.color.avatar_background));
            BitmapUtil.runOnWorker(new CircleSuccessRunnable(this, bitmap));
        }
    }
}
