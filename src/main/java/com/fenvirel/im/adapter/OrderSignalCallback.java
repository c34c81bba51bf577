/*
 * Result callback for the order start signal: whatever isForcing holds, it closes the adapter's
 * order dialog through BitmapUtil.runOnWorker when a dialog exists and is showing.
 */
package com.fenvirel.im.adapter;

import com.fenvirel.screenwall.order.ChatOrderManager;

import app.util2.BitmapUtil;

class OrderSignalCallback implements ChatOrderManager.ChatOrderResult {
    final ImChatOrderAdapter adapter;

    OrderSignalCallback(ImChatOrderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChatOrder(boolean isForcing) {
        BitmapUtil.runOnWorker(() -> {
            if (adapter.orderDialog != null && adapter.orderDialog.isShowing()) {
                adapter.orderDialog.dismiss();
            }
        });

    }
}
