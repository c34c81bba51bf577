/*
 * Handles the reply to a subscription change. On success it flips the button through
 * SubscribeStateRunnable, broadcasts the new state (the inverse of the old state it holds) and
 * shows a toast chosen by the old state. On failure it shows a toast also chosen by the old state.
 */
package com.fenvirel.circle;

import android.widget.Toast;

import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class SubscribeCallback implements ApiRequest.RequestCallback2 {

    final CircleContentActivity activity;
    final boolean subscribe;

    SubscribeCallback(CircleContentActivity activity, boolean subscribe) {
        this.activity = activity;
        this.subscribe = subscribe;
    }

    @Override
    public void requestFinished(ApiRequest request) {
        BitmapUtil.runOnWorker(new SubscribeStateRunnable(this));
        this.activity.sendSubscribeChangedBroadcast(!this.subscribe);
        BitmapUtil.showToastResIdWithDuration(this.subscribe ? R.string.hj : R.string.pj, Toast.LENGTH_SHORT);
    }

    @Override
    public void requestFailed(ApiRequest request, int httpCode, String errorDes) {
        BitmapUtil.showToastResIdWithDuration(this.subscribe ? R.string.gj : R.string.oj, Toast.LENGTH_SHORT);
    }
}
