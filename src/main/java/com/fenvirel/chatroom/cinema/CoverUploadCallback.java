/*
 * Ends the object-storage publish path: once the cover image upload answers, it calls
 * MoviePublishActivity.submitMovieInfo with the play URL, title and intro it was built with.
 */
package com.fenvirel.chatroom.cinema;

import app.cloud.CosUploader;

class CoverUploadCallback implements CosUploader.UploadCallback {
    final VideoUploadCallback uploadCallback;
    final String playUrl;
    final String title;
    final String videoPath;
    final String intro;

    CoverUploadCallback(VideoUploadCallback videoUploadCallback, String videoPath, String playUrl, String title, String intro) {
        this.uploadCallback = videoUploadCallback;
        this.playUrl = playUrl;
        this.title = title;
        this.intro = intro;
        this.videoPath = videoPath;
    }

    @Override
    public void onResult(int code, Object result) {
        // Only code 1 counts as success, and its result is cast to the cover URL; any other code
        // still submits the movie, with a single space as cover_url.
        if (code == 1) {
            String coverUrl = (String) result;
            this.uploadCallback.activity.submitMovieInfo(videoPath, coverUrl, playUrl, title, intro);
            return;
        }
        this.uploadCallback.activity.submitMovieInfo(videoPath, " ", playUrl, title, intro);
    }

    @Override
    public void onProgress(long numBytes, long totalBytes) {
    }
}
