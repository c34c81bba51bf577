/*
 * Stand-in for KJFrameForAndroid's Delivery: hands results, progress and errors of requests to
 * their callbacks on the main thread, then finishes the request.
 */
package org.kymjs.kjframe.http;

import android.os.Handler;
import android.os.Looper;

public class Delivery {

    private final Handler handler;

    public Delivery() {
        this(new Handler(Looper.getMainLooper()));
    }

    public Delivery(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public void postResponse(final Request request, final NetworkResponse response) {
        post(handler, () -> {
            if (!request.isCanceled()) {
                request.deliverResponse(response);
            }
            request.done();
        });
    }

    public void postResponse(final Request request, final g_2 response) {
        post(response.handler != null ? response.handler : handler, () -> {
            if (!request.isCanceled()) {
                request.deliverResponse(response.response);
            }
            request.done();
        });
    }

    public void postError(final Request request, final int code, final String message) {
        post(handler, () -> {
            HttpCallBack callback = request.l();
            if (callback != null && !request.isCanceled()) {
                callback.onFailure(code, message);
            }
            request.done();
        });
    }

    public void postProgress(final Request request, final long count, final long current) {
        post(handler, () -> {
            HttpCallBack callback = request.l();
            if (callback != null && !request.isCanceled()) {
                callback.onLoading(count, current);
            }
        });
    }

    private static void post(Handler handler, Runnable r) {
        handler.post(r);
    }
}
