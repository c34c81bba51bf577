/*
 * Dialog button listener that calls CoinMessageCache.markFreeMsgEnded and then hands the charge
 * callback to the activity's proceedWithCallback. Because of this order, the cache is already
 * updated when that step runs.
 */
package com.fenvirel.im.activity;

import android.content.DialogInterface;

import app.util2.CoinMessageCache;
import app.util2.VipBalanceManager;

class ProceedClickListener implements DialogInterface.OnClickListener {

    final ImChatActivity activity;

    final VipBalanceManager.ChargeCallback callback;

    ProceedClickListener(ImChatActivity activity, VipBalanceManager.ChargeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CoinMessageCache.markFreeMsgEnded();
        activity.proceedWithCallback(callback);
    }
}
