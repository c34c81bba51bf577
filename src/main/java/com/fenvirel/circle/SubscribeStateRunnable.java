/*
 * Sets the subscribe button to the new state, the inverse of the state the callback was built
 * with.
 */
package com.fenvirel.circle;

class SubscribeStateRunnable implements Runnable {

    final SubscribeCallback callback;

    SubscribeStateRunnable(SubscribeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateSubscribeButton(!this.callback.subscribe);
    }
}
