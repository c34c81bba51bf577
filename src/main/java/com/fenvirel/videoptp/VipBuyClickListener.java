package com.fenvirel.videoptp;

import android.content.DialogInterface;

import com.fenvirel.base.AnalyticsUtils;

import app.util2.ActivityNavigator;

/**
 * Sent when a non-VIP user hits the daily import limit. Logs an analytics event and opens the VIP
 * purchase screen from the fragment's activity.
 */
class VipBuyClickListener implements DialogInterface.OnClickListener {
    final VideoPtpFragment mymyFragment;

    VipBuyClickListener(VideoPtpFragment myMyFragment) {
        this.mymyFragment = myMyFragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsUtils.trackEvent("vip_buy_page_from_ptp");
        ActivityNavigator.openVipFlutter(mymyFragment.getActivity());
        dialog.dismiss();
    }
}
