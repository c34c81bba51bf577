/*
 * Carries a query's listener, mode and user id to the runnables that handle the response, and
 * passes both outcomes to BitmapUtil.runOnWorker instead of handling them inline.
 */
package app.util2;

import com.fenvirel.web.ApiRequest;

class ChatOrderRequestCallback implements ApiRequest.RequestCallback2 {

    final ChatOrderCache.ChatOrderListener listener;
    final boolean needCallback;
    final int type;
    final long uid;

    ChatOrderRequestCallback(ChatOrderCache.ChatOrderListener listener, boolean getFromNet, int chatOrderMode,long currentUserId) {
        this.listener = listener;
        // False when the listener was already served from the cache; the runnables then skip
        // calling it.
        this.needCallback = getFromNet;
        this.type = chatOrderMode;
        this.uid = currentUserId;
    }

    @Override
    public void requestFailed(ApiRequest request, final int errCode, final String errMessage) {
        BitmapUtil.runOnWorker(new OrderFailureRunnable(this, errCode));

    }

    @Override
    public void requestFinished(ApiRequest request) {
        BitmapUtil.runOnWorker(new OrderSuccessRunnable(this, request));

    }
}
