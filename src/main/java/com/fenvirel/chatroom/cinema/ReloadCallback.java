/*
 * Charge callback that, when the charge expires, queues exitCinema through BitmapUtil.runOnWorker
 * to leave the private cinema.
 */
package com.fenvirel.chatroom.cinema;

import app.security.NotificationCenter;

import app.util2.BitmapUtil;

/**
 * 回调时退出影院。
 */
    class ReloadCallback implements NotificationCenter.ChargeCallback {

        ReloadCallback(CinemaPrivateActivity activity1) {
            activity = activity1;
        }


        final CinemaPrivateActivity activity;

        public void onExpired() {
            BitmapUtil.runOnWorker(activity::exitCinema);
        }
    }
