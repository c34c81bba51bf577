/*
 * Charge callback for a created video message: a successful freeze schedules VideoMsgSaveTask via
 * BitmapUtil.runOnWorker, while a failure leaves the message unsaved and unsent.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.table.SlothMsg;

import app.util2.BitmapUtil;
import app.util2.VipBalanceManager;

class VideoMsgReadyCallback implements VipBalanceManager.ChargeCallback {

    final VideoMsgFactoryListener owner;

    final SlothMsg msg;

    final String coverPath;

    VideoMsgReadyCallback(VideoMsgFactoryListener owner, SlothMsg msg, String coverPath) {
        this.owner = owner;
        this.msg = msg;
        this.coverPath = coverPath;
    }

    @Override
    public void onFreezeResult(boolean success, int code) {
        if (success) {
            BitmapUtil.runOnWorker(new VideoMsgSaveTask(this));
        }
    }
}
