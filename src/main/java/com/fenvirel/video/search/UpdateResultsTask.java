/*
 * Rebuilds the fragment's result lists from a fresh first-page search stored in
 * fragment.searchResult. The three lists are emptied first. If a result exists, the grid is shown,
 * the adapter is reset with the whole result, and only the list matching the search type is
 * refilled. An absent or empty list switches to the empty view, and a list shorter than the page
 * size clears hasMore.
 */
package com.fenvirel.video.search;

import com.fenvirel.synchfun.R;

class UpdateResultsTask implements Runnable {

    final SearchCallback callback;

    UpdateResultsTask(SearchCallback searchCallback) {
        this.callback = searchCallback;
    }

    public void run() {
        // Clearing all three lists before the null check means a null result still wipes earlier
        // entries from the fragment's lists, while the adapter keeps its own copies untouched.
        callback.fragment.channels.clear();
        callback.fragment.videos.clear();
        callback.fragment.lives.clear();
        if (callback.fragment.searchResult != null) {
            callback.fragment.showResults();
            // isFirst true makes the adapter drop its old entries for this type before it adds the
            // new ones.
            callback.fragment.adapter.updateData(callback.fragment.searchResult, callback.searchType,true);
            if (callback.fragment.searchType == 1) {

                if (callback.fragment.searchResult.getChannels() == null) {
                    callback.fragment.showEmpty(R.string.Bg);
                    callback.fragment.hasMore = false;
                } else {
                    callback.fragment.channels.addAll(callback.fragment.searchResult.getChannels());
                    // An empty list still counts as a result: it shows the empty message, and
                    // since 0 is below pageSize it also clears hasMore.
                    if (callback.fragment.channels.size() == 0) {
                        callback.fragment.showEmpty(R.string.Bg);
                    }

                    int channelSize = callback.fragment.searchResult.getChannels().size();

                    if (channelSize < callback.pageSize) {
                        callback.fragment.hasMore = false;
                    }
                }
            } else if (callback.fragment.searchType == 2) {
                if (callback.fragment.searchResult.getVideos() == null) {
                    callback.fragment.showEmpty(R.string.Bg);
                    callback.fragment.hasMore = false;
                } else {
                    callback.fragment.videos.addAll(callback.fragment.searchResult.getVideos());
                    if (callback.fragment.videos.size() == 0) {
                        callback.fragment.showEmpty(R.string.Bg);
                    }

                    int videoSize = callback.fragment.searchResult.getVideos().size();

                    if (videoSize < callback.pageSize) {
                        callback.fragment.hasMore = false;
                    }
                }
            } else if (callback.fragment.searchType == 3) {
                if(callback.fragment.searchResult.getLives() == null){
                    callback.fragment.showEmpty(R.string.Bg);
                    callback.fragment.hasMore = false;
                }else{
                    callback.fragment.lives.addAll(callback.fragment.searchResult.getLives());

                    if (callback.fragment.lives.size() == 0) {
                        callback.fragment.showEmpty(R.string.Bg);
                    }

                    int liveSize = callback.fragment.searchResult.getLives().size();

                    if (liveSize < callback.pageSize) {
                        callback.fragment.hasMore = false;
                    }
                }
            }
        }
    }
}
