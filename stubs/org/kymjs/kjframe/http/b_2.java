/*
 * Stand-in for KJFrameForAndroid's CacheDispatcher (obfuscated b_2): takes requests from the cache
 * queue; the stand-in keeps no disk cache, so each goes on to the network queue. a() stops it.
 */
package org.kymjs.kjframe.http;

import java.util.concurrent.BlockingQueue;

public class b_2 extends Thread {

    private final BlockingQueue<Request> cacheQueue;
    private final BlockingQueue<Request> networkQueue;
    private volatile boolean quit;

    public b_2(BlockingQueue<Request> cacheQueue, BlockingQueue<Request> networkQueue, HttpConfig config) {
        super("kjframe-cache");
        setDaemon(true);
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
    }

    public void a() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                networkQueue.add(cacheQueue.take());
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
            }
        }
    }
}
