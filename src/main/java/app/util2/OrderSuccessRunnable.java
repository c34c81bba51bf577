/*
 * Turns a finished order request into the shared cache state and, for a listener still waiting,
 * into a filtered result. The response list is copied into ChatOrderCache.cachedOrders and
 * lastUpdateTime is stamped before the listener check, so a background refresh updates the cache
 * without calling anyone.
 */
package app.util2;

import app.util2.Logger;

import com.fenvirel.model.DataList;
import com.fenvirel.screenwall.model.ChatOrderDataList;
import com.fenvirel.screenwall.model.ChatOrderModel;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

class OrderSuccessRunnable implements Runnable{

    final ChatOrderRequestCallback outer;

    final ApiRequest request;

     OrderSuccessRunnable (ChatOrderRequestCallback callback, ApiRequest request) {
         this.outer = callback;
         this.request = request;
     }



    @Override
    public void run() {
        try {
            // A response model of another type throws ClassCastException here, which the catch
            // below handles.
            DataList dataList = (ChatOrderDataList) request.getDataModel();
            // A null model leaves cachedOrders as it is but still stamps lastUpdateTime. It
            // reports success with null data only when the listener is still waiting.
            if (dataList == null) {
                ChatOrderCache.lastUpdateTime = System.currentTimeMillis();
                if (outer.listener != null && outer.needCallback) outer.listener.onResult(true, null);
                return;
            }
            List  list = dataList.getDataList();
            if (list != null && list.size() > 0){
                // An empty or null list still replaces the cache with a new empty list, so stale
                // orders do not outlive a successful fetch.
                ChatOrderCache.cachedOrders = new ArrayList(list);
            }else {
                ChatOrderCache.cachedOrders = new ArrayList();
            }
            ChatOrderCache.lastUpdateTime = System.currentTimeMillis();

            if (outer.listener == null || !outer.needCallback) return;

            Logger.log("sloth,  getAnchorChatOrder 获取网络数据:    chatOrderModels: " + ChatOrderCache.cachedOrders);
            ArrayList data = new ArrayList();
            if (CommonUtils.isNotEmptyCollection(ChatOrderCache.cachedOrders)) {
                for (ChatOrderModel c : (ArrayList<ChatOrderModel>) ChatOrderCache.cachedOrders) {
                    // Same filter as queryChatOrders: mode 1 matches the anchor id, 2 the user id,
                    // 3 either.
                    if (outer.type == 1 && c.getAnchor_uid() == outer.uid) {
                        data.add(c);
                    }
                    if (outer.type == 2 && c.getUser_id() == outer.uid) {
                        data.add(c);
                    }
                    if (outer.type == 3 && (c.getAnchor_uid() == outer.uid ||c.getUser_id() == outer.uid)) {
                        data.add(c);
                    }
                }
            }
            outer.listener.onResult(true, data);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the result is reported as a failure with null data, but
            // only to a listener that is still waiting.
            if (outer.listener == null || !outer.needCallback) return;

            outer.listener.onResult(false, null);
        }

    }
}
