/*
 * Stand-in for KJFrameForAndroid's Request (obfuscated member names as the app calls them):
 *   l() callback, E(queue) set queue, F(n) set sequence, G(b)/H() use cache, k() cache key,
 *   D(config) set config, a() cancel.
 * performRequest() does the real HTTP work on a dispatcher thread; deliverResponse() hands the
 * reply to the callback on the main thread; done() tells the queue (the app's own RequestQueue,
 * which has finish(Request)) that the request is over.
 */
package org.kymjs.kjframe.http;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class Request implements Comparable<Request> {

    protected final int method;
    protected final String url;
    protected final HttpParams params;
    protected final HttpCallBack callback;
    protected HttpConfig config;
    private Object requestQueue;
    private int sequence;
    private boolean shouldCache = true;
    private volatile boolean canceled;

    protected Request(int method, String url, HttpParams params, HttpCallBack callback) {
        this.method = method;
        this.url = url;
        this.params = params != null ? params : new HttpParams();
        this.callback = callback;
    }

    public HttpCallBack l() {
        return callback;
    }

    public void E(Object requestQueue) {
        this.requestQueue = requestQueue;
    }

    public void F(int sequence) {
        this.sequence = sequence;
    }

    public void G(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean H() {
        return shouldCache;
    }

    public String k() {
        return url;
    }

    public void D(HttpConfig config) {
        this.config = config;
    }

    public void a() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return params.getHeaders();
    }

    protected abstract NetworkResponse performRequest(Delivery delivery) throws IOException;

    protected void deliverResponse(NetworkResponse response) {
        if (callback != null) {
            callback.onSuccess(response.headers, response.data);
        }
    }

    void done() {
        if (callback != null) {
            callback.onFinish();
        }
        if (requestQueue != null) {
            try {
                Method finish = requestQueue.getClass().getMethod("finish", Request.class);
                finish.invoke(requestQueue, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public int compareTo(Request other) {
        return Integer.compare(sequence, other.sequence);
    }
}
