/*
 * Handles the server's reply to a gender change. A failure shows the returned error message as a
 * toast. A success passes this callback, with the requested gender, to GenderChangeUpdater through
 * BitmapUtil.runOnWorker, which updates the screen.
 */
package com.fenvirel.setting;

import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class GenderChangeCallback implements ApiRequest.RequestCallback2 {
    final UserInformationActivity activity;
    final int gender;

    @Override
    public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
        BitmapUtil.showToast(errorMessage);
    }

    GenderChangeCallback(UserInformationActivity userInformationActivity, int i) {
        this.activity = userInformationActivity;
        this.gender = i;
    }

    @Override
    public void requestFinished(ApiRequest request) {
        BitmapUtil.runOnWorker(new GenderChangeUpdater(this));
    }
}
