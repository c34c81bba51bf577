/*
 * Runs the chat engine as an Android service. The AIDL binder lets a client queue outgoing
 * messages, register remote callbacks and push settings such as the open conversation, language,
 * ring mask and push channel. Outgoing work passes between threads in the same way each time: an
 * item is put on a static queue (ChatMsgQueues, FeedbackQueue) and then a numbered message is sent
 * to ChatSocketThread.sendHandler or MsgSaveThread.sendDbHandler. The binder send methods
 * dereference those handlers without a null check, so they depend on startWorkerThreads having
 * run. Incoming work goes the other way: code elsewhere fills FailedMsgQueue and posts a code to
 * the static MessageHandler. That handler delivers the items to the client callbacks while `bound`
 * is true; otherwise it shows notifications or discards the items. A broadcast receiver fires on
 * network changes and on each time tick, and it restarts the service or the socket when the
 * connection looks stale or down.
 */
package com.fenvirel.im.service;

import app.util2.Logger;

import chatcore.ChatDbHelper;
import app.im.queue.ChatMsgQueues;
import chatcore.ChatServiceInitializer;
import app.im.queue.FailedMsgQueue;
import app.im.queue.FeedbackQueue;

import app.im.socket.ChatSocketThread;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import app.crypto.NotificationHelper;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.IChatCallBack;
import com.fenvirel.im.chat.IChatInterface;
import com.fenvirel.im.chat.IMsgCallBack;
import com.fenvirel.im.chat.IWsConnectCallBack;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.LoginCallBack;
import com.fenvirel.im.chat.LoginData;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.NotificationContent;
import com.fenvirel.im.chat.PushChannelBean;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.SlothGetAsyncNotifiBroRecv;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.chat.SlothMsgNotifiReceiver;
import com.fenvirel.im.chat.TroopBaseUserCache;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.chat.chatbodys.MsgVoiceCall;
import com.fenvirel.im.chat.customsgs.CustomMessageManager;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.util2.CommonUtils;
import app.util2.LocaleHelper;
import app.util2.ScreenInfo;

public class CoreService extends Service {

    /**
     * Version id that goes with the latest login result. Handler case 0 passes it to
     * onLoginSucceed, or to checkServerVersion when no client can receive it. It starts at -1.
     */
    public static volatile int loginVersionId = -1;
    /**
     * Id of the conversation the client reports as open, set through syncConvId. Handler cases 1
     * and 2 skip the notification for messages in this conversation.
     */
    public static volatile long currentConvId;
    /**
     * Written together with currentConvId under the class lock by setCurrentIds.
     */
    public static volatile long currentSubId;
    /**
     * Cleared by the connectivity receiver when pongs go stale. Handler case 0 reads it to choose
     * between onLoginSucceed and onLoginFailed.
     */
    public static volatile boolean loginSucceeded;
    public static volatile boolean pendingFlag;
    /**
     * Topic uuid reported through syncTopicUuid. It starts as an empty string, not null.
     */
    public static volatile String topicUuid = "";
    /**
     * The live service, set first thing in onCreate and set to null in onDestroy. Static code uses
     * it as its Context, and most readers check it for null first.
     */
    public static CoreService instance;
    /**
     * Remote callback that receives new chat, room, feedback and async-GET items. Each handler
     * case checks it for null per item and does not drop the whole queue.
     */
    public static IChatCallBack chatCallBack;
    /**
     * Created at the end of onCreate. Until then it is null, which is why the connectivity
     * receiver checks it before posting code 101.
     */
    public static MessageHandler serviceHandler;
    // 会话有效标识位
    public static volatile boolean sessionValid = true;
    /**
     * Phone state mapped by the PhoneStateListener: 0 idle, 1 ringing, 2 off hook. Handler case 1
     * opens the call screen only when it is 0 and otherwise replies busy. The listener is
     * registered only below Android S, so on S and later the value stays 0.
     */
    public static volatile int callState;
    /**
     * Time in milliseconds used to judge whether the socket is alive. The connectivity receiver
     * treats 4 minutes or more without a pong as a dead connection. The value is initialized when
     * the class loads.
     */
    public static volatile long lastPongTime = System.currentTimeMillis();
    /**
     * Remote callback for login results, stored by setLoginCallBack and used by handler case 0.
     */
    public static LoginCallBack loginCallBack;
    /**
     * Remote callback for socket state. Handler codes 100, 101, 102 and -1 each call one of its
     * methods.
     */
    public static IWsConnectCallBack wsConnectCallBack;
    /**
     * True while a client is bound. onBind and most binder methods set it, and onUnbind clears it.
     * Handler cases use it to decide between delivering to the client and falling back to
     * notifications or discarding.
     */
    public static volatile boolean bound;
    /**
     * Static guard so that startWorkerThreads creates the socket and DB threads only once per
     * process, whether onCreate or setLoginCallBack calls it first.
     */
    private static volatile boolean threadsStarted;
    /**
     * Single static slot for the wake lock. acquireWakeLock overwrites it and releaseWakeLock
     * releases it and sets it to null.
     */
    private static PowerManager.WakeLock wakeLock;
    private SlothMsgNotifiReceiver msgNotifiReceiver;
    private PhoneStateListener phoneStateListener;
    private SlothGetAsyncNotifiBroRecv asyncGetReceiver;
    /**
     * Keep-alive check that runs on network changes, on each ACTION_TIME_TICK (once a minute) and
     * on the wake action. It holds a partial wake lock while it restarts the service if needed,
     * forces a relogin when pongs are stale, and resets a disconnected socket.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(StartCoreServiceReceiver.WAKE_ACTION)) {
                // Holds the CPU awake while the checks below run. The matching release happens
                // after both try blocks, and each of them catches Exception so the release is
                // reached.
                acquireWakeLock();
                try {
                    // The pong age is logged in whole seconds. For example, a difference of 250000
                    // ms is cast to int and divided by 1000, giving 250.
                    Logger.logFormat("sloth, 接收到%s广播，当前CoreService是否在运行: %s,  当前WS连接是否建立成功： %S, Last Pong Time: %d秒",
                            action.equals(Intent.ACTION_TIME_TICK) ? "time_tick"
                            : action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ? "network_change"
                            : "alarm_wake_ws", ScreenInfo.isServiceRunning(CoreService.class, CoreService.this),
                            ChatSocketThread.isWebSocketConnected(), (int) (System.currentTimeMillis() - lastPongTime) / 1000);
                    // Starts the service again if the system reports it is not running, so the
                    // socket and DB threads can come back.
                    if (!ScreenInfo.isServiceRunning(CoreService.class, CoreService.this)) {
                        try {
                            context.startService(new Intent(context, CoreService.class));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // The socket reports connected, but no pong has arrived for at least 4*60*1000
                    // = 240000 ms. For example, a last pong 250 s ago passes this check and the
                    // connection is treated as dead.
                    if (ChatSocketThread.isWebSocketConnected()
                            && (System.currentTimeMillis() - lastPongTime) >= 4 * 60 * 1000) {
                        try {
                            if (isSessionValid() && ChatSocketThread.connectHandler != null) {
                                // Waits a random 0 to 999 ms before posting code 3 to the socket
                                // connect handler.
                                Random rand = new Random();
                                int randMilSecsTime = rand.nextInt(1000);
                                ChatSocketThread.connectHandler.sendEmptyMessageDelayed(3,
                                        randMilSecsTime);
                            }
                            // Marks the login as lost, then has serviceHandler send code 101 so
                            // the client gets onConnectDown.
                            CoreService.loginSucceeded = false;
                            if (serviceHandler != null) {
                                serviceHandler.sendEmptyMessage(101);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 网络可用但WS未连接时重新连接
                try {
                    ConnectivityManager cm = (ConnectivityManager) CoreService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isAvailable();
                    if (isConnected) {
                        if (ChatSocketThread.connectHandler != null) {
                            if (!ChatSocketThread.isWebSocketConnected() && SlothChat.getInstance().getUserId() > 0) {
                                ChatSocketThread.resetSocket();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                releaseWakeLock();

            }
        }
    };
    /**
     * AIDL entry points for the client process. Calls arrive on binder threads, so each method
     * only updates static state or queues work and posts a code to the handler threads. It does
     * not do the socket or DB work itself.
     */
    public IChatInterface.Stub binder = new IChatInterface.Stub() {

        @Override
        public void setChatCallBack(IChatCallBack callback) throws RemoteException {
            // Any incoming call shows that a client is connected, so bound is set even if onBind's
            // flag was lost.
            markBound();
            if (callback != null) {
                chatCallBack = callback;
                logEvent("iChatCallBack set succ");
            } else {
                logEvent("iChatCallBack is null, set failed");
            }

        }

        @Override
        public void sendChatMsg(SlothMsg msg) throws RemoteException {
            markBound();
            if (msg != null) {
                // Marks the message as outgoing before it is queued.
                msg.setIsSend(1);
                Logger.log("sloth----" + msg.getTopicType() + "---uuid: " + msg.getTopicUuid());
                // CHAT messages go to the socket queue (code 100) and also to FeedbackQueue for
                // saving by MsgSaveThread (code 1). Call signals are only sent and are not stored.
                // Each item is queued before its code is posted, so the handler finds it.
                if (msg.getMsgBigType() == MessageType.CHAT) {
                    ChatMsgQueues.chatMsgs.offer(msg);
                    Message message = Message.obtain();
                    message.what = 100;
                    ChatSocketThread.sendHandler.sendMessage(message);
                    FeedbackQueue.feedbacks.offer(msg);
                    Message dbMsg = Message.obtain();
                    dbMsg.what = 1;
                    MsgSaveThread.sendDbHandler.sendMessage(dbMsg);
                } else if (msg.getMsgBigType() == MessageType.CHAT_CALL_SIGNAL) {
                    ChatMsgQueues.chatMsgs.offer(msg);
                    ChatSocketThread.sendHandler.sendEmptyMessage(100);
                }

            }
        }

        @Override
        public void sendCustomMessage(String data) throws RemoteException {
            // Passes the raw string to CustomMessageManager. The bound flag is not set here.
            CustomMessageManager.handleCustomMessage(data);
        }

        @Override
        public void sendJsonMsg(String data) {
            Logger.log("sloth----sendJsonMsg---uuid: " + data);
            // JSON payloads use their own queue, and the send thread drains that queue on code
            // 109. Code 100 is for SlothMsg objects.
            ChatMsgQueues.jsonMsgs.offer(data);
            Message message = Message.obtain();
            message.what = 109;
            ChatSocketThread.sendHandler.sendMessage(message);
        }

        @Override
        public void sendSyncMsg(SlothMsg msg, IMsgCallBack callBack) {
            markBound();
            if (msg != null && msg.gainBody() != null) {
                if (callBack != null) {
                    msg.allotiMsgCallBack(callBack);
                }
                ChatMsgQueues.chatMsgs.offer(msg);
                Message message = Message.obtain();
                message.what = 100;
                ChatSocketThread.sendHandler.sendMessage(message);
                if (msg.gainBody().gainSendToDb()) {
                    FeedbackQueue.feedbacks.offer(msg);
                    Message dbMsg = Message.obtain();
                    dbMsg.what = 1;
                    MsgSaveThread.sendDbHandler.sendMessage(dbMsg);
                }

            }

        }

        @Override
        public void setLoginCallBack(LoginData data, LoginCallBack callBack) throws RemoteException {
            markBound();

            if (callBack != null && data != null) {
                // 初始化LoginData
                SlothChat.getInstance().setLoginData(data);
                // 设置数据库名字
                GreenDaoManager.setDbName(data.getClient_user_id());
                loginCallBack = callBack;
                ChatDbHelper.open();
                // Uses the static instance. The guard inside startWorkerThreads makes this a no-op
                // if onCreate already started the threads.
                instance.startWorkerThreads();
                // sendHandler can still be null just after the threads are started. In that case
                // code 102 is not sent.
                if (ChatSocketThread.sendHandler != null) {
                    ChatSocketThread.sendHandler.sendEmptyMessage(102);
                }
                Logger.log("sloth, 登陆回调设置成功!");
            } else {
                Logger.log("sloth, 登陆回调设置失败!");
            }

        }

        @Override
        public void setWSConnectionCallBack(IWsConnectCallBack callBack) throws RemoteException {
            markBound();
            if (callBack != null) {
                wsConnectCallBack = callBack;
                Logger.log("sloth, " + "wsConnectionCallBack set succ！");
            } else {
                Logger.log("sloth, " + "wsConnectionCallBack set Failed！");
            }

        }

        @Override
        public void syncConvId(long convId, long subId) throws RemoteException {
            CoreService.setCurrentIds(convId, subId);
        }

        @Override
        public void syncServiceItem(int syncType, String syncValue) throws RemoteException {
            if (syncType == 0) {
                ChatDbHelper.close();
            } else if (syncType == 1) {
                if (syncValue != null) {
                    try {
                        int maskVal = Integer.valueOf(syncValue);
                        if (maskVal == 1) {
                            SlothChat.getInstance().setIsRingMask(1);
                        } else if (maskVal == 0) {
                            SlothChat.getInstance().setIsRingMask(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (syncType == 2) {
                if(syncValue != null) {
                    try {
                        long convId = Long.parseLong(syncValue);
                        ManagerConversation.getInstance().clearCacheConversation(convId);
                        // getConversation runs after the cache is cleared, so the mask logged here
                        // comes from a fresh lookup.
                        Logger.log("sloth, " + "更新消息提醒后： " + syncValue + "---" + ManagerConversation.getInstance().getConversation(convId).getIsMask());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void syncTopicUuid(String uuid) throws RemoteException {
            CoreService.setTopicUuid(uuid);
        }

        @Override
        public void triggerReconnect() throws RemoteException {
            try {
                if (ChatSocketThread.connectHandler != null) {
                    ChatSocketThread.connectHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void cancelSlothMsg(String uniqueId) throws RemoteException {
            if (CommonUtils.isNotEmptyText(uniqueId)) {
                Iterator<SlothMsg> it = ChatMsgQueues.chatMsgs.iterator();
                SlothMsg tmpMsg = null;
                while (it.hasNext()) {
                    SlothMsg slothMsg = it.next();
                    if (uniqueId.equals(slothMsg.getMsgUniqueId())) {
                        tmpMsg = slothMsg;
                        break;
                    }
                }
                if (tmpMsg != null) {
                    ChatMsgQueues.chatMsgs.remove(tmpMsg);
                }
            }
        }

        @Override
        public void setLanguage(int languageType) throws RemoteException {
            // 存储带变量
            AppConfig.languageType = languageType;

            // update the lang
            Resources r = VideoHomeApplication.getInstance().getResources();
            Configuration configuration = r.getConfiguration();
            DisplayMetrics dm = r.getDisplayMetrics();
            if (languageType == 2) {
                configuration.locale = Locale.TRADITIONAL_CHINESE;
            } else if (languageType == 3) {
                configuration.locale = Locale.ENGLISH;
            } else {
                configuration.locale = Locale.CHINESE;
            }
            r.updateConfiguration(configuration, dm);

        }

        @Override
        public void setPushChannelBean(PushChannelBean pushChannelBean) throws RemoteException {
            markBound();
            if (pushChannelBean != null) {
                SlothChat.getInstance().setPushChannelBean(pushChannelBean);
                if (ChatSocketThread.sendHandler != null) {
                    ChatSocketThread.sendHandler.sendEmptyMessage(110);
                    Logger.log("sloth, 推送传输通道设置成功!");
                }
            } else {
                Logger.log("sloth, 推送传输通道设置失败!");
            }
        }

    };
    /**
     * Reacts to the app's session broadcasts. A session-changed intent whose "status" extra is
     * false, or missing since the default is false, clears the user and chat data, invalidates the
     * session and posts code 105 to the connect handler. A user-info change reloads the session.
     */
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action == "broadcast_action_session_changed_ivideo") {
                    try {
                        boolean sessionStatus = intent.getBooleanExtra("status", false);
                        Logger.log("sloth, " + "接受到广播的登陆状态： " + sessionStatus);
                        if (!sessionStatus) {
                            // The user is cleared before the chat caches and session flag. The
                            // connect handler is told last, after the data is gone.
                            SessionManager.getInstance().clearCurrentUser();
                            clearChatData();
                            setSessionValid(false);
                            if (ChatSocketThread.connectHandler != null) {
                                ChatSocketThread.connectHandler.sendEmptyMessage(105);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action == "broadcast_action_user_info_changed_ivideo") {
                    try {
                        SessionManager.getInstance().restoreSession();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Creates a new partial wake lock on every call and stores it in the static field. It does
     * nothing while instance is null, for example before onCreate or after onDestroy.
     */
    public static void acquireWakeLock() {
        try {
            if (CoreService.instance != null) {
                PowerManager pm = (PowerManager) CoreService.instance.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CoreService:");
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the chat cache, database info and the base user cache under the class lock, so
     * concurrent logouts run one at a time.
     */
    public static synchronized void clearChatData() {
        SlothChat.getInstance().clearChatCache();
        GreenDaoManager.clearDbInfro();
        TroopBaseUserCache.clearBaseUserCache();
    }

    private static int getDbVersionCode() {
        return ImDbOpera.getInstance().getVersionCode();
    }

    /**
     * Posts code 103 to the send thread only when the local DB version is known (not -1) and is at
     * least the server's. For example, local 5 and server 4 sends it, while local 3 and server 4,
     * or local -1, do not.
     */
    public static void checkServerVersion(int serverVersionCode) {
        int localVersionCode = getDbVersionCode();
        Logger.logFormat("sloth, 后台进程单独登陆成功后，本地版本号为： %s --服务端版本号： %s", localVersionCode, serverVersionCode);
        if (localVersionCode != -1 && localVersionCode >= serverVersionCode) {
            ChatSocketThread.sendHandler.sendEmptyMessage(103);
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before the service attaches to it, so the
        // service's resources follow that helper's locale.
        super.attachBaseContext(LocaleHelper.wrapContext(base, true));
    }

    /**
     * Starts the socket thread, then the DB thread, each in its own try block. The flag is written
     * after each attempt, so its final value reflects the DB thread start. Because the flag is
     * static, repeat calls do nothing once it is true.
     */
    public void startWorkerThreads() {
        if (!CoreService.threadsStarted) {
            Logger.log("sloth, 开启WS线程和DB线程！");
            try {
                ChatSocketThread webSockerThread = new ChatSocketThread(this);
                webSockerThread.start();
                threadsStarted = true;
            } catch (Exception e) {
                threadsStarted = false;
                e.printStackTrace();
                Logger.log("sloth, WS开启线程异常！");
            }

            try {
                MsgSaveThread dbThread = new MsgSaveThread(this);
                dbThread.start();
                threadsStarted = true;
            } catch (Exception e) {
                threadsStarted = false;
                e.printStackTrace();
                Logger.log("sloth, DB开启线程异常！");
            }

        }
    }

    // 检测会话是否有效
    public static synchronized boolean isSessionValid() {
        return sessionValid;
    }

    /**
     * The process id is added to the log line so entries from the service process and the UI
     * process can be told apart.
     */
    private void logEvent(String message) {
        int pid = android.os.Process.myPid();
        Logger.log("sloth, " + "###################------ " + message + "----------Process ID: " + pid);
    }

    /**
     * Registers the four receivers that unregisterReceivers removes. The session receiver is
     * registered as not exported. The async-GET and message-notify receivers use actions supplied
     * by SlothChat and are exported with ordered-broadcast priorities. The network and time-tick
     * filter feeds the keep-alive check.
     */
    private void registerReceivers() {
        IntentFilter sessionFilter = null;
        // 会话改变广播
        sessionFilter = new IntentFilter("broadcast_action_session_changed_ivideo");
        // 用户自身信息改变
        sessionFilter.addAction("broadcast_action_user_info_changed_ivideo");

        registerReceiver(sessionReceiver, sessionFilter, Context.RECEIVER_NOT_EXPORTED);

        // 注册异步自定义GET消息广播回调
        asyncGetReceiver = new SlothGetAsyncNotifiBroRecv();
        IntentFilter asyncGetFilter = new IntentFilter(SlothChat.getInstance().getAsyncSlothGetNotifinBroAction());
        // Ordered broadcasts reach higher priorities first, so this receiver (999) runs after the
        // message-notify receiver (1000).
        asyncGetFilter.setPriority(999);
        registerReceiver(asyncGetReceiver, asyncGetFilter, Context.RECEIVER_EXPORTED);

        // NOTES: 注册SlothMsg.NewSlothMsg标记广播回调
        msgNotifiReceiver = new SlothMsgNotifiReceiver();
        IntentFilter msgNotifiFilter = new IntentFilter(SlothChat.getInstance().getSlothMsgNotifiBroAction());
        msgNotifiFilter.setPriority(1000);
        registerReceiver(msgNotifiReceiver, msgNotifiFilter, Context.RECEIVER_EXPORTED);
        // 注册网络变化和程序唤醒广播
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        systemFilter.addAction(Intent.ACTION_TIME_TICK);

        registerReceiver(connectivityReceiver, systemFilter, Context.RECEIVER_EXPORTED);

    }

    /**
     * Releases the lock and clears the slot, so a second call does nothing.
     */
    public static void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void markBound() {
        CoreService.bound = true;
    }

    /**
     * The setters below, like isSessionValid, lock on the class so readers see paired updates
     * together, such as the conversation id and sub id.
     */
    public static synchronized void setSessionValid(boolean valid) {
        sessionValid = valid;
    }

    public static synchronized void setCurrentIds(long convId, long subId) {
        currentConvId = convId;
        currentSubId = subId;
    }

    public static synchronized void setTopicUuid(String topicUuid) {
        CoreService.topicUuid = topicUuid;
    }

    /**
     * Each receiver is unregistered only if its field was set.
     */
    private void unregisterReceivers() {
        try {
            if (sessionReceiver != null) {
                unregisterReceiver(sessionReceiver);
            }
            if (msgNotifiReceiver != null) {
                unregisterReceiver(msgNotifiReceiver);
            }
            if (asyncGetReceiver != null) {
                unregisterReceiver(asyncGetReceiver);
            }
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        logEvent("---sloth-----CoreService-----onBind--->>");
        CoreService.bound = true;
        return binder;
    }

    @Override
    public void onCreate() {
        instance = this;
        ChatServiceInitializer.getInstance().attach(this);
        if (SlothChat.isUIProcessUp(this, ChatConfig.APP_MAIN_ACTIVITY) || (SlothChat.getInstance().getUserId() <= 0)) {
            Logger.log("sloth--->>UI进程已经开启，CoreService create，稍后初始化Service进程！");
        } else {
            startWorkerThreads();
            Logger.log("sloth--->>UI进程没开启，CoreService create，单独初始化Service进程！");
        }

        registerReceivers();
        ScreenInfo.register(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);

        // PhoneStateListener is used only below Android S (API 31). On newer versions callState is
        // never updated here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            callState = 0;
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            callState = 2;
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            callState = 1;
                            break;
                    }
                    super.onCallStateChanged(state, phoneNumber);
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // The no-argument Handler binds to the looper of the calling thread. Since onCreate runs
        // on the main thread, MessageHandler's cases run there.
        serviceHandler = new MessageHandler();
    }

    @Override
    public void onDestroy() {
        instance = null;
        stopForeground(true);//去掉前台服务通知
        try {
            Intent serviceIntent = new Intent(this, CoreService.class);
            startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        unregisterReceivers();
        ScreenInfo.unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logEvent("---sloth-----CoreService-----onUnbind--->>");
        CoreService.bound = false;
        return false;
    }

    /**
     * Runs on the looper it was created on and dispatches on msg.what. Most cases drain a
     * FailedMsgQueue queue by peeking, handling and then polling, so an item leaves the queue only
     * after it has been processed. When no client is bound, the cases fall back to notifications
     * or discard the items.
     */
    public static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 接收调用WS_LOGIN_MESSAGE
                case 0:
                    // 发送自身登陆结果给UI进程
                    Logger.log("sloth, ---->>>CoreService Received msg WS_LOGIN_MESSAGE: 发送登陆结果给UI进程: " + loginSucceeded);

                    // The login result goes to the client only when bound and a login callback
                    // exists. Otherwise the service checks the version itself, which can post code
                    // 103.
                    if (bound && loginCallBack != null) {
                        try {
                            if (loginSucceeded) {
                                Logger.log("sloth, ---->>>CoreService Received msg WS_LOGIN_MESSAGE: -------versionId: " + loginVersionId + "---" + loginCallBack);
                                loginCallBack.onLoginSucceed(loginVersionId);
                            } else {
                                loginCallBack.onLoginFailed();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Logger.log("sloth-----远程调用异常");
                        }
                    } else {
                        checkServerVersion(loginVersionId);
                    }

                    break;

                // 接收调用WS_CONNECT_DOWN
                case 101:
                    // Code 101 means the connection dropped, and it is also posted by the
                    // stale-pong path. The client is told through onConnectDown.
                    Logger.log("sloth, ---->>>CoreService Received msg WS_CONNECT_DOWN: 通知UI进程！");
                    if (wsConnectCallBack != null) {
                        try {
                            wsConnectCallBack.onConnectDown();
                        } catch (RemoteException e) {
                            Logger.log("sloth-----CoreService 设置WS连接状态异常！");
                        }

                    }
                    break;
                // 接收调用WS_CONNECT_UP
                case 100:
                    // Code 100 means the connection came up, forwarded as onConnectUp.
                    Logger.log("sloth, ---->>>CoreService Received msg WS_CONNECT_UP: 发送连接成功结果给UI进程！");
                    if (wsConnectCallBack != null) {
                        try {
                            wsConnectCallBack.onConnectUp();
                        } catch (RemoteException e) {
                            Logger.log("sloth-----CoreService 设置WS连接状态异常！");
                        }
                    }
                    break;

                // 接收调用WS_STILL_CONNECT_UP
                case 102:
                    // Code 102 means the connection is still up, forwarded as onStillConnected.
                    Logger.log("sloth, ---->>>CoreService Received msg WS_STILL_CONNECT_UP: 发送连接成功结果给UI进程！");
                    if (wsConnectCallBack != null) {
                        try {
                            wsConnectCallBack.onStillConnected();
                        } catch (RemoteException e) {
                            Logger.log("sloth-----CoreService 设置WS连接状态回调异常！");
                        }
                    }
                    break;

                // 账号在其他客户端登陆
                case -1:

                    // Code -1 reports that the account logged in on another client.
                    if (wsConnectCallBack != null) {
                        try {
                            wsConnectCallBack.onLoginOnOtherClient();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // 消息回执
                case 3:
                    // Code 3: message feedback receipts. When bound, each receipt goes to the
                    // callback and also out as an ordered broadcast. When unbound, the whole queue
                    // is cleared without delivery.
                    Logger.log("sloth, ---->>>CoreService  发送消息回执结果给UI进程！" + "----消息回执队列大小" + FailedMsgQueue.feedbackMsgs.size());
                    if (bound) {
                        while (!FailedMsgQueue.feedbackMsgs.isEmpty()) {
                            SlothMsg slothMsg = FailedMsgQueue.feedbackMsgs.peek();
                            try {
                                if (chatCallBack != null) {
                                    chatCallBack.onNewMsgFeedBack(slothMsg.gainMsgFeedBack(slothMsg));
                                    Logger.log("sloth, 接收到SlothMsg消息的反馈回执，异步回调至UI进程成功！");
                                } else {
                                    Logger.log("sloth, 接收到SlothMsg消息的反馈回执，异步回调至UI进程失败！");
                                }

                                if (instance != null) {
                                    instance.sendOrderedBroadcast(slothMsg.gainSlothMsgFeedBackBroadCast(), null);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                Logger.log("sloth, 聊天消息回执发送至UI进程失败！");
                            }
                            // The poll comes after the try block, so a failed remote call still
                            // removes the receipt and the loop ends.
                            FailedMsgQueue.feedbackMsgs.poll();
                        }
                    } else {
                        FailedMsgQueue.feedbackMsgs.clear();
                        Logger.log("sloth, Warning CoreService和UI进程绑定失败！之前的反馈消息都被清除了，赶紧去处理吧！");
                    }

                    break;
                // 异步GET消息
                case 4:
                    // Code 4: async GET results. Both bound and a callback are required. The cache
                    // update goes to the client only when the body asks for it, the broadcast only
                    // when flagged, and the notification only when flagged and the ring mask is 0.
                    if (bound && chatCallBack != null) {
                        while (!FailedMsgQueue.asyncGets.isEmpty()) {
                            SlothGet asyncGet = FailedMsgQueue.asyncGets.peek();
                            if (asyncGet != null && asyncGet.getBody() != null) {
                                try {
                                    if (asyncGet.getBody().isNeedUpdateCache()) {
                                        chatCallBack.onAsyncGetMsgRecv(asyncGet);
                                    }

                                    Logger.log("GET_RECV_ASYNC_TOUI， 异步消息是否需要发送广播: " + asyncGet.getBody().isNeedSendBrodCast());
                                    if (asyncGet.getBody().isNeedSendBrodCast()) {
                                        SlothChat.getInstance().sendBroadCast(asyncGet.getBody().gainBroadCastIntent());
                                    }

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    Logger.log("跨进程发送Get异步消息，更新内存失败！");
                                }

                                // This check sits outside the try block, so the notification is
                                // still shown after a remote failure.
                                if (asyncGet.getBody().isNeedNotification()) {
                                    NotificationContent newNotification = asyncGet.getBody().gainNotificationContent();
                                    if (newNotification != null && SlothChat.getInstance().getIsRingMask() == 0) {
                                        SlothChat.getInstance().showNotification(false, newNotification, false, true);
                                        NotificationHelper.updateBadge(2);

                                    }
                                }
                            }

                            FailedMsgQueue.asyncGets.poll();
                        }
                    } else {
                        // With no client, only the notification part of each GET is kept. The rest
                        // is dropped as the queue drains.
                        while (!FailedMsgQueue.asyncGets.isEmpty()) {
                            SlothGet asyncGet = FailedMsgQueue.asyncGets.peek();
                            if (asyncGet != null && asyncGet.getBody() != null && asyncGet.getBody().isNeedNotification()) {
                                NotificationContent newNotification = asyncGet.getBody().gainNotificationContent();
                                if (newNotification != null && SlothChat.getInstance().getIsRingMask() == 0) {
                                    NotificationHelper.updateBadge(2);
                                    SlothChat.getInstance().showNotification(false, newNotification, false, true);

                                }
                            }
                            FailedMsgQueue.asyncGets.poll();
                        }

                    }
                    break;

                // 聊天室消息
                case 5:
                    // Code 5: chat-room messages, queued as lists. Each list is delivered item by
                    // item. A RemoteException skips the rest of that list, but the list is still
                    // polled. When unbound, all lists are discarded.
                    if (bound) {
                        while (!FailedMsgQueue.roomMsgs.isEmpty()) {
                            List<RoomSlothMsg> roomMsgs = FailedMsgQueue.roomMsgs.peek();
                            if (!roomMsgs.isEmpty()) {

                                try {
                                    for (int i = 0; i < roomMsgs.size(); i++) {
                                        RoomSlothMsg roomMsg = roomMsgs.get(i);
                                        if (chatCallBack != null) {
                                            chatCallBack.onNewChatRoomMsg(roomMsg);
                                            Logger.log("sloth, 接收到RoomSlothMsg新离线消息，异步回调至UI进程成功！ 消息ID为：" + roomMsg.getMsgUniqueId() + "----MsgType: " + roomMsg.getTopicType() + "----消息内容： "
                                                    + roomMsg.gainBodyJsonString());
                                        } else {
                                            Logger.log("sloth, 接收到RoomSlothMsg新离线消息，异步回调至UI进程失败！");
                                        }
                                    }

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    Logger.log("sloth, 接收到聊天消息，发送至UI进程回调失败或发送广播失败!");
                                }
                            }
                            FailedMsgQueue.roomMsgs.poll();
                        }
                    } else {
                        while (!FailedMsgQueue.roomMsgs.isEmpty()) {
                            FailedMsgQueue.roomMsgs.poll();
                        }
                    }

                    break;
                // 离线消息
                case 2:
                    // Code 2: offline message groups. Each message with topic type 0 has its topic
                    // count set to 0 before delivery. Every message is both called back and
                    // broadcast in order.
                    if (bound) {
                        while (!FailedMsgQueue.offlineGroups.isEmpty()) {
                            List<SlothMsg> offlineMsgs = FailedMsgQueue.offlineGroups.peek();
                            if (!offlineMsgs.isEmpty()) {

                                try {
                                    for (int i = 0; i < offlineMsgs.size(); i++) {
                                        SlothMsg slothMsg = offlineMsgs.get(i);
                                        if (chatCallBack != null) {
                                            if (slothMsg.getTopicType() == 0) {
                                                slothMsg.setTopicMsgNums(0);
                                            }
                                            chatCallBack.onNewChatMsg(slothMsg);
                                            Logger.log("sloth, 接收到SlothMsg新离线消息，异步回调至UI进程成功！ 消息ID为：" + slothMsg.getMsgUniqueId() + "----MsgType: " + slothMsg.getTopicType() + "----消息内容： "
                                                    + slothMsg.gainBodyJsonString() + "---msgCount: " + slothMsg.getTopicMsgNums() + "---handleTime: " + slothMsg.gainHandleTime());
                                        } else {
                                            Logger.log("sloth, 接收到SlothMsg新离线消息，异步回调至UI进程失败！");
                                        }

                                        if (instance != null) {
                                            instance.sendOrderedBroadcast(slothMsg.gainSlothMsgBroadCast(), null);
                                        }
                                    }

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    Logger.log("sloth, 接收到聊天消息，发送至UI进程回调失败或发送广播失败!");
                                }

                                SlothMsg newestMsg = offlineMsgs.get(0);

                            }
                            FailedMsgQueue.offlineGroups.poll();
                        }
                    } else {
                        // With no client, only the first message of each group is considered. It
                        // is notified when its conversation id is above 0, the ring mask is 0, it
                        // is not the open conversation and the conversation is not muted.
                        while (!FailedMsgQueue.offlineGroups.isEmpty()) {
                            List<SlothMsg> offlineMsgs = FailedMsgQueue.offlineGroups.peek();
                            if (!offlineMsgs.isEmpty()) {
                                SlothMsg newestMsg = offlineMsgs.get(0);
                                if (newestMsg != null && newestMsg.getConversationId() > 0 && SlothChat.getInstance().getIsRingMask() == 0
                                        && !(newestMsg.getConversationId() == currentConvId)) {
                                    Conversation conversation = ManagerConversation.getInstance().getConversation(newestMsg.getConversationId());
                                    if (conversation != null && conversation.getIsMask() == 0) {
                                        SlothChat.getInstance().showNotificationWithoutDefault(true, newestMsg.gainNewSlothMsgNotification(), false, true);
                                    }
                                }
                            }
                            FailedMsgQueue.offlineGroups.poll();
                        }
                    }
                    break;
                // 新聊天消息及通话信令
                case 1:

                    // Code 1: new chat messages and call signals. These are delivered only when a
                    // client is bound and the main UI activity's process is up. Otherwise they
                    // become notifications or call launches.
                    if (bound && SlothChat.isUIProcessUp(SlothChat.getInstance().getAppContext(), ChatConfig.APP_MAIN_ACTIVITY)) {
                        while (!FailedMsgQueue.uiMsgs.isEmpty()) {
                            SlothMsg slothMsg = FailedMsgQueue.uiMsgs.peek();
                            // A CHAT message goes to the callback and out as an ordered broadcast,
                            // and is then polled. After that it may raise a notification if it is
                            // not in the open conversation, the ring mask is 0 and the
                            // conversation's mask is 0.
                            if (slothMsg.getMsgBigType() == MessageType.CHAT) {

                                try {
                                    if (chatCallBack != null) {
                                        chatCallBack.onNewChatMsg(slothMsg);
                                        Logger.log("sloth, 接收到SlothMsg新消息，异步回调至UI进程成功！");
                                    } else {
                                        Logger.log("sloth, 接收到SlothMsg新消息，异步回调至UI进程失败！");
                                    }

                                    if (instance != null) {
                                        instance.sendOrderedBroadcast(slothMsg.gainSlothMsgBroadCast(), null);
                                    }

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    Logger.log("sloth, 聊天消息发送至UI进程失败！");
                                }

                                FailedMsgQueue.uiMsgs.poll();
                                if (!(slothMsg.getConversationId() == currentConvId) && SlothChat.getInstance().getIsRingMask() == 0) {
                                    Conversation conversation = ManagerConversation.getInstance().getConversation(slothMsg.getConversationId());
                                    if (conversation != null) {
                                        Logger.log("sloth, 该回话是否被屏蔽消息: " + conversation.getIsMask());
                                        if (conversation.getIsMask() == 0) {
                                        	NotificationHelper.updateBadge(2);
                                            SlothChat.getInstance().showNotification(true, slothMsg.gainNewSlothMsgNotification(), false, true);
                                        }
                                    }
                                }

                            } else if (slothMsg.getMsgBigType() == MessageType.CHAT_CALL_SIGNAL) {
                                // Call signals are forwarded to the client only. They raise no
                                // broadcast or notification here.
                                try {
                                    if (chatCallBack != null) {
                                        chatCallBack.onNewChatMsg(slothMsg);
                                        Logger.log("sloth, 接收到语音或视频通话的信令消息，异步回调至UI进程成功！");
                                    } else {
                                        Logger.log("sloth, 接收到语音或视频通话的信令消息，异步回调至UI进程失败！");
                                    }

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    Logger.log("sloth," + "语音或视频通话的信令消息消息发送至UI进程失败！");
                                }
                                FailedMsgQueue.uiMsgs.poll();
                            }
                        }
                    } else {
                        while (!FailedMsgQueue.uiMsgs.isEmpty()) {
                            SlothMsg slothMsg = FailedMsgQueue.uiMsgs.peek();
                            // Unbound path for CHAT: the same notification rules as the bound path
                            // apply, with no delivery to a client.
                            if (slothMsg.getMsgBigType() == MessageType.CHAT) {
                                if (!(slothMsg.getConversationId() == currentConvId) && SlothChat.getInstance().getIsRingMask() == 0) {
                                    Conversation conversation = ManagerConversation.getInstance().getConversation(slothMsg.getConversationId());
                                    if (conversation != null) {
                                        Logger.log("sloth, 该回话是否被屏蔽消息: " + conversation.getIsMask());
                                        if (conversation.getIsMask() == 0) {
                                            SlothChat.getInstance().showNotification(true, slothMsg.gainNewSlothMsgNotification(), false, true);
                                            NotificationHelper.updateBadge(2);
                                        }
                                    }
                                }

                            } else if (slothMsg.getMsgBigType() == MessageType.CHAT_CALL_SIGNAL) {
                                // With no UI process, the app's launch intent is prepared. A
                                // start-request signal sets jumpType 3 for video or 4 for voice,
                                // plus extras giving the call kind and conversation id and marking
                                // this side as not the initiator.
                                if (!SlothChat.isUIProcessUp(SlothChat.getInstance().getAppContext(), ChatConfig.APP_MAIN_ACTIVITY)) {
                                    Intent i = SlothChat.getInstance().getAppContext().getPackageManager().getLaunchIntentForPackage(SlothChat.getInstance().getAppContext().getPackageName());
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    int jumpType = 0;
                                    if (slothMsg.gainBody().getMessage_type() == MessageType.MSG_VIDEO_CALL) {

                                        try {
                                            MsgVideoCall videoCall = (MsgVideoCall) slothMsg.gainBody();
                                            if (videoCall != null) {
                                                if (videoCall.getSignal_type() == MessageType.SIGNAL_TYPE_START_REQUEST) {
                                                    jumpType = 3;

                                                    i.putExtra("com.fenvirel.im.VIDEO_CALL", true);
                                                    i.putExtra("com.fenvirel.im.CONVID", slothMsg.getConversationId());
                                                    i.putExtra("com.fenvirel.im.INITIATOR", false);

                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (slothMsg.gainBody().getMessage_type() == MessageType.MSG_VOICE_CALL) {

                                        try {
                                            MsgVoiceCall voiceCall = (MsgVoiceCall) slothMsg.gainBody();
                                            if (voiceCall != null) {
                                                if (voiceCall.getSignal_type() == MessageType.SIGNAL_TYPE_START_REQUEST) {
                                                    jumpType = 4;

                                                    i.putExtra("com.fenvirel.im.VIDEO_CALL", false);
                                                    i.putExtra("com.fenvirel.im.CONVID", slothMsg.getConversationId());
                                                    i.putExtra("com.fenvirel.im.INITIATOR", false);

                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // 跳转到相应的视频通话或者语音通话页面
                                    if (jumpType > 0) {
                                        if (callState == 0) {
                                            i.putExtra("jumpType", jumpType);
                                            SlothChat.getInstance().getAppContext().startActivity(i);
                                        } else {

                                            // The business type is read only from video call
                                            // bodies. Voice calls send 0.
                                            int busy_call_type = 0;
                                            if (slothMsg.gainBody() instanceof MsgVideoCall) {
                                                MsgVideoCall call = (MsgVideoCall) slothMsg.gainBody();
                                                if (call != null) {
                                                    busy_call_type = call.getBusiness_type();
                                                }
                                            }
                                            // The busy reply goes out like any other send: queued
                                            // on chatMsgs, then code 100 posted to the socket
                                            // thread.
                                            SlothMsg busyCallMsg = SlothMsgFactory.createSendBusyCallMsg(slothMsg.getConversationId(),
                                                    SlothChat.getInstance().getAppContext().getString(R.string.Ha),
                                                    slothMsg.gainBody().getMessage_type(), busy_call_type);
                                            ChatMsgQueues.chatMsgs.offer(busyCallMsg);
                                            ChatSocketThread.sendHandler.sendEmptyMessage(100);
                                            SlothMsg failedMsg = SlothMsgFactory.createReceiveFailedCallMsg(slothMsg.getConversationId(),
                                                    SlothChat.getInstance().getAppContext().getString(R.string.Ia),
                                                    slothMsg.gainBody().getMessage_type());
                                            // The local failed-call record is recast as a CHAT
                                            // message with status 1 so that it is saved through
                                            // FeedbackQueue (DB code 1) like an ordinary chat
                                            // message.
                                            failedMsg.setMsgBigType(MessageType.CHAT);
                                            failedMsg.gainBody().setType(MessageType.CHAT);
                                            failedMsg.setMsgStatus(1);
                                            FeedbackQueue.feedbacks.offer(failedMsg);
                                            MsgSaveThread.sendDbHandler.sendEmptyMessage(1);

                                            // 展示弹出通知栏
                                            SlothChat.getInstance().showNotification(true, failedMsg.gainNewSlothMsgNotification(), false,true);
                                        }
                                    }
                                }
                            }

                            // Every branch above ends by polling the peeked message, so each pass
                            // consumes one queue entry.
                            FailedMsgQueue.uiMsgs.poll();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
