/*
 * Decides what a tap on a quality row's checkbox does. A different row is applied at once unless
 * the user is neither VIP nor VIP-synch enabled. In that case kind 3 and above is refused with a
 * toast, and kind 2 opens an ad dialog when an ad is due; that dialog's agree path finishes the
 * change in CheckAdCallback. An applied change sets the adapter's selected row, saves it as the
 * quality mode, tells the listener and redraws.
 */
package com.fenvirel.setting;

import android.view.View;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import app.screenshare.DisplayModes;
import app.screenshare.VideoSizeCalculator;

import ad.reward.RewardAdManager;

import app.util2.DialogUtils;
import app.util2.ToastUtils;

class CheckClickListener implements View.OnClickListener {
    final SynchQualityAdapter adapter;
    /**
     * Row index in the adapter; it is also the value saved as the quality mode type.
     */
    final int position;

    CheckClickListener(SynchQualityAdapter synchQualityAdapter, int i) {
        this.adapter = synchQualityAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        // Tapping the checkbox of the row that is already selected only redraws, which checks the
        // box the tap unchecked.
        if (adapter.selectedPosition != position) {
            VideoSizeCalculator config = adapter.getItem(position);
            // Non-VIP users cannot pick VIP qualities and may have to watch an ad for kind 2
            if (!SessionManager.getInstance().isVip() && !SessionManager.getInstance().isVipSynchEnabled()) {
                if (config.kind >= 3) {
                    ToastUtils.show(R.string.km);
                    return;
                } else if (config.kind == 2 && RewardAdManager.isSynchAdDue()) {
                    // The message is formatted with the ad interval in hours, and the selection is
                    // left unchanged until the ad callback runs.
                    DialogUtils.showTwoButtonMessageDialog(adapter.activity, adapter.activity.getString(R.string.im),
                            String.format(adapter.activity.getString(R.string.jm), RewardAdManager.synchIntervalHours),
                            new CheckAgreeListener(this), new CheckCancelListener(this));
                    return;
                }
            }
            adapter.selectedPosition = position;
            DisplayModes.setQualityModeType(adapter.selectedPosition,adapter.activity);
            if(adapter.listener!=null) {
                adapter.listener.onSelected(adapter.getItem(position), position);
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
