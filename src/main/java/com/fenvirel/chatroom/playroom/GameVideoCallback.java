/*
 * Receives the reward-ad result and passes it to the game page: onResult hands off through
 * BitmapUtil.runOnWorker, which then posts a GameVideoRunnable onto the activity's WebView.
 */
package com.fenvirel.chatroom.playroom;

import ad.reward.RewardAdManager;

import app.util2.BitmapUtil;

class GameVideoCallback implements RewardAdManager.MovieAdCallback {
    final PlayRoomActivity.PlayRoomJsBridge bridge;

    GameVideoCallback(PlayRoomActivity.PlayRoomJsBridge gameChatJsBridge) {
        this.bridge = gameChatJsBridge;
    }

    @Override
    public void onResult(final boolean success) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                bridge.activity.webView.post(new GameVideoRunnable(GameVideoCallback.this, success));

            }
        });
    }
}
