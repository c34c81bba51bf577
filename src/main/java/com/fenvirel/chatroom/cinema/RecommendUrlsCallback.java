/*
 * Receives the recommended-URL list that RecommendUrlCache fetches for NetWorkVideoFragment,
 * replaces the contents of the fragment's recommendUrls with it, and redraws the first page of
 * four recommendation slots.
 */
package com.fenvirel.chatroom.cinema;

import java.util.ArrayList;
import java.util.List;

import app.urlcache.RecommendUrlCache;

import app.util2.BitmapUtil;

class RecommendUrlsCallback implements RecommendUrlCache.RecommendUrlCallback {
    final NetWorkVideoFragment fragment;

    RecommendUrlsCallback(NetWorkVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(List success) {
        // A null or empty result leaves the existing list and slots untouched.
        if (success != null && !success.isEmpty()) {
            // The list is recreated if it was nulled, so the clear and addAll below never meet
            // null.
            if (fragment.recommendUrls == null) {
                fragment.recommendUrls = new ArrayList();
            }
            fragment.recommendUrls.clear();
            fragment.recommendUrls.addAll(success);
            RecommendUrlsCallback callback = this;
            // Only page 0 is redrawn, through the posted task, and only after the list has been
            // refilled.
            BitmapUtil.runOnWorker(() -> {
                callback.fragment.showRecommendPage(0);
            });
        }
    }
}
