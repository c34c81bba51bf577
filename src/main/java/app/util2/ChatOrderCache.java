/*
 * Keeps a process-wide, in-memory list of chat orders that the request runnables share, and
 * answers order queries from it or from the api/account/get_chat_order2 endpoint. When an earlier
 * fetch has stamped lastUpdateTime, queryChatOrders serves the cached orders at once and goes to
 * the network only if that stamp is stale. OrderSuccessRunnable and OrderFailureRunnable later
 * replace cachedOrders. The mutators edit matching cached orders in place, and startOrder and
 * clearOrders send an intent with extra type 8100 to SlothChat's chat-activity broadcast action.
 */
package app.util2;

import app.util2.Logger;

import android.content.Intent;

import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.screenwall.model.ChatOrderDataList;
import com.fenvirel.screenwall.model.ChatOrderModel;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ChatOrderCache {
    /**
     * Holds only ChatOrderModel items, since every reader casts it to ArrayList<ChatOrderModel>;
     * clearOrders and the response runnables replace the instance instead of clearing it.
     */
    public static ArrayList cachedOrders = new ArrayList();
    /**
     * Zero means no successful fetch since start or since the last clearOrders; only
     * OrderSuccessRunnable sets it, so a failed request leaves it unchanged.
     */
    public static long lastUpdateTime = 0; // 上次更新时间

    public static void addOrder(ChatOrderModel chatOrderModel) {
        if (chatOrderModel != null) {
            if (cachedOrders == null) {
                cachedOrders = new ArrayList();
            }
            cachedOrders.add(chatOrderModel);
        }
    }

    public static void updateOrderStatus(long orderId) {
        if (cachedOrders != null && cachedOrders.size() > 0) {
            // Sets status 2 on every order with this id, not just the first.
            for (ChatOrderModel orderModel : (ArrayList<ChatOrderModel>) cachedOrders) {
                if (orderModel.getId() == orderId) {
                    orderModel.setStatus(2);
                }
            }
        }
    }

    public static void removeOrder(long orderId) {
        if (cachedOrders != null && cachedOrders.size() > 0) {
            for (ChatOrderModel orderModel : (ArrayList<ChatOrderModel>) cachedOrders) {
                if (orderModel.getId() == orderId) {
                    // Returning right after the removal stops the for-each from advancing over a
                    // modified list, which would throw ConcurrentModificationException; only the
                    // first match is removed.
                    cachedOrders.remove(orderModel);
                    return;
                }
            }
        }
    }

    public static void startOrder(long orderId) {
        if (cachedOrders != null && cachedOrders.size() > 0) {
            for (ChatOrderModel orderModel : (ArrayList<ChatOrderModel>) cachedOrders) {
                if (orderModel.getId() == orderId) {
                    orderModel.setStatus(2);
                    orderModel.setService_start(System.currentTimeMillis());
                   // The broadcast sits inside the loop, so one is sent per matching order.
                   SlothChat.getInstance().sendBroadCast(new Intent(SlothChat.getInstance().getImChatActivityBroAction()).putExtra("type", 8100));
                }
            }
        }
    }

    public static void clearOrders() {
        // Resetting the stamp makes the next queryChatOrders skip the cache and deliver the
        // network result to its listener.
        lastUpdateTime = 0;
        cachedOrders = new ArrayList<>();
        SlothChat.getInstance().sendBroadCast(new Intent(SlothChat.getInstance().getImChatActivityBroAction()).putExtra("type", 8100));
    }
    public static boolean queryChatOrders(final int chatOrderMode, final long currentUserId, final ChatOrderListener listener) {
        final boolean getFromNet;

        if (lastUpdateTime > 0) {
            final boolean queryData;
            if (cachedOrders == null || cachedOrders.size() <= 0) {
                // An empty cache is refetched after two minutes, a non-empty one after one; e.g.
                // 90 seconds after the last fetch, only a non-empty cache triggers a request.
                queryData = System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 2; // 两分钟
            } else {
                queryData = System.currentTimeMillis() - lastUpdateTime > 1000 * 60; // 一分钟
            }
            if (listener != null) {
                Logger.log("sloth,  getAnchorChatOrder 内存缓存数据:    model: " + cachedOrders);
                ArrayList data = new ArrayList();
                if (CommonUtils.isNotEmptyCollection(cachedOrders)) {
                    for (ChatOrderModel c : (ArrayList<ChatOrderModel>) cachedOrders) {
                        // Mode 1 matches the anchor id, 2 the user id, 3 either; each order is
                        // added at most once because only one mode test can hold.
                        if (chatOrderMode == 1 && c.getAnchor_uid() == currentUserId) {
                            data.add(c);
                        }
                        if (chatOrderMode == 2 && c.getUser_id() == currentUserId) {
                            data.add(c);
                        }
                        if (chatOrderMode == 3 && (c.getAnchor_uid() == currentUserId || c.getUser_id() == currentUserId)) {
                            data.add(c);
                        }
                    }
                }
                listener.onResult(true, data);
            }
            if (!queryData) {
                return true;
            } else {
                // The listener was already answered from the cache, so this refresh only updates
                // cachedOrders and does not call it again.
                getFromNet = false;
            }
        } else {
            // Nothing has been fetched yet, so the listener waits for the network result.
            getFromNet = true;
        }
        HashMap map = new HashMap<>();
        // Requests the first page of ten orders with status 1 for this mode.
        map.put("type", chatOrderMode);
        map.put("status", 1);
        map.put("page", 1);
        map.put("per_page", 10);
        ApiRequest apiRequest = new ApiRequest("api/account/get_chat_order2", map);
        apiRequest.setResponseClass(ChatOrderDataList.class);
        apiRequest.setCallback(new ChatOrderRequestCallback(listener, getFromNet, chatOrderMode,currentUserId)).execute();
        // Returns true on every path.
        return true;
    }

    public interface ChatOrderListener {
        void onResult(boolean result, ArrayList data);
    }



}
