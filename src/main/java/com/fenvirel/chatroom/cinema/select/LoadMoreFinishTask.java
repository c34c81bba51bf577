/*
 * Applies a finished load-more result to MovieSpaceFragment. It pushes the data source's current
 * list into the adapter and shows emptyView only when that list is empty. After 500 ms it stops
 * the refreshLayout's load-more animation.
 */
package com.fenvirel.chatroom.cinema.select;

import android.view.View;

import com.fenvirel.model.DataSource;

import app.util2.BitmapUtil;
import app.util2.StringUtils;

class LoadMoreFinishTask implements Runnable {
    final MovieSpaceFragment fragment;
    final DataSource source;

    LoadMoreFinishTask(MovieSpaceFragment fragment, DataSource source) {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public void run() {
        fragment.adapter.updateItems(source.getUsedDataList());
        fragment.emptyView.setVisibility(StringUtils.isEmptyCollection(source.getUsedDataList()) ? View.VISIBLE : View.GONE);
        BitmapUtil.postToMainDelayed(() -> fragment.refreshLayout.finishLoadMore(0), 500);
    }
}
