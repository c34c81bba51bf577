/*
 * Receives the answer to a first-page search and stores the parsed model on the fragment as
 * searchResult, null when nothing was parsed. It then runs UpdateResultsTask through
 * BitmapUtil.runOnWorker to rebuild the lists; a failed request is ignored.
 */
package com.fenvirel.video.search;

import com.fenvirel.video.model.VideoSearchModel;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class SearchCallback implements ApiRequest.RequestCallback2 {

    final VideoBaseSearchFragment fragment;
    final int searchType;
    final int pageSize;

    SearchCallback(VideoBaseSearchFragment videoBaseSearchFragment, int searchType, int pageSize) {
        this.fragment = videoBaseSearchFragment;
        this.searchType = searchType;
        this.pageSize = pageSize;
    }

    public void requestFailed(ApiRequest httpRequest, int type, String message) {
    }

    public void requestFinished(ApiRequest httpRequest) {
        fragment.searchResult = (VideoSearchModel) httpRequest.getDataModel();
        BitmapUtil.runOnWorker(new UpdateResultsTask(this));
    }
}
