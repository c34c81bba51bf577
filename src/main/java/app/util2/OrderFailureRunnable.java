/*
 * Handles a failed order request: when a listener is still waiting, it empties the shared cache
 * and reports to that listener.
 */
package app.util2;

import app.util2.Logger;

import java.util.ArrayList;

class OrderFailureRunnable implements Runnable{

    final ChatOrderRequestCallback outer;
    final int code;

     OrderFailureRunnable (ChatOrderRequestCallback callback,int code) {
         this.outer = callback;
         this.code = code;
     }

    @Override
    public void run() {


        // A background refresh leaves cachedOrders untouched.
        if (outer.listener == null || !outer.needCallback) return;
        ChatOrderCache.cachedOrders = new  ArrayList();

        Logger.log("sloth,  getAnchorChatOrder 获取网络数据:    chatOrderModels: " + ChatOrderCache.cachedOrders);

        // Success is reported only for error code 1112, always with null data.
        outer.listener.onResult(code == 1112, null);

    }

}
