/*
 * Confirmation handler for the watch-ad dialog. It logs the movie_ad_agree event and starts the
 * movie reward ad, handing itself to MovieAdResultCallback, which reads the activity, the sendLink
 * flag and the movie kept here.
 */
package com.fenvirel.chatroom.cinema;

import android.content.DialogInterface;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.chatroom.model.MovieModel;

import ad.reward.RewardAdManager;

/** 点“看广告” 弹框的 OK，播放激励广告 */
class MovieAdAgreeListener implements DialogInterface.OnClickListener {
    final CinemaPrivateActivity activity;

    final boolean sendLink;

    final MovieModel movie;

    MovieAdAgreeListener(CinemaPrivateActivity activity, boolean sendLink, MovieModel m) {
        this.activity = activity;
        this.sendLink = sendLink;
        this.movie = m;
    }


    public void onClick(DialogInterface dialog, int i) {
        AnalyticsUtils.trackEvent("movie_ad_agree");
        //看广告 播放激励广告
        RewardAdManager.showMovieRewardAd(activity, new MovieAdResultCallback(this));
    }
}
