/*
 * Runnable that, on each run, reports change code 10 to the AppStateManager singleton.
 */
package com.fenvirel.chatroom.music;

import appstate.AppStateManager;

class AdapterRefreshTask implements Runnable {
    final MusicPrivateActivity.VisitorAdapter adapter;

    AdapterRefreshTask(MusicPrivateActivity.VisitorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        AppStateManager.getInstance().notifyChange(10);
    }
}
