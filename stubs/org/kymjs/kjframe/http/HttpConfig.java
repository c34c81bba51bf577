/*
 * Stand-in for KJFrameForAndroid's HttpConfig: the client, the delivery and the static settings of
 * the HTTP layer (the app's RequestConfig extends it).
 */
package org.kymjs.kjframe.http;

public class HttpConfig {

    public static boolean debug = false;
    public static int dispatcherCount = 4;
    /** Disk cache: none in the stand-in (requests always go to the network). */
    public static Object cache = null;

    public Delivery delivery = new Delivery();
    public d_2 network = new d_2(delivery);
}
