/*
 * Stand-in for KJFrameForAndroid's NetworkDispatcher (obfuscated i_2): a worker that takes
 * requests from the network queue, performs them and hands the outcome to the delivery.
 * c() stops it.
 */
package org.kymjs.kjframe.http;

import java.util.concurrent.BlockingQueue;

public class i_2 extends Thread {

    private final BlockingQueue<Request> queue;
    private final Delivery delivery;
    private volatile boolean quit;

    /**
     * The network and cache arguments are ignored in this stub, unlike KJFrameForAndroid's
     * dispatcher, which performs each request through the given network.
     */
    public i_2(BlockingQueue<Request> queue, d_2 network, Object cache, Delivery delivery) {
        super("kjframe-network");
        setDaemon(true);
        this.queue = queue;
        this.delivery = delivery;
    }

    public void c() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            Request request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                continue;
            }
            if (request.isCanceled()) {
                delivery.postError(request, -1, "canceled");
                continue;
            }
            if (request.l() != null) {
                request.l().onPreHttp();
            }
            try {
                delivery.postResponse(request, request.performRequest(delivery));
            } catch (d_2.HttpStatusException e) {
                delivery.postError(request, e.status, e.getMessage());
            } catch (Exception e) {
                delivery.postError(request, -1, String.valueOf(e));
            }
        }
    }
}
