/*
 * Connects pull gestures on the movie grid to MovieSpaceFragment. Pulling down goes through
 * reloadIfResumed. Pulling up calls loadData(false) only when the data source exists, has more and
 * is idle; otherwise the load-more animation is stopped at once on the main thread.
 */
package com.fenvirel.chatroom.cinema.select;

import com.fenvirel.view.pullrefresh.PullToRefreshLayout;

import app.util2.BitmapUtil;

class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {
    final MovieSpaceFragment fragment;

    PullRefreshListener(MovieSpaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        fragment.reloadIfResumed();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (fragment.dataSource != null && fragment.dataSource.isHasMore() && !fragment.dataSource.isLoading()) {
            fragment.dataSource.loadData(false);
        } else {
            BitmapUtil.postToMain(() -> fragment.refreshLayout.finishLoadMore(0));
        }
    }
}
