/*
 * Shows the outcome of the movie-record request that VideoUploadCallback sends after an upload
 * that returned JSON: toast Ep on failure and toast Hp when the request finishes.
 */
package com.fenvirel.chatroom.cinema;

import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class MovieSubmitCallback implements ApiRequest.RequestCallback2 {
    final VideoUploadCallback uploadCallback;

    MovieSubmitCallback(VideoUploadCallback videoUploadCallback) {
        this.uploadCallback = videoUploadCallback;
    }

    @Override
    public void requestFailed(ApiRequest request, int code, String errMsg) {
        BitmapUtil.showToastResId(R.string.Ep);
    }

    @Override
    public void requestFinished(ApiRequest request) {
        BitmapUtil.showToastResId(R.string.Hp);
    }
}
