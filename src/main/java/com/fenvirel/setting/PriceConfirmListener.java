/*
 * Forwards a ChargeDialog confirmation to the activity: every confirm calls resetHeadiconStatus,
 * and a zero or negative amount first shows the sp toast.
 */
package com.fenvirel.setting;

import app.dialog.ChargeDialog;

import com.fenvirel.synchfun.R;

import app.util2.ToastUtils;

class PriceConfirmListener implements ChargeDialog.OnChargeConfirmListener {

    final private EditUserAvatarActivity activity;

    PriceConfirmListener(EditUserAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(int amount) {
        if (amount <= 0) {
            ToastUtils.show(R.string.sp);
        }
        activity.resetHeadiconStatus();
    }
}
