/*
 * Runs when the user confirms the clean-videos dialog: it removes this room's models from
 * PtpModelCache and then updates the list and the host callback.
 */
package com.fenvirel.videoptp;

import app.upload.PtpModelCache;

import android.content.DialogInterface;

import com.fenvirel.base.AnalyticsUtils;

class CleanVideoClickListener implements DialogInterface.OnClickListener {
    final VideoPtpFragment mymyFragment;

    CleanVideoClickListener(VideoPtpFragment myMyFragment) {
        this.mymyFragment = myMyFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list is emptied and the callback is told only when the cache reports a removal;
        // otherwise nothing visible changes.
        boolean removed = PtpModelCache.getInstance().removeRoomModels(mymyFragment.roomId);
        if (removed) {
            if (mymyFragment.adapter != null) {
                mymyFragment.adapter.setModels(null);
            }
            if (mymyFragment.callback != null) {
                AnalyticsUtils.trackEvent("cinema_local_clean_ptp_video");
                mymyFragment.callback.onCleanRequested();
            }
        }
    }
}
