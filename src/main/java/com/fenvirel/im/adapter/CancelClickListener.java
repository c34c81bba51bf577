/*
 * Dialog button handler that, when pressed, asks its adapter to cancel the captured order by id
 * and passes along the adapter's own action listener to receive the result.
 */
package com.fenvirel.im.adapter;

import android.content.DialogInterface;

import com.fenvirel.screenwall.model.ChatOrderModel;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ImChatOrderAdapter adapter;
    final ChatOrderModel model;

    CancelClickListener(ImChatOrderAdapter adapter, ChatOrderModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        adapter.cancelOrder(model.getId(), adapter.listener);
    }
}
