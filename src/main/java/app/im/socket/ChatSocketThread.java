/*
 * Runs a dedicated looper thread that owns one shared WebSocket connection to the chat server,
 * plus two static handlers that drive it. connectHandler steps through reconnect states: 1 resets
 * the retry counters and asks for a login, 3 picks a fast or slow retry, 4 runs the slow cycle, 2
 * rebuilds the socket, and -3 resends queued chat messages after a send error. sendHandler drains
 * the static queues in ChatMsgQueues. Fixed JSON commands are encrypted with the chat AES key,
 * while queued bodies are sent already encrypted. Each send helper posts 2 when the socket is
 * down, or -3 when sending throws, so failures feed back into the same reconnect cycle. The
 * counters and flags are static and shared by both handlers.
 */
package app.im.socket;

import app.util2.Logger;
import app.common.DeviceCapabilityChecker;

import app.im.queue.FailedMsgQueue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.PushChannelBean;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.sendbodys.get.GetOfflineMsgSend;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.MsgSaveThread;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.Random;

import app.crypto.AesCipher;
import app.util2.UrlUtils;
import app.im.queue.ChatMsgQueues;
import app.im.queue.FeedbackQueue;

public class ChatSocketThread extends Thread {

    /**
     * Handles reconnect and connection-state codes. It is also passed with every connect call, and
     * other classes can post to it because it is static.
     */
    public static Handler connectHandler;
    /**
     * Handles outgoing-send codes. It runs on the same looper thread as connectHandler, so the two
     * never handle messages at the same time.
     */
    public static Handler sendHandler;
    /**
     * The one shared connection. resetSocket can replace it, so code should always read this field
     * rather than keep its own reference.
     */
    public static WebSocketConnection webSocket = new WebSocketConnection();

    private static Context appContext;
    /**
     * Counts connect calls since the last login success or reset. Once it reaches 20, a failure
     * notice switches from fast to slow retry.
     */
    private static int connectAttempts = 0;
    /**
     * Set true only by onLoginSuccess. A failure notice and resetState set it back to false.
     */
    public static boolean loggedIn = false;

    /**
     * Written by connectSocket and read by the failure notice (3). It decides whether a missing
     * network goes straight to slow retry with a toast.
     */
    private static boolean networkAvailable = true;
    /**
     * Adds 120000 for each slow-retry message handled. Its limit of 60,000,000 means the 502nd
     * slow-retry message switches back to fast reconnect.
     */
    private static int slowRetryElapsed = 0;
    /**
     * Counts send errors (-3) since the last reset. After 31 resends at 1 s intervals, the next
     * error forces a reconnect instead.
     */
    private static int sendErrorCount = 0;

    /**
     * Set once and never cleared in this class, not even by resetState. So onSlowRetryStart runs
     * only on the first switch to slow retry.
     */
    private static boolean deferredDone = false;

    @Override
    public void run() {
        // Must come before creating the handlers, so that both bind to this thread's looper rather
        // than the caller's.
        Looper.prepare();
        connectHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Logout: the logout command is sent while the socket is still open, and only
                    // then are the queues and socket torn down.
                    case 105:
                        sendLogOutMessage();
                        resetState();
                        break;
                    case 3:
                        // Messages older than six minutes are failed here before retrying, so they
                        // are not resent after a long outage.
                        expireOldMessages();
                        if (networkAvailable) {
                            // Example: after the 20th connect call fails, the attempt count is 20,
                            // so the next retry waits 120 s as message 4 instead of 10 s as
                            // message 2.
                            if (connectAttempts >= 20) {
                                Logger.log("sloth------有网络，连接不上chat服务器处理，根据重连次数处理，开启慢重接！");
                                sendDelayedMessage(4, 120000);
                                if (!deferredDone) {
                                    onSlowRetryStart();
                                    deferredDone = true;
                                }
                            } else {
                                Logger.log("sloth------有网络，连接不上chat服务器处理，根据重连次数处理，开启快重接！");
                                sendDelayedMessage(2, 10000);
                            }
                        } else {
                            Logger.log("sloth------无网络，不立即执行重连，开启慢重接！");
                            sendDelayedMessage(4, 120000);
                            Toast.makeText(appContext, "网络连接异常", Toast.LENGTH_LONG).show();
                        }
                        // Cleared after scheduling, whichever branch ran, so senders treat the
                        // session as logged out until a new connect notice arrives.
                        loggedIn = false;
                        break;
                    case -3:
                        Logger.log("sloth------发送过程中出现未知错误，执行重连！");
                        // The check runs before the increment, so the 32nd consecutive error is
                        // the first to reconnect. The counter resets so the resend cycle can start
                        // again.
                        if (sendErrorCount > 30) {
                            scheduleRetry(2);
                            sendErrorCount = 0;
                        } else {
                            sendErrorCount++;
                            Message sendMessage = Message.obtain();
                            sendMessage.what = 100;
                            // Any pending resend is dropped first, so repeated errors within a
                            // second leave only one pending resend.
                            sendHandler.removeMessages(100);
                            sendHandler.sendMessageDelayed(sendMessage, 1000);
                        }
                        break;
                    case 4:
                        // Example: after 500 slow cycles the counter is exactly 60,000,000, which
                        // is not greater than the limit. The 502nd message, at 60,120,000, takes
                        // the fast branch.
                        if (slowRetryElapsed > 60_000_000) {
                            Logger.log("sloth------快重连开始，进入快重连循环！");
                            scheduleRetry(2);
                            slowRetryElapsed = 0;
                        } else {
                            // The slow branch still reconnects after 10 s. The 120000 added below
                            // counts each cycle, not the real time between cycles.
                            sendDelayedMessage(2, 10000);
                            expireOldMessages();
                            Logger.log("sloth------进入慢重接循环！");
                            slowRetryElapsed += 120000;
                        }
                        break;
                    case 2:
                        Logger.log("sloth------执行重连！");
                        resetSocket();
                        break;
                    case 1:
                        Logger.log("sloth------连接成功！");
                        // Counters are reset before the login request (102) is queued. A failure
                        // during login then starts from a fast retry.
                        onLoginSuccess();
                        sendHandler.sendEmptyMessage(102);
                        break;
                }
            }
        };

        sendHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 100:
                        Logger.log("sloth-----send_text_msg isWSConnected: " + isWebSocketConnected());
                        if (isWebSocketConnected()) {
                            // Peek first and poll only after a successful send. A failed or
                            // unready message stays at the head, so queue order is kept for the
                            // next attempt.
                            while (!ChatMsgQueues.msgQueue.isEmpty()) {
                                SlothMsg sendSMsg = ChatMsgQueues.msgQueue.peek();
                                // A message whose encrypted body is null stops the drain and stays
                                // queued. Later messages wait behind it.
                                if (sendSMsg.gainBodyAesString() != null) {
                                    // The message is registered for server feedback before
                                    // sending. Null or empty ids are skipped, and an id already
                                    // pending is not overwritten on a resend.
                                    if (sendSMsg.getMsgUniqueId() != null && !sendSMsg.getMsgUniqueId().isEmpty() && !FeedbackQueue.pendingMsgs.containsKey(sendSMsg.getMsgUniqueId())) {
                                        FeedbackQueue.pendingMsgs.put(sendSMsg.getMsgUniqueId(), sendSMsg);
                                        Logger.log("sloth, 消息暂存至Table中，待反馈---->>uuid" + sendSMsg.getMsgUniqueId() + "---->>table大小：" + FeedbackQueue.pendingMsgs.size());
                                    }
                                    boolean ifSent = sendSlothMessage(sendSMsg) == 1;
                                    if (ifSent) {
                                        ChatMsgQueues.msgQueue.poll();
                                    } else {
                                        /**
                                         * 如果消息未发送成功，则从Table中移除该消息。
                                         */
                                        FeedbackQueue.pendingMsgs.remove(sendSMsg.getMsgUniqueId());
                                        // Stops the drain without polling. The failed send has
                                        // already posted -3 or 2, which handles the retry.
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else {
                            scheduleRetry(2);
                        }
                        break;
                    case 110:
                        if (isWebSocketConnected()) {
                            //推送通道未设置、推送通道设置时间超过一天、推送通道更换，强制重设
                            if (!CoreService.pendingFlag && SlothChat.getInstance().getPushChannelBean() != null) {
                                PushChannelBean spb = ImDbOpera.getInstance().getPushChannelSetting();
                                // The push channel is resent if nothing is stored, if the stored
                                // update is over 86,400,000 ms (one day) old, or if the current
                                // device token differs from the stored one.
                                boolean ifSend = ((spb == null) || (System.currentTimeMillis() - spb.getUpdate_time() > 24 * 60 * 60 * 1000) || (!spb.getDevice_token().equals(SlothChat.getInstance().getPushChannelBean().getDevice_token())));
                                if (ifSend) {
                                    /**
                                     * 发送设备推送通道号
                                     */
                                    SlothGet slothGet = new SlothGet();
                                    slothGet.setBody(SlothChat.getInstance().getPushChannelBean());
                                    sendGetMessage(slothGet);
                                }
                            }
                        } else {
                            scheduleRetry(2);
                        }
                        break;
                    case 101:
                        if (isWebSocketConnected()) {
                            while (!ChatMsgQueues.getQueue.isEmpty()) {
                                SlothGet slothGet = ChatMsgQueues.getQueue.peek();
                                // A query with a null or empty encrypted body can never be sent.
                                // It is dropped, and its callback gets -1 so the caller is not
                                // left waiting.
                                if (slothGet.getBodyAesString() == null || slothGet.getBodyAesString().isEmpty()) {
                                    ChatMsgQueues.getQueue.poll();
                                    if (slothGet.getiGetCallBack() != null) {
                                        try {
                                            slothGet.getiGetCallBack().onSyncGetMsgSendFailed(-1);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                            Logger.log("sloth, 跨进程回调Get消息发送失败，Failed!");
                                        }
                                    }
                                } else {
                                    // Like the chat queue, a query is removed only after it is
                                    // sent, and the first failure leaves the rest queued.
                                    boolean ifSent = sendGetMessage(slothGet) == 1;
                                    if (ifSent) {
                                        ChatMsgQueues.getQueue.poll();
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With no network at all, every queued query is failed with -2 and a
                            // toast instead of waiting. If the network is up but the socket is
                            // down, only a reconnect is scheduled.
                            if (!UrlUtils.isNetworkConnected(SlothChat.getInstance().getAppContext())) {
                                while (!ChatMsgQueues.getQueue.isEmpty()) {
                                    SlothGet slothGet = ChatMsgQueues.getQueue.peek();
                                    ChatMsgQueues.getQueue.poll();
                                    if (slothGet.getiGetCallBack() != null) {
                                        try {
                                            Toast.makeText(SlothChat.getInstance().getAppContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                                            slothGet.getiGetCallBack().onSyncGetMsgSendFailed(-2);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                            Logger.log("sloth, 网络异常，跨进程回调Get消息发送失败!");
                                        }
                                    }
                                }
                            } else {
                                scheduleRetry(2);
                            }
                        }
                        break;
                    case 102:
                        Logger.logFormat("sloth, 准备发送登陆请求，是否连接成功： %s， 当前是否需要发送登陆请求： %s", isWebSocketConnected(), !CoreService.loginSucceeded);
                        try {
                            if (isWebSocketConnected()) {
                                // Sends the login body only when CoreService has not yet recorded
                                // a login. Otherwise CoreService is told again after 2 s, and only
                                // if its handler exists.
                                if (!CoreService.loginSucceeded) {
                                    SlothGet slothGet = new SlothGet();
                                    slothGet.setBody(SlothChat.getInstance().getLoginData());
                                    sendGetMessage(slothGet);
                                } else {
                                    //已登陆，2s后通知CoreService
                                    if (CoreService.serviceHandler != null) {
                                        CoreService.serviceHandler.sendEmptyMessageDelayed(102, 2 * 1000);
                                    }
                                }
                            } else {
                                scheduleRetry(2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 103:
                        Logger.logFormat("sloth, 后台单独登陆成功，准备发送请求离线消息，是否连接成功： %s", loggedIn);
                        if (isWebSocketConnected()) {
                            SlothGet slothGet = new SlothGet();
                            slothGet.setBody(new GetOfflineMsgSend(SlothChat.getInstance().getUserId()));
                            // The offline-message query is registered by its key for feedback
                            // before it is queued. Then 101 drains the query queue, which sends
                            // it.
                            FeedbackQueue.pendingGets.put(slothGet.getKey(), slothGet);
                            ChatMsgQueues.getQueue.offer(slothGet);
                            sendHandler.sendEmptyMessage(101);
                        } else {
                            scheduleRetry(2);
                        }
                        break;
                    case 106:
                        sendPongMessage();
                        break;
                    case 107:
                        if (isWebSocketConnected()) {
                            // Each id is polled after its send attempt whatever the result,
                            // because sendIdMessage returns no status. The drain always empties
                            // the queue.
                            while (!ChatMsgQueues.idQueue.isEmpty()) {
                                String msgId = ChatMsgQueues.idQueue.peek();
                                sendIdMessage(msgId);
                                ChatMsgQueues.idQueue.poll();
                            }
                        }
                        break;
                    case 108:
                        if (isWebSocketConnected()) {
                            sendOfflineAckMessage();
                        }
                        break;
                    case 109:
                        Logger.log("sloth-----send chatRoom Msg isWSConnected: " + isWebSocketConnected());
                        if (isWebSocketConnected()) {
                            while (!ChatMsgQueues.chatRoomQueue.isEmpty()) {
                                String chatRoomMsg = ChatMsgQueues.chatRoomQueue.peek();
                                boolean ifSent = sendJsonMessage(chatRoomMsg) == 1;
                                if (ifSent) {
                                    ChatMsgQueues.chatRoomQueue.poll();
                                } else {
                                    // Same head-of-queue rule as the chat queue: a failed send
                                    // leaves this message and all later ones queued.
                                    break;
                                }
                            }
                        } else {
                            scheduleRetry(2);
                        }
                        break;
                }
            }
        };

        // Runs after both handlers exist, because connectSocket and scheduleRetry post to
        // connectHandler. Looper.loop then blocks this thread for its lifetime.
        connectSocket(appContext);
        Looper.loop();
    }

    public ChatSocketThread(Context appContext) {
        // Stores into the static field, so every instance shares the most recently given context.
        this.appContext = appContext;
    }

    public static boolean isWebSocketConnected() {
        if (webSocket != null)
            return webSocket.isConnected();
        else
            return false;
    }

    /**
     * Synchronized so that two threads cannot both tear down and replace the shared connection.
     * The old connection is disconnected if open, then dropped for a new object.
     */
    public static synchronized void resetSocket() {
        if (webSocket != null) {
            if (webSocket.isConnected()) {
                try {
                    webSocket.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            webSocket = null;
        }
        webSocket = new WebSocketConnection();
        // Checks the freshly created object. If it reports connected, the pending reconnect (2) is
        // cancelled; otherwise a new connection is started.
        if (isWebSocketConnected()) {
            connectHandler.removeMessages(2);
        } else {
            connectSocket(appContext);
        }
    }

    private void sendIdMessage(String msgId) {
        if (webSocket.isConnected()) {
            try {
                // msgId is inserted unquoted, as a raw JSON value. The result is encrypted before
                // sending.
                String json = "{\"_id\":" + msgId + "}";
                webSocket.sendTextMessage(AesCipher.encrypt(json, ChatConfig.CHAT_AES_KEY));
            } catch (Exception e) {
                e.printStackTrace();
                scheduleRetry(-3);
            }
        } else {
            scheduleRetry(2);
        }
    }

    private void onSlowRetryStart() {
    }

    /**
     * Returns 1 when the text was handed to the socket, and -1 otherwise. In the -1 case it has
     * already posted -3 (send threw) or 2 (not connected).
     */
    private int sendGetMessage(SlothGet slothGet) {
        if (webSocket.isConnected()) {
            try {
                Logger.log("sloth-----sendTextMessage slothMsg.gainBodyAesString(): " + slothGet.getBodyJsonString());
                webSocket.sendTextMessage(slothGet.getBodyAesString());
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                scheduleRetry(-3);
            }
        } else {
            scheduleRetry(2);
        }
        return -1;
    }

    /**
     * Unlike scheduleRetry, this does not remove earlier messages of the same code, so several can
     * be pending at once.
     */
    private void sendDelayedMessage(int which, int delayTime) {
        Message message = Message.obtain();
        message.what = which;
        connectHandler.sendMessageDelayed(message, delayTime);
    }

    /**
     * Removing pending messages of the same code first makes repeated calls coalesce into one.
     * Example: nextInt returning 37 posts the message after 3700 ms. The delay ranges from 0 to
     * 4900 ms.
     */
    private static void scheduleRetry(int what) {
        /**
         * 5s内的随机延迟
         */
        int randomMultiplier = new Random().nextInt(50);
        connectHandler.removeMessages(what);
        connectHandler.sendEmptyMessageDelayed(what, randomMultiplier * 100);
    }

    /**
     * Encrypts the given JSON itself, unlike sendSlothMessage and sendGetMessage, which send
     * bodies already encrypted. Returns 1 on success and -1 on failure.
     */
    private int sendJsonMessage(String jsonMessage) {
        if (webSocket.isConnected()) {
            try {
                Logger.log("sloth-----sendJsonMessage slothMsg.gainBodyJsonString(): " + jsonMessage);
                webSocket.sendTextMessage(AesCipher.encrypt(jsonMessage, ChatConfig.CHAT_AES_KEY));
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                scheduleRetry(-3);
            }
        } else {
            scheduleRetry(2);
        }
        return -1;
    }

    /**
     * There is no retry on failure here, because the logout path resets all state right after this
     * call.
     */
    private void sendLogOutMessage() {
        if (webSocket.isConnected()) {
            try {
                String jsonMessage = "{\"type\":9125}";
                Logger.logFormat("sloth,  sendLogOutMessage------->>:  %s", jsonMessage);
                webSocket.sendTextMessage(AesCipher.encrypt(jsonMessage, ChatConfig.CHAT_AES_KEY));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendOfflineAckMessage() {
        if (webSocket.isConnected()) {
            try {
                String jsonMessage = "{\"type\":9085}";
                Logger.logFormat("sloth,  sendOfflineAckMessage------->>: %s", jsonMessage);
                webSocket.sendTextMessage(AesCipher.encrypt(jsonMessage, ChatConfig.CHAT_AES_KEY));
            } catch (Exception e) {
                e.printStackTrace();
                scheduleRetry(-3);
            }
        } else {
            scheduleRetry(2);
        }
    }

    private void sendPongMessage() {
        if (webSocket.isConnected()) {
            try {
                String jsonMessage = "{\"type\":\"pong\"}";
                Logger.logFormat("sloth,  sendTextMessage------->>:  %s", jsonMessage);
                webSocket.sendTextMessage(AesCipher.encrypt(jsonMessage, ChatConfig.CHAT_AES_KEY));
            } catch (Exception e) {
                e.printStackTrace();
                scheduleRetry(-3);
            }
        } else {
            scheduleRetry(2);
        }
    }

    /**
     * Logs the plain JSON body but sends the encrypted body. It uses the same 1 / -1 result and
     * retry posting as sendGetMessage.
     */
    private int sendSlothMessage(SlothMsg slothMsg) {
        if (webSocket.isConnected()) {
            try {
                Logger.log("sloth-----sendTextMessage slothMsg.gainBodyJsonString(): " + slothMsg.gainBodyJsonString());
                webSocket.sendTextMessage(slothMsg.gainBodyAesString());
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                scheduleRetry(-3);
            }
        } else {
            scheduleRetry(2);
        }
        return -1;
    }

    private void disconnectSocket() {
        if (webSocket != null) {
            if (webSocket.isConnected()) {
                webSocket.disconnect();
            }
        }
    }

    private static void connectSocket(Context context) {
        // A null context skips the network check and goes straight to connecting. With no network,
        // 3 is posted and the failure notice picks slow retry.
        if (context != null && !DeviceCapabilityChecker.isNetworkAvailable(context)) {
            Logger.log("sloth, your network is down!");
            scheduleRetry(3);
            networkAvailable = false;
            return;
        }
        networkAvailable = true;
        if (webSocket == null) {
            webSocket = new WebSocketConnection();
        }
        // Any existing open connection is disconnected and given 1 s before reconnecting.
        if (!webSocket.isConnected() || !isWebSocketConnected()) {
            try {
                if (webSocket.isConnected()) {
                    webSocket.disconnect();
                    sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Counted before connect, so attempts that throw still count toward the 20-attempt
                // limit for slow retry.
                connectAttempts++;
                webSocket.connect(ChatConfig.getChatDomain(), new SlothSocketHandler(connectHandler));
            } catch (WebSocketException e) {
                Logger.log("-------sloth-------->>mWebSocket.connect连接异常！");
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks only the head, so the scan stops at the first message under six minutes (360000 ms)
     * old. Each expired message gets status -1 and goes to both the failed-feedback queue and the
     * save queue, and each queue's consumer is notified.
     */
    public void expireOldMessages() {
        long currentTime = System.currentTimeMillis();
        while ((ChatMsgQueues.msgQueue.peek() != null) && (currentTime - ChatMsgQueues.msgQueue.peek().getMsgTime() > 360000)) {
            try {
                SlothMsg msg = ChatMsgQueues.msgQueue.peek();
                msg.setMsgStatus(-1);
                FailedMsgQueue.feedbackMsgs.offer(msg);
                Message failedMessage = Message.obtain();
                failedMessage.what = 3;
                if (CoreService.serviceHandler != null) {
                    CoreService.serviceHandler.sendMessage(failedMessage);
                }
                FeedbackQueue.dbQueue.offer(msg);
                Message dbMsg = Message.obtain();
                dbMsg.what = 1;
                MsgSaveThread.sendDbHandler.sendMessage(dbMsg);
            } catch (Exception e) {
                Logger.log("剔除超时消息失败！");
            }
            // The poll sits outside the try, so a message that throws is still removed and the
            // loop cannot stall on it.
            ChatMsgQueues.msgQueue.poll();
        }
    }

    /**
     * Zeroes the retry counters, cancels pending reconnect messages, the connect notice (1, which
     * asks for a login) and send codes 100-102, disconnects, and empties all queues, so unsent
     * messages are discarded. Send codes 103 and 106-110 stay queued.
     */
    public synchronized void resetState() {
        //重置各重连标记
        networkAvailable = true;
        loggedIn = false;
        connectAttempts = 0;
        slowRetryElapsed = 0;
        sendErrorCount = 0;
        //清空事件队列，关闭所有跟chat消息通道相关的功能
        connectHandler.removeMessages(1);
        connectHandler.removeMessages(3);
        connectHandler.removeMessages(-3);
        connectHandler.removeMessages(2);
        connectHandler.removeMessages(4);
        sendHandler.removeMessages(100);
        sendHandler.removeMessages(101);
        sendHandler.removeMessages(102);
        disconnectSocket();
        FeedbackQueue.clear();
        ChatMsgQueues.clear();
    }

    public void onLoginSuccess() {
        //连接成功后，重置各重连标记
        networkAvailable = true;
        // Only the reconnect codes are cancelled here. The send codes and queues are kept, so
        // messages queued during the outage are still sent.
        loggedIn = true;
        connectAttempts = 0;
        slowRetryElapsed = 0;
        sendErrorCount = 0;
        //清空所有跟重连逻辑相关的事件队列
        connectHandler.removeMessages(3);
        connectHandler.removeMessages(-3);
        connectHandler.removeMessages(2);
        connectHandler.removeMessages(4);
    }
}
