/*
 * When run, hides the hint label of the view that its gesture listener belongs to.
 */
package com.fenvirel.chatroom.cinema.player;

import android.view.View;

class HideHintRunnable implements Runnable {

    final PlayerGestureListener gestureListener;

    HideHintRunnable(PlayerGestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public void run() {
        gestureListener.view.hintText.setVisibility(View.GONE);
    }
}
