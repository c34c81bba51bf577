/*
 * Routes requests to worker queues and keeps one request per key in flight. The constructor fills
 * in a default config and starts a b_2 object fed by cacheQueue and networkQueue, plus
 * RequestConfig.dispatcherCount i_2 objects reading networkQueue. add stamps each request with
 * this queue, the config and a sequence number, then sends it to networkQueue when H() is false,
 * otherwise to cacheQueue by the key from k(). Later requests with that key wait in waitingByKey
 * until finish releases them. File downloads skip these queues and go to the config's
 * downloadController.
 */
package app.request;

import app.callback.DownloadCallback;
import network.DownloadDelivery;
import network.RequestConfig;

import app.util2.Logger;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.http.Request;
import org.kymjs.kjframe.http.b_2;
import org.kymjs.kjframe.http.e_2;
import org.kymjs.kjframe.http.f_2;
import org.kymjs.kjframe.http.i_2;

import com.fenvirel.base.UrlDomainManager;

public class RequestQueue {

    /**
     * A key mapped to null means one request with that key is queued or running and none wait; a
     * non-null queue holds the ones waiting behind it. Access is guarded by synchronizing on the
     * map itself.
     */
    private final Map<String, Queue<Request>> waitingByKey =
            new HashMap<String, Queue<Request>>();

    /**
     * Incremented once per add, so the first request gets 1.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    /**
     * Holds every added request until finish removes it; all access locks on the set.
     */
    private final Set<Request> allRequests = new HashSet<Request>();

    private final PriorityBlockingQueue<Request> cacheQueue =
            new PriorityBlockingQueue<Request>();

    private final PriorityBlockingQueue<Request> networkQueue =
            new PriorityBlockingQueue<Request>();

    private RequestConfig config;

    /**
     * Sized once in the constructor; start fills every slot.
     */
    private final i_2[] networkWorkers;

    private b_2 networkDispatcher;

    public RequestQueue() {
        this(null);
    }

    /**
     * Registers this queue with the download controller before any workers start; with a null
     * argument a new default RequestConfig is used.
     */
    public RequestQueue(RequestConfig config) {
        if (config == null) {
            config = new RequestConfig();
        }
        this.config = config;
        this.config.downloadController.setRequestQueue(this);
        networkWorkers = new i_2[RequestConfig.dispatcherCount];
        start();
    }

    /**
     * 启动服务
     */
    private void start() {
        // Stops any existing dispatcher and workers first, so calling start again never leaves two
        // sets running.
        stop(); // 确保没有Dispatchers运行

        networkDispatcher = new b_2(cacheQueue, networkQueue, config);
        networkDispatcher.start();

        for (int i = 0; i < networkWorkers.length; i++) {
            i_2 networkWorker =
                    new i_2(networkQueue, config.network,
                            RequestConfig.cache, config.delivery);
            networkWorkers[i] = networkWorker;
            networkWorker.start();
        }
    }

    /**
     * 结束所有正在运行的Dispatchers
     */
    private void stop() {
        if (networkDispatcher != null) {
            networkDispatcher.a();
        }
        for (i_2 mNetworkWorker : networkWorkers) {
            if (mNetworkWorker != null) {
                mNetworkWorker.c();
            }
        }
    }

    /**
     * Example: with key K unseen, the first request stores K mapped to null and goes to
     * cacheQueue; a second one with K finds the key, gets a new LinkedList and waits; finish on
     * the first moves it to cacheQueue.
     */
    public Request add(Request request) {
        if (request.l() != null) {
            request.l().onPreStart();
        }
        request.E(this);
        request.D(config);
        synchronized (allRequests) {
            allRequests.add(request);
        }
        request.F(sequence.incrementAndGet());

        // Requests for which H() is false bypass the key tracking and go straight to networkQueue.
        if (!request.H()) {
            networkQueue.add(request);
            return request;
        }
        synchronized (waitingByKey) {
            String cacheKey = request.k();
            if (waitingByKey.containsKey(cacheKey)) {
                Queue<Request> stagedRequests = waitingByKey.get(cacheKey);
                if (stagedRequests == null) {
                    stagedRequests = new LinkedList<Request>();
                }
                stagedRequests.add(request);
                waitingByKey.put(cacheKey, stagedRequests);
                if (RequestConfig.debug) {
                    Logger.debug(
                            "Request for cacheKey=%s is in flight, putting on hold.",
                            cacheKey);
                }
            } else {
                // Marks the key as in flight with no waiters yet.
                waitingByKey.put(cacheKey, null);
                cacheQueue.add(request);
            }
            return request;
        }
    }

    public void flushCache() {
        config.downloadController.clearAll();
    }
    public void enqueue(Request request) {
        request.D(config);
        add(request);
    }

    public DownloadDelivery downloadFile(String filePath, String url,
                                         DownloadCallback callback) {
    	// The URL passes through rewriteUrl before use. A file that already exists with nonzero
    	// length is reported as complete, e.g. 5000 bytes gives onLoading(5000, 5000), and no
    	// request is created; the controller is returned either way.
    	url = UrlDomainManager.getInstance().rewriteUrl(url);
        File downloadFile = new File(filePath);
        long downloadFileLen = downloadFile.length();
        // 检查是否已下载
        if (downloadFile.exists() && downloadFileLen > 0) {
            callback.onLoading(downloadFileLen, downloadFileLen);
            return config.downloadController;
        }
        e_2 request =
                new e_2(filePath, url, callback);
        request.D(config);
        config.downloadController.add(request);
        return config.downloadController;
    }

    /**
     * 请求结束
     */
    public void finish(Request request) {
        synchronized (allRequests) {
            allRequests.remove(request);
        }

        if (request.H()) {
            synchronized (waitingByKey) {
                String cacheKey = request.k();
                // Releases the whole waiting queue for the key at once; removing the entry lets
                // the next add for that key start a fresh in-flight marker.
                Queue<Request> waitingRequests = waitingByKey.remove(cacheKey);
                if (waitingRequests != null) {
                    if (RequestConfig.debug) {
                        Logger.debug(
                                "Releasing %d waiting requests for cacheKey=%s.",
                                waitingRequests.size(), cacheKey);
                    }
                    cacheQueue.addAll(waitingRequests);
                }
            }
        }
    }

    public Request get(String url, HttpParams params, boolean readFromDiskCache,
                       DownloadCallback callback) {
        // get appends params.e() to the URL; post instead hands params to the request unchanged.
        if (params != null) {
            url += params.e();
        }
        Request request =
                new f_2(0, url,
                        params, callback);
        request.G(readFromDiskCache);
        enqueue(request);
        return request;
    }

    public RequestConfig getConfig() {
        return config;
    }

    public Request post(String url, HttpParams params,
                        boolean readFromDiskCache, DownloadCallback callback) {
        Request request =
                new f_2(1, url,
                        params, callback);
        request.G(readFromDiskCache);
        enqueue(request);
        return request;
    }

	public boolean isReady() {
		if(config != null){
			return config.isReady();
		}
		return false;
	}
}
