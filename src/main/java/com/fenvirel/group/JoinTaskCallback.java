/*
 * Handles the response to a join or quit request made from the details screen. A failure shows a
 * toast, and a finished request passes a JoinTaskFinishedTask to BitmapUtil.runOnWorker to refresh
 * that screen.
 */
package com.fenvirel.group;

import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

class JoinTaskCallback implements ApiRequest.RequestCallback2
{
    final GTIsDetailsActivity activity;
    final boolean quitting;

    JoinTaskCallback(GTIsDetailsActivity activity,boolean quitting)
    {
        this.activity=activity;
        this.quitting=quitting;
    }

    @Override
    public void requestFailed(ApiRequest request,int responseCode,String errMsg)
    {
        ToastUtils.show(activity.getResources().getString(R.string.ge));
    }

    @Override
    public void requestFinished(ApiRequest request)
    {
        BitmapUtil.runOnWorker(new JoinTaskFinishedTask(this));
    }
}
