/*
 * Receives the answer to a next-page search request from the fragment and passes the parsed
 * VideoSearchModel, which may be null, to a LoadMoreTask run through BitmapUtil.runOnWorker; a
 * failed request is ignored.
 */
package com.fenvirel.video.search;

import com.fenvirel.video.model.VideoSearchModel;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class LoadMoreCallback implements ApiRequest.RequestCallback2 {

    final VideoBaseSearchFragment fragment;
    final int pageSize;

    LoadMoreCallback(VideoBaseSearchFragment videoBaseSearchFragment, int pageSize) {
        this.fragment = videoBaseSearchFragment;
        this.pageSize = pageSize;
    }

    public void requestFailed(ApiRequest httpRequest, int type, String message) {
    }

    public void requestFinished(ApiRequest httpRequest) {
        VideoSearchModel result = (VideoSearchModel) httpRequest.getDataModel();
        BitmapUtil.runOnWorker(new LoadMoreTask(this, result));
    }
}
