/*
 * Handles the dismiss button of the checkbox ad dialog by logging an analytics event only; the
 * adapter's selection and saved mode stay as they were.
 */
package com.fenvirel.setting;

import android.content.DialogInterface;

import com.fenvirel.base.AnalyticsUtils;

class CheckCancelListener implements DialogInterface.OnClickListener {
    final CheckClickListener clickListener;

    CheckCancelListener(CheckClickListener checkClickListener) {
        this.clickListener = checkClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AnalyticsUtils.trackEvent("synch_ad_cancel");
    }
}
