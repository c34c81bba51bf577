package com.fenvirel.chatroom.cinema;

import app.util2.Logger;

import android.app.FragmentTransaction;
import android.view.View;

import app.util2.BitmapUtil;

/**
 * 点击拒绝接听，同意接听
 */
class CallControllerCallback implements CinemaCallControllerFragment.CallActionListener {

    CallControllerCallback(CinemaPrivateActivity activity) {
        this.activity = activity;
    }

    final CinemaPrivateActivity activity;

    /**
     * Refusal sends answer 0, stops the countdown and clears the charged duration before leaving
     * the call.
     */
    public void onRefuse() {

        VideoCallHelper.sendCallAnswer(activity.callerId, 0);
        if (activity.countDownTimer != null) activity.countDownTimer.cancel();
        Logger.log("otter, Step2 ,拒绝对方影院的请求,结束!");
        activity.chargeDuration = 0;
        activity.exitCall();


    }

    /**
     * Acceptance sends answer 1, stops the countdown and hides the call controls on a worker. The
     * log line may print before that work runs.
     */
    public void onAgree() {

        BitmapUtil.runOnWorker(() -> {
            VideoCallHelper.sendCallAnswer(activity.callerId, 1);
            if (activity.countDownTimer != null) activity.countDownTimer.cancel();
            var beginTransaction = activity.getFragmentManager().beginTransaction();
            beginTransaction.hide(activity.callControllerFragment);
            beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            beginTransaction.commit();
            activity.callContainer.setVisibility(View.GONE);
            activity.setupTitleBar();
        });
        Logger.log("otter, Step2 ,同意对方影院的请求,发送回复信令");
    }

    public void onCancel() {
        try {
            if (activity.countDownTimer != null) activity.countDownTimer.cancel();
            activity.chargeDuration = 0;
            activity.exitCall();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
