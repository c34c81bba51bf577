/*
 * Receives DLNA events for CinemaPrivateActivity and turns a cast media item into a movie played
 * there. onMediaReceived rejects URLs whose host is a private address or that fail the allow
 * filter, telling the user by toast and the room by text message. An accepted item sets the
 * owner's playback flags and starts the movie. onDmrStatusChanged updates the owner's renderer
 * icon and arms or clears a timeout message on the owner's handler.
 */
package com.fenvirel.chatroom.cinema;

import app.util2.Logger;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.dlanmediarender.center.DlnaMediaModel;
import com.fenvirel.synchfun.R;

import java.net.URL;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;
import app.util2.UrlChecker;
import app.websocket.DlnaManager;

class DlnaListener implements DlnaManager.DlnaStatusListener {

    final CinemaPrivateActivity owner;

    DlnaListener(CinemaPrivateActivity ac) {
        owner = ac;
    }

    @Override
    public void onVideoParseError() {
        Logger.error("sloth, onVideoParseError error.");
    }

    @Override
    public void onMediaReceived(DlnaMediaModel model) {
        if (model == null) {return;}
        Logger.debug("sloth, onUpdateStatus model title: %s  model url: %s", model.getTitle(), model.getUrl());
        AnalyticsUtils.trackEvent("cinema_choose_dlna_movie");
        try {
            // A URL that cannot be parsed lands in the catch below and is reported exactly like a
            // blocked URL.
            String host = new URL(model.getUrl()).getHost();
            if (UrlChecker.isPrivateAddress(host)) {
                BitmapUtil.runOnWorker(()-> {
                    ToastUtils.showToastRes(R.string.dlna_private_host_tip);
                    owner.sendTextMessage2(String.format(owner.getString(R.string.dlna_private_host_message), model.getTitle()));
                });
                return;
            }
            if (!UrlChecker.passesAllowFilter(model.getUrl())) {
                BitmapUtil.runOnWorker(() -> {
                    ToastUtils.showToastRes(R.string.dlna_url_blocked_tip);
                    owner.sendTextMessage2(String.format(owner.getString(R.string.dlna_url_blocked_message), model.getTitle()));
                });
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BitmapUtil.runOnWorker(() -> {
                ToastUtils.showToastRes(R.string.dlna_url_blocked_tip);
                owner.sendTextMessage2(String.format(owner.getString(R.string.dlna_url_blocked_message), model.getTitle()));
            });
            return;
        }
        // Only the title, URL, current time and the DLAN_TAG room id are copied into the movie;
        // the owner's flags are set before startMovieModel is called.
        MovieModel movieModel = new MovieModel();
        movieModel.setName(model.getTitle());
        movieModel.setUrl(model.getUrl());
        movieModel.setTime(System.currentTimeMillis());
        movieModel.setR_id(CinemaModel.DLAN_TAG);
        owner.isDataChannelActive = true;
        owner.endSent = false;
        owner.isMirror = false;
        owner.isDash = false;
        owner.isAudioMuted = true;
        owner.startMovieModel(movieModel);
    }

    @Override
    public void onDmrStatusChanged(boolean show) {
        BitmapUtil.runOnWorker(() -> {
            Logger.debug("sloth, onUpdateStatus DMR status: %s", show);
            owner.finishing = show;
            owner.cameraOn = true;
            owner.avatarIcon.setImageResource(show ? R.drawable.ic_dmr_connected : R.drawable.ic_dmr_disconnected);
        });

        // A show clears every pending message on the owner's handler, including a timeout queued
        // by an earlier hide.
        if (show && owner.handler != null) {
            owner.handler.removeCallbacksAndMessages(null);
        }

        // A hide queues callTimeoutWhat after 5 seconds unless the activity is destroyed or has no
        // handler; a later show cancels it.
        if (!show && !owner.destroyed && owner.handler != null) {
            owner.handler.sendEmptyMessageDelayed(CinemaPrivateActivity.callTimeoutWhat, 5 * 1000L);
        }
    }
}
