/*
 * Stores a thumbnail result on its video file and, only if the view still expects the same
 * request, shows it in that view. ThumbLoadCallback creates this task with the loader's path.
 */
package com.fenvirel.view;

import android.net.Uri;

import app.util2.CommonUtils;

class ApplyThumbTask implements Runnable {
    final ThumbLoadCallback callback;
    final String url ;

    ApplyThumbTask(ThumbLoadCallback callback,String url) {
        this.callback = callback;
        this.url = url ;
    }

    @Override
    public void run() {
        if (CommonUtils.isNotEmptyText(url)){
            callback.file.setThumbnail(url);
            // 符合当前请求消息，则直接更新图片
            if (callback.view.requestId == callback.requestId) {
                callback.view.setImageURI(Uri.parse(url));
            }
        } else {
            // Storing an empty string rather than null sends a later setLocalVideo down its
            // loadThumbnail branch instead of asking VideoThumbLoader again.
            callback.file.setThumbnail("");
            // 符合当前请求消息，则直接更新图片
            if (callback.view.requestId == callback.requestId) {
                callback.view.loadThumbnail(callback.file.getThumbnail(),callback.file.getFilePath());
            }
        }
    }
}
