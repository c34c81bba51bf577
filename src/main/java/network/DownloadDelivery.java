package network;

import app.request.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.e_2;

/**
 * Keeps the file downloads of one RequestQueue: each added download is queued on it, and
 * clearAll cancels and forgets the ones still known.
 */
public class DownloadDelivery {

    private RequestQueue requestQueue;
    private final List<e_2> downloads = new ArrayList<e_2>();

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public void add(e_2 request) {
        synchronized (downloads) {
            downloads.add(request);
        }
        requestQueue.add(request);
    }

    public void clearAll() {
        synchronized (downloads) {
            for (e_2 request : downloads) {
                request.a();
            }
            downloads.clear();
        }
    }
}
