/*
 * Posted by the activity when the data source finishes a full reload. It replaces the adapter's
 * items with the source's used-data list and shows the empty view only when that list is empty.
 * Half a second later it closes the refresh header.
 */
package com.fenvirel.chatroom.workbench;

import android.view.View;

import com.fenvirel.model.DataSource;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

class ReloadFinishTask implements Runnable {
    final WorkbenchDocListActivity activity;
    final DataSource source;

    ReloadFinishTask(WorkbenchDocListActivity activity, DataSource source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void run() {
        this.activity.adapter.setItems(this.source.getUsedDataList());
        this.activity.emptyView.setVisibility(CommonUtils.isEmptyCollection(this.source.getUsedDataList()) ? View.VISIBLE : View.GONE);
        BitmapUtil.postToMainDelayed(() -> this.activity.refreshLayout.finishRefresh(0), 500);
    }
}
