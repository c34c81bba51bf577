/*
 * Handles the confirm button of the ad dialog opened by a row tap: it logs an analytics event,
 * then shows the reward ad with a QualityAdCallback that applies the pending row.
 */
package com.fenvirel.setting;

import android.content.DialogInterface;

import com.fenvirel.base.AnalyticsUtils;

import ad.reward.RewardAdManager;

class QualityAgreeListener implements DialogInterface.OnClickListener {
    final QualityClickListener clickListener;

    QualityAgreeListener(QualityClickListener qualityClickListener) {
        this.clickListener = qualityClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AnalyticsUtils.trackEvent("movie_ad_agree");
        RewardAdManager.showSynchRewardAd(clickListener.adapter.activity,new QualityAdCallback(this));
    }
}
