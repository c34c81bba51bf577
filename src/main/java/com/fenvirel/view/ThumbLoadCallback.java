/*
 * Carries the view, file and request id of one thumbnail request to VideoThumbLoader. When the
 * loader reports a path, it hands an ApplyThumbTask to BitmapUtil.runOnWorker, which checks the
 * request id before updating the view.
 */
package com.fenvirel.view;

import com.fenvirel.picker.photopicker.LocalImageHelper;

import media.VideoThumbLoader;

import app.util2.BitmapUtil;

class ThumbLoadCallback implements VideoThumbLoader.ThumbCallback {

    final LocalVideoImageView view;
    final LocalImageHelper.LocalVideoFile file;
    final long requestId ;

    ThumbLoadCallback(LocalVideoImageView view, LocalImageHelper.LocalVideoFile file, long requestId) {
        this.view = view;
        this.file = file;
        this.requestId = requestId;
    }

    @Override
    public void onThumbReady(String path) {
        BitmapUtil.runOnWorker(new ApplyThumbTask(this,path));
    }
}
