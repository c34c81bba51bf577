/*
 * Wraps a charge callback so that a balance-freeze result is first passed on and then, on failure,
 * turned into a recharge prompt. Both steps run inside one Runnable given to
 * BitmapUtil.runOnWorker. The prompt's confirm button uses OpenChargeClickListener and its cancel
 * button uses DismissDialogClickListener.
 */
package com.fenvirel.im.activity;

import app.dialog.MessageDialog3;
import app.util2.BitmapUtil;
import app.util2.CoinMessageCache;
import app.util2.VipBalanceManager;

import com.fenvirel.synchfun.R;

class FreezeResultCallback implements VipBalanceManager.ChargeCallback {

    final ImChatActivity activity;

    final VipBalanceManager.ChargeCallback callback;

    FreezeResultCallback(ImChatActivity activity, VipBalanceManager.ChargeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFreezeResult(boolean success, int code) {
        BitmapUtil.runOnWorker(() -> {
            // The wrapped callback may be null; when present it is told the result before any
            // dialog is built, for success and failure alike.
            if (callback != null) {
                callback.onFreezeResult(success, code);
            }
            if (!success) {
                MessageDialog3 d = new MessageDialog3(activity);
                d.setTitle(R.string.charge_dialog_title);
                String msg = "";
                // When fcStrategy is 1, a prefix string is placed before the standard message;
                // otherwise the standard text is shown alone.
                if (CoinMessageCache.fcStrategy == 1) {
                    msg = msg + this.activity.getString(R.string.charge_dialog_prefix);
                }
                msg = msg + this.activity.getString(R.string.charge_dialog_message);
                d.setMessage(msg);
                d.setCanceledOnTouchOutside(false);
                d.setPositiveButton(R.string.charge_dialog_confirm, new OpenChargeClickListener(this));
                d.setNegativeButton(R.string.dialog_cancel, new DismissDialogClickListener(this, d));
                d.show();
            }
        });
    }
}
