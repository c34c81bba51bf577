/*
 * Finishes a quality change started by a row tap once the reward ad flow reports back. It takes
 * the row position from the QualityClickListener behind its agree listener, makes it the adapter's
 * selection, saves it as the quality mode, notifies the listener and redraws.
 */
package com.fenvirel.setting;

import com.fenvirel.synchfun.R;

import app.screenshare.DisplayModes;

import ad.reward.RewardAdManager;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

class QualityAdCallback implements RewardAdManager.SynchAdCallback {
    final QualityAgreeListener agreeListener;

    QualityAdCallback(QualityAgreeListener qualityAgreeListener) {
        this.agreeListener = qualityAgreeListener;
    }

    @Override
    public void onResult(boolean success) {
        // Read before posting the runnable so the lambda captures a plain row index.
        int changedPosition = agreeListener.clickListener.position;
        BitmapUtil.runOnWorker(() -> {
            ToastUtils.show(R.string.zl);
            agreeListener.clickListener.adapter.selectedPosition = changedPosition;
            DisplayModes.setQualityModeType(agreeListener.clickListener.adapter.selectedPosition,agreeListener.clickListener.adapter.activity);

            if(agreeListener.clickListener.adapter.listener!=null) {
                agreeListener.clickListener.adapter.listener.onSelected(agreeListener.clickListener.adapter.getItem(changedPosition), changedPosition);
            }
            agreeListener.clickListener.adapter.notifyDataSetChanged();
        });
    }
}
