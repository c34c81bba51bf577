/*
 * Handles the remote side's answer to a video call in the private cinema, inside a
 * BitmapUtil.runOnWorker task. On acceptance it fades out the call controller fragment, stops the
 * countdown timer, hides the call container and rebuilds the title bar. On refusal it ends the
 * call.
 */
package com.fenvirel.chatroom.cinema;

import android.app.FragmentTransaction;
import android.view.View;

import app.util2.BitmapUtil;

/**
 * 接收拒绝接听，同意接听
 */
    class CallResultCallback implements VideoCallHelper.CallResultListener {

        CallResultCallback(CinemaPrivateActivity activity1) {
            activity = activity1;
        }

        final CinemaPrivateActivity activity;

        /** 对方接听/拒绝 */
        @Override
        public void onResult(boolean agree) {
            BitmapUtil.runOnWorker(() -> {
                if (agree) {
                    var beginTransaction = activity.getFragmentManager().beginTransaction();
                    beginTransaction.hide(activity.callControllerFragment);
                    beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    beginTransaction.commit();
                    // The countdown timer may be unset, so it is only cancelled when present.
                    if (activity.countDownTimer != null) activity.countDownTimer.cancel();
                    activity.callContainer.setVisibility(View.GONE);
                    activity.setupTitleBar();
                } else {
                    // chargeDuration is reset to 0 before exitCall runs, so exitCall sees zero for
                    // a refused call.
                    activity.chargeDuration = 0;
                    activity.exitCall();
                }
            });
        }
    }
