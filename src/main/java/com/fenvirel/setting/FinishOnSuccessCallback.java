/*
 * Closes the given TagChooseActivity when the result is true, handing finish to
 * BitmapUtil.postToMain; a false result leaves the screen open.
 */
package com.fenvirel.setting;

import com.fenvirel.web.NetWorkManager;

import app.util2.BitmapUtil;

class FinishOnSuccessCallback implements NetWorkManager.BoolResultCallback {
    final TagChooseActivity activity;

    FinishOnSuccessCallback(TagChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            BitmapUtil.postToMain(() -> activity.finish());
        }
    }
}
