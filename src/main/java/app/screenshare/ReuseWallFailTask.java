/*
 * Runnable queued by ReuseWallCallback on any failure except 1114; it only shows a string-resource
 * toast and never reads its callback.
 */
package app.screenshare;

import com.fenvirel.synchfun.R;

import app.util2.ToastUtils;

class ReuseWallFailTask implements Runnable {
    final ReuseWallCallback callback;

    ReuseWallFailTask(ReuseWallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtils.show(R.string.vl);
    }
}
