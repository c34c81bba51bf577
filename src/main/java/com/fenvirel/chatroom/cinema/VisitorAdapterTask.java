/*
 * Runnable built around a visitor adapter that, when run, sets the AppStateManager singleton's
 * state to 10.
 */
package com.fenvirel.chatroom.cinema;

import appstate.AppStateManager;

class VisitorAdapterTask implements Runnable {

    VisitorAdapterTask(CinemaPrivateActivity.VisitorAdapter visitorAdapter) {
        this.adapter = visitorAdapter;
    }

    final CinemaPrivateActivity.VisitorAdapter adapter;

    public void run() {
        AppStateManager.getInstance()
                .setState(10);
    }
}
