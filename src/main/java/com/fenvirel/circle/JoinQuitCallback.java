/*
 * Handles the server reply to a join or quit request from CircleContentActivity.quitOrJoinCircle.
 * A failed quit always shows a toast, but a failed join shows one only for error codes 1003 or
 * 1114, each with its own message. A successful quit toasts with the circle's displayed name and
 * flips the join button through JoinQuitStateRunnable; a successful join only toasts.
 */
package com.fenvirel.circle;

import android.widget.Toast;

import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class JoinQuitCallback implements ApiRequest.RequestCallback2 {

    final CircleContentActivity activity;
    final boolean quit;

    /**
     * @param quit 是否为退出动作
     */
    JoinQuitCallback(CircleContentActivity activity, boolean quit) {
        this.activity = activity;
        this.quit = quit;
    }

    @Override
    public void requestFailed(ApiRequest request, int httpCode, String errorDes) {
        if (quit) {
            BitmapUtil.showToastResIdWithDuration(R.string.kj, Toast.LENGTH_SHORT);
        } else if (httpCode == 1003) {
            BitmapUtil.showToastResIdWithDuration(R.string.Zi, Toast.LENGTH_SHORT);
        } else if (httpCode == 1114) {
            BitmapUtil.showToastResIdWithDuration(R.string.aj, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void requestFinished(ApiRequest request) {
        if (quit) {
            BitmapUtil.showToastWithDuration(activity.getString(R.string.lj, activity.nameText.getText()), Toast.LENGTH_SHORT);
            BitmapUtil.runOnWorker(new JoinQuitStateRunnable(this));
        } else {
            BitmapUtil.showToastResIdWithDuration(R.string.cj, Toast.LENGTH_SHORT);
        }
    }
}
