/*
 * Handles the dismiss button of the row-tap ad dialog by logging an analytics event; nothing else
 * runs, so the previously selected quality row stays selected.
 */
package com.fenvirel.setting;

import android.content.DialogInterface;

import com.fenvirel.base.AnalyticsUtils;

class QualityCancelListener implements DialogInterface.OnClickListener {
    final QualityClickListener clickListener;

    QualityCancelListener(QualityClickListener qualityClickListener) {
        this.clickListener = qualityClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AnalyticsUtils.trackEvent("synch_ad_cancel");
    }
}
