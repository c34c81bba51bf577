/*
 * Rejects a non-positive charge amount with a toast. Any positive amount calls the activity's
 * resetNicknameStatus.
 */
package com.fenvirel.setting;

import app.dialog.ChargeDialog;

import com.fenvirel.synchfun.R;

import app.util2.ToastUtils;

class SpeedUpConfirmListener implements ChargeDialog.OnChargeConfirmListener {
    final EditUserNameActivity activity;

    SpeedUpConfirmListener(EditUserNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(int amount) {
        if (amount <= 0) {
            ToastUtils.show(R.string.sp);
            return;
        }
        activity.resetNicknameStatus();
    }
}
