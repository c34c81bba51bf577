/*
 * Flips the join button after a successful quit by passing the inverse of the callback's quit
 * flag.
 */
package com.fenvirel.circle;

class JoinQuitStateRunnable implements Runnable {

    final JoinQuitCallback callback;

    JoinQuitStateRunnable(JoinQuitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateJoinButton(!callback.quit);
    }
}
