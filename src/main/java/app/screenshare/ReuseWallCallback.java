/*
 * Callback for the reuse_wall request: error code 1114 goes straight to the manager's
 * fetchWallDetail, any other failure queues ReuseWallFailTask, and success queues
 * ReuseWallSuccessTask with the request.
 */
package app.screenshare;

import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class ReuseWallCallback implements ApiRequest.RequestCallback2 {
    final ScreenWallChargeManager chargeManager;
    /**
     * Passed on to ReuseWallSuccessTask, where it picks the status-only path.
     */
    final boolean statusOnly;

    ReuseWallCallback(ScreenWallChargeManager chargeManager, boolean statusOnly) {
        this.chargeManager = chargeManager;
        this.statusOnly = statusOnly;
    }

    @Override
    public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
        if (errorCode == 1114) {
            chargeManager.fetchWallDetail();
            return;
        }
        BitmapUtil.runOnWorker(new ReuseWallFailTask(this));
    }

    @Override
    public void requestFinished(ApiRequest request) {
        BitmapUtil.runOnWorker(new ReuseWallSuccessTask(this, request));
    }
}
