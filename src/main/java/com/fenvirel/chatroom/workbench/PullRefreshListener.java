/*
 * Connects the pull-to-refresh layout to the activity: pulling down calls refreshData, and pulling
 * up asks the data source for the next page.
 */
package com.fenvirel.chatroom.workbench;

import com.fenvirel.view.pullrefresh.PullToRefreshLayout;

import app.util2.BitmapUtil;

class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {
    final WorkbenchDocListActivity activity;

    PullRefreshListener(WorkbenchDocListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        this.activity.refreshData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // With no source, no further pages or a load already running, no load is started here, so
        // the footer is closed at once instead of waiting for a LoadMoreFinishTask.
        if (this.activity.dataSource == null || !this.activity.dataSource.isHasMore() || this.activity.dataSource.isLoading()) {
            BitmapUtil.postToMain(() -> this.activity.refreshLayout.finishLoadMore(0));
        } else {
            this.activity.dataSource.loadData(false);
        }
    }
}
