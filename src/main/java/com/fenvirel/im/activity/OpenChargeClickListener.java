/*
 * Confirm-button listener of the recharge prompt from FreezeResultCallback: it starts
 * ChargeSaleActivity from that callback's activity and does not dismiss the dialog itself.
 */
package com.fenvirel.im.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenvirel.charge.ChargeSaleActivity;

class OpenChargeClickListener implements DialogInterface.OnClickListener {

    final FreezeResultCallback owner;

    OpenChargeClickListener(FreezeResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.startActivity(new Intent(owner.activity, ChargeSaleActivity.class));
    }
}
