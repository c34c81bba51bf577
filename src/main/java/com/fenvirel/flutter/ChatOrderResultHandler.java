/*
 * Forwards the outcome of a chat order to Flutter as an onOrderResult message, with value 1 for
 * true and 0 for false. It then closes the activity's order confirmation dialog if it is still
 * showing.
 */
package com.fenvirel.flutter;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.screenwall.order.ChatOrderManager;

import app.util2.BitmapUtil;

class ChatOrderResultHandler implements ChatOrderManager.ChatOrderResult {

    final BaseFlutterActivity activity;

    ChatOrderResultHandler(BaseFlutterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChatOrder(boolean b) {
        BitmapUtil.runOnWorker(() -> {
            JSONObject json = new JSONObject();
            json.put("key", "onOrderResult");
            json.put("value", b ? 1 : 0);
            FlutterManager.getManager().sendMsg(json, null);

            // Any exception while dismissing is ignored.
            try {
                if (activity.chatOrderConfirmDialog != null && activity.chatOrderConfirmDialog.isShowing())
                    activity.chatOrderConfirmDialog.dismiss();
            } catch (Exception e) {
            }

        });
    }
}
