package network;

import app.http.HttpGlobals;

import org.kymjs.kjframe.http.HttpConfig;

/**
 * Settings of the app's RequestQueue: the HTTP client and delivery of HttpConfig, the download
 * controller, and the request mode. Creating one makes its client the global HTTP client.
 */
public class RequestConfig extends HttpConfig {

    public DownloadDelivery downloadController = new DownloadDelivery();

    public int mode;

    public RequestConfig() {
        HttpGlobals.client = network;
    }

    public boolean isReady() {
        return network != null && delivery != null;
    }
}
