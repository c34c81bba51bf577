/*
 * Handles the reply to a delete, essence or top request. Success applies the change locally
 * through TopicOperationRunnable, and a failure shows one of two messages depending on the error
 * code.
 */
package com.fenvirel.circle;

import android.widget.Toast;

import com.fenvirel.circle.model.CircleTopicModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class TopicOperationCallback implements ApiRequest.RequestCallback2 {

    final CircleContentActivity activity;
    final CircleTopicModel topic;
    final int operation;

    TopicOperationCallback(CircleContentActivity activity, CircleTopicModel topic, int operation) {
        this.activity = activity;
        this.topic = topic;
        this.operation = operation;
    }

    @Override
    public void requestFinished(ApiRequest request) {
        BitmapUtil.runOnWorker(new TopicOperationRunnable(this));
    }

    @Override
    public void requestFailed(ApiRequest request, int httpCode, String errorDes) {
        // Codes 1118, 1117, 1114, 1000 and -1 share one message; every other code gets the general
        // error message this screen also shows on load failures.
        if (!(httpCode == 1118 || httpCode == 1117 || httpCode == 1114 || httpCode == 1000 || httpCode == -1)) {
            BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
        } else {
            BitmapUtil.showToastResIdWithDuration(R.string.Fd, Toast.LENGTH_SHORT);
        }
    }
}
