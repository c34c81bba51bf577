/*
 * Posted by the activity when the data source finishes loading another page. It puts the source's
 * full used-data list into the adapter and shows the empty view only when that list is empty. Half
 * a second later it closes the load-more footer.
 */
package com.fenvirel.chatroom.workbench;

import android.view.View;

import com.fenvirel.model.DataSource;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

class LoadMoreFinishTask implements Runnable {
    final WorkbenchDocListActivity activity;
    final DataSource source;

    LoadMoreFinishTask(WorkbenchDocListActivity activity, DataSource source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void run() {
        this.activity.adapter.setItems(this.source.getUsedDataList());
        this.activity.emptyView.setVisibility(CommonUtils.isEmptyCollection(this.source.getUsedDataList()) ? View.VISIBLE : View.GONE);
        BitmapUtil.postToMainDelayed(() -> this.activity.refreshLayout.finishLoadMore(0), 500);
    }
}
