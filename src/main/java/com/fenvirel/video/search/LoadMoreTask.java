/*
 * Appends one extra page of search results to the fragment's list for its current search type. It
 * clears the fragment's hasMore flag when that page is short or has no list, and then passes the
 * same page to the adapter to append to its own copy.
 */
package com.fenvirel.video.search;

import com.fenvirel.video.model.VideoSearchModel;

class LoadMoreTask implements Runnable {

    final LoadMoreCallback callback;
    final VideoSearchModel model;

    LoadMoreTask(LoadMoreCallback loadMoreCallback, VideoSearchModel videoSearchModel) {
        this.callback = loadMoreCallback;
        this.model = videoSearchModel;
    }

    public void run() {
        // A null model leaves the lists, hasMore and pageNumber as they are.
        if (this.model != null) {
            if (callback.fragment.searchType == 1) {
                if (model.getChannels() != null) {
                    callback.fragment.channels.addAll(this.model.getChannels());
                    int channelSize = model.getChannels().size();
                    // A page shorter than the requested size is taken as the last one: with
                    // pageSize 20, a page of 12 items stops further requests.
                    if (channelSize < callback.pageSize) {
                        callback.fragment.hasMore = false;
                    }
                } else {
                    callback.fragment.hasMore = false;
                    // With no list in the response, the page counter is stepped back, which undoes
                    // the increment the scroll listener made before sending the request.
                    --callback.fragment.pageNumber;
                }
            } else if (callback.fragment.searchType == 2) {
                if(model.getVideos() != null){
                    callback.fragment.videos.addAll(model.getVideos());
                    int videosSize = model.getVideos().size();
                    if (videosSize < callback.pageSize) {
                        callback.fragment.hasMore = false;
                    }
                } else {
                    callback.fragment.hasMore = false;
                    --callback.fragment.pageNumber;
                }
            } else if (callback.fragment.searchType == 3) {
                if(model.getLives() != null){
                    callback.fragment.lives.addAll(model.getLives());
                    int livesSize = model.getLives().size();
                    if (livesSize < callback.pageSize) {
                        callback.fragment.hasMore = false;
                    }
                } else{
                    callback.fragment.hasMore = false;
                    --callback.fragment.pageNumber;
                }
            }
            // Passing isFirst false makes the adapter append rather than replace.
            callback.fragment.adapter.updateData(this.model, callback.fragment.searchType,false);
        }
    }
}
