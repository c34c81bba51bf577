/*
 * Pushes one reward-ad outcome into the game page by calling window.jsBridgeChannel.onGameVideo
 * with '1' on success and '0' otherwise. GameVideoCallback posts it onto the WebView. The channel
 * name is written out here, apart from bridgeChannelName.
 */
package com.fenvirel.chatroom.playroom;

import android.webkit.ValueCallback;

class GameVideoRunnable implements Runnable {
    final GameVideoCallback callback;
    final boolean value;

    GameVideoRunnable(GameVideoCallback GameVideoCallback, boolean value) {
        this.callback = GameVideoCallback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.bridge.activity.webView.evaluateJavascript("javascript:window.jsBridgeChannel.onGameVideo(" +
                "'" + ((value) ? 1 : 0) + "')", new ValueCallback() {


            @Override
            public void onReceiveValue(Object s) {
                handleResult((String) s);
            }

            public void handleResult(String s) {

            }
        });
    }
}
