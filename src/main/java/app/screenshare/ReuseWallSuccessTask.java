/*
 * Runs after reuse_wall succeeds: shows a toast, then either restarts the manager's status pings
 * when statusOnly is set, or takes history_id from the response data and starts the update and
 * report timers; last it sends onPushWall with no payload to Flutter.
 */
package app.screenshare;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.ToastUtils;

class ReuseWallSuccessTask implements Runnable {
    final ReuseWallCallback callback;
    final ApiRequest request;

    ReuseWallSuccessTask(ReuseWallCallback callback, ApiRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void run() {
        ToastUtils.show(R.string.ul);
        try {
            if (callback.statusOnly) {
                callback.chargeManager.startStatusTimer();
            } else {
                JSONObject data = request.getDataObject();
                callback.chargeManager.historyId = data.getString("history_id");
                callback.chargeManager.startUpdateTimer();
                callback.chargeManager.startReportTimer();

            }
            // Any exception in the steps above skips this message and is only printed.
            FlutterManager.getManager().sendMsg("onPushWall", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
