/*
 * Handles the confirm button of the ad dialog opened from a row checkbox: it logs an analytics
 * event, then shows the reward ad with a CheckAdCallback that applies the pending row.
 */
package com.fenvirel.setting;

import android.content.DialogInterface;

import com.fenvirel.base.AnalyticsUtils;

import ad.reward.RewardAdManager;

class CheckAgreeListener implements DialogInterface.OnClickListener {
    final CheckClickListener clickListener;

    CheckAgreeListener(CheckClickListener checkClickListener) {
        this.clickListener = checkClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AnalyticsUtils.trackEvent("movie_ad_agree");
        RewardAdManager.showSynchRewardAd(clickListener.adapter.activity, new CheckAdCallback(this));
    }
}
