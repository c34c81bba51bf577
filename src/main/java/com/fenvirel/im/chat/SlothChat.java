package com.fenvirel.im.chat;

import app.util2.Logger;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.PrefsStore;

/**
 * 聊天模块开发接口
 */
public class SlothChat {
    public static final String JUMP_TYPE = "jumpType";
    public static final String BROADCAST_PARAM_TYPE = "type"; //参数key，广播类型
    public static final String BROADCAST_PARAM_FROM = "from";       // 参数key, 消息来源
    public static final String BROADCAST_PARAM_ID = "id";       // 参数key，消息的id
    public static final String BROADCAST_PARAM_MSG_UUID = "msgid";       // 参数key，消息的uuid
    public static final String BROADCAST_PARAM_MSG_TOPIC_TYPE = "topictype";       // 参数key，消息话题类型
    public static final String BROADCAST_PARAM_MSG_TOPIC_UUID = "topicid";       // 参数key，消息话题ID
    public static final int BROADCAST_TYPE_SLOTH_MSG = 1;   // 接收到消息
    public static final int BROADCAST_TYPE_SLOTH_FEEDBACK = 2;  // 消息反馈
    public static final int BROADCAST_TYPE_CALL_SIGNAL_MSG = 3;  // 视频通话消息
    public static final int BROADCAST_TYPE_SLOTH_MSG_RECALL = 4;  // 接收到消息回收
    //设置监听的表的数据
    public static String LINKMAN_MSG = "linkman_msg";

    /**
     * Created when the class loads, so getInstance always returns this object unless the field is
     * replaced.
     */
    private static SlothChat instance = new SlothChat();

    /**
     * 初始化标记
     */
    private boolean init = true;

    // 应用环境对象
    private Context appContext;
    private String cookie;  //与服务器通信密钥
    private long userId;    // 聊天用户ID
    /**
     * Both switch fields use -1 to mean "not loaded yet". The getters read the stored setting on
     * first use and then keep it in memory.
     */
    private int isRingMask;  //来电铃声开关,默认是-1,
    private int isEarPhone; //是否开启听筒开关,默认是-1,
    private PushChannelBean pushChannelBean; // 推送渠道数据

    /**
     * The cached pool creates threads on demand and reuses idle ones.
     */
    public ExecutorService imDbOperaThreadPool;// 数据库转译线程池
    /**
     * The single-thread executor runs the count queries one at a time, in the order they were
     * submitted.
     */
    public ExecutorService msgCountThreadPool;// 消息计数线程池，包括对于未读消息的统计查询，为了避免单开线程，因此弄个线程池

    public static SlothChat getInstance() {
        if (instance == null) {
            instance = new SlothChat();
        }
        return instance;
    }

    /**
     * Each instance creates its own two pools. Code elsewhere reaches the shared instance through
     * getInstance.
     */
    public SlothChat() {
        imDbOperaThreadPool = Executors.newCachedThreadPool();// 创建一个线程池
        msgCountThreadPool = Executors.newSingleThreadExecutor();
        appContext = null;
        cookie = null;
        userId = 0;
        isRingMask = -1;
        isEarPhone = -1;
    }

    /**
     * 判断主activity栈是否起来
     *
     * @param context       应用上下文
     * @param activityClass 主activity含包路径
     */
    public static boolean isUIProcessUp(Context context, String activityClass) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true as soon as any task's base activity has exactly the given fully qualified
        // class name.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10000);
        for (ActivityManager.RunningTaskInfo ti : list) {
            if (activityClass.equals(ti.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新联系人消息个数
     */
    public synchronized void addLinkManMsg(int unRead) {
        // 插入通讯录小圆点
        int id = ImDbOpera.getInstance().getBooleaSetting(LINKMAN_MSG);
        // A stored value below zero counts as "no earlier count", so the new value replaces it.
        // Example: stored 3 plus unRead 2 gives 5; stored -1 plus unRead 2 gives 2.
        if (id >= 0) {
            unRead += id;
        }
        // The read-add-write runs under this instance's lock. It shares that lock with
        // clearChatCache, so two concurrent adds cannot lose an update.
        ImDbOpera.getInstance().updateBooleaSetting(LINKMAN_MSG, unRead);
    }

    /**
     * 获取联系人消息个数
     */
    public int getmLinkManMsg() {
        // Returns the stored value unchanged. That includes a negative value, which addLinkManMsg
        // treats as no count.
        return ImDbOpera.getInstance().getBooleaSetting(LINKMAN_MSG);
    }

    /**
     * 清除联系人消息个数
     */
    public void clearmLinkManMsg() {
        ImDbOpera.getInstance().updateBooleaSetting(LINKMAN_MSG, 0);
    }


    /**
     * 获取会话cookie
     *
     * @return 会话cookie，没有时返回提示字符串
     */
    public String getCookie() {
        // 缓存cookie
        if (null == cookie) {
            // Reads preferences only while the field is null. After clearChatCache, the next call
            // reads the stored cookie again.
            cookie = PrefsStore.getString("local_im_cookie");
        }
        // Never returns null. When no cookie is stored, callers get this fixed text, so a non-null
        // result does not mean there is a session.
        return (null == cookie) ? "there is no cookie!" : cookie;
    }

    /**
     * 记录cookie和用户ID
     */
    public void setLoginData(LoginData ld) {
        // Only the in-memory fields are set here, and ld must be non-null.
        this.userId = ld.getClient_user_id();
        this.cookie = ld.getSession();
    }

    /**
     * 获取登录数据
     *
     * @return LoginData
     */
    public LoginData getLoginData() {
        // Built from getUserId and getCookie, so it can carry user ID 0 and the placeholder cookie
        // text.
        LoginData data = new LoginData(getUserId(), getCookie());

        // 查询数据库，是否有存储的推送渠道数据
        PushChannelBean ret = ImDbOpera.getInstance().getPushChannelSetting();
        // The push channel fields are copied only when a stored channel setting exists. Otherwise
        // the LoginData defaults stay.
        if (null != ret) {
            data.setDevice_channel(ret.getDevice_channel());
            data.setDevice_token(ret.getDevice_token());
            data.setDevice_lang(ret.getDevice_lang());
        }
        return data;
    }

    public boolean getIsEarphone() {
        // Loaded once. If the stored value is itself -1, the lookup repeats on every call.
        // clearChatCache does not reset this field.
        if (isEarPhone == -1) {
            isEarPhone = ImDbOpera.getInstance().getBooleaSetting("earphone_mode");
        }
        // Only the exact value 1 turns earpiece mode on.
        return isEarPhone == 1;
    }

    /**
     * Changes only the in-memory value.
     */
    public void setIsEarPhone(int isMask) {
        isEarPhone = isMask;
    }

    public int getIsRingMask() {
        // If the stored setting is -1, this lookup runs again on every call.
        if (isRingMask == -1) {
            isRingMask = ImDbOpera.getInstance().getBooleaSetting("ring_is_mask");
        }
        return isRingMask;
    }

    public void setIsRingMask(int isMask) {
        isRingMask = isMask;
    }

    /**
     * 初始化标记
     */
    public boolean isInit() {
        // This method can set init to false but never back to true, and only clearChatCache also
        // clears it.
        if (null == getCookie() || getCookie().isEmpty() || 0 == getUserId()) {
            this.init = false;
        }
        return init;
    }

    /**
     * 清除缓存数据
     */
    public synchronized void clearChatCache() {
        // Resets in-memory state only. Stored preferences and database settings stay, and
        // isEarPhone, appContext and pushChannelBean are kept.
        this.cookie = null;
        this.userId = 0;
        this.isRingMask = -1;
        this.init = false;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID or 0
     */
    public long getUserId() {
        // 0 marks "unknown". The session lookup and the log line run on every call until a
        // non-zero ID is found.
        if (0 == userId) {
            try {
                // Any exception from the session lookup is logged and the method returns 0.
                if (SessionManager.getInstance().getCurrentUserOrRestore() != null) {
                    userId = SessionManager.getInstance().getCurrentUserOrRestore()
                            .getUserId();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("sloth, SlothChat获取user_id: 异常");
            }
            Logger.logf("sloth, SlothChat获取user_id: %s", userId);
        }
        return userId;
    }

    public String getUserAvatar() {
        try {
            // Returns an empty string when there is no current user or the lookup throws.
            if (SessionManager.getInstance().getCurrentUserOrRestore() != null) {
                return SessionManager.getInstance().getCurrentUserOrRestore()
                        .getHeadIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("sloth, 获取用户头像: 异常");
        }
        return "";
    }

    public String getUserNickname() {
        try {
            if (SessionManager.getInstance().getCurrentUserOrRestore() != null) {
                return SessionManager.getInstance().getCurrentUserOrRestore()
                        .getNickname();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("sloth, 获取用户昵称: 异常");
        }

        return "";
    }

    public Context getAppContext() {
        // Falls back to the application instance the first time. After that the cached value is
        // returned.
        if (appContext == null) {
            appContext = VideoHomeApplication.getInstance();
        }
        return appContext;
    }

    /*********************************************广播消息************************************************************/

    /**
     * 发送有序广播
     */
    public void sendBroadCast(Intent intent) {
        if (intent != null) {
            // Ordered delivery with no receiver permission means receivers run one at a time by
            // priority and can abort the broadcast. A null intent is ignored.
            getInstance().getAppContext().sendOrderedBroadcast(intent, null);// 发送广播
        }
    }

    /**
     * 发送屏蔽状态更新广播
     */
    public void sendBlockStateBroadCast(long id) {
        Intent intent = new Intent(getInstance().getBlockStateUpdateBroAction()); // 发送通知更新广播
        // This always sends type 100001 with the ID as a long extra. It is a normal broadcast, not
        // an ordered one.
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 100001);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, id);
        getInstance().getAppContext().sendBroadcast(intent);
    }

    /****************************** 提示消息 ********************************/
    /**
     * 获取消息的未读计数&后台推送广播, 可以使用 支持Ordered的广播取得
     */
    public String getSlothMsgNotifiBroAction() {
        // Receivers match this action character for character, so keep the string exactly as
        // written.
        return "com.fenvirel.ivideo.im.chat.shothmsg.notification";
    }

    public String getSlothMsgRecvBroAction() {
        return "com.fenvirel.ivideo.im.chat.slothmsg.recv";
    }

    /**
     * 角色更改，群组信息更改&头像修改、添加删除好友的红点的广播
     */
    public String getFriendGroupUpdateBroAction() {
        return "com.fenvirel.ivideo.im.chat.friendGroup.update";
    }


    /**
     * 这个是为了修改消息页 底端漂浮部分数据
     * 不是聊天页
     */
    public String getImRecommendFriendBroAction() {
        return "com.fenvirel.ivideo.im.chat.fragment.recommendfriend.update";
    }


    /**
     * 获取消息的回收后台广播, 可以使用 支持Ordered的广播取得
     */
    public String getSlothMsgRecallBroAction() {
        return "com.fenvirel.ivideo.im.chat.slothmsg.recall";
    }


    /**
     * 给聊天页面准备的其他更新操作  eg:弹出免打扰直接广播更新页面
     */
    public String getImChatActivityBroAction() {
        return "com.fenvirel.ivideo.im.chat.activity.update";
    }


    /**
     * 消息页面的对话的监听广播 eg:撤回，录音转文字的完成之后广播更新
     */
    public String getConversationUpdateBroAction() {
        return "com.fenvirel.ivideo.im.chat.conversation.update";
    }

    /**
     * 群聊页面的对话的监听广播
     */
    public String getRoomConversationUpdateBroAction() {
        return "com.fenvirel.ivideo.im.chat.room.conversation.update";
    }

    /**
     * 群聊收到信息的广播
     */
    public String getRoomSlothMsgRecvBroAction() {
        return "com.fenvirel.ivideo.im.chat.room.slothmsg.recv";
    }

    /**
     * 群聊收到撤销的广播
     */
    public String getRoomSlothMsgRecallBroAction() {
        return "com.fenvirel.ivideo.im.chat.room.slothmsg.recall";
    }


    /**
     * 联系人更新的广播--这个是往联系人页面去发的广播，包括消息页
     */
    public String getContactUpdateBroAction() {
        return "com.fenvirel.ivideo.im.chat.contact.update";
    }

    /**
     * 群信息更新的广播
     */
    public String getTroopUpdateBroAction() {
        return "com.fenvirel.ivideo.im.chat.troop.update";
    }


    /**
     * 好友请求、同意邀请更新&戳一戳的广播
     */
    public String getBlockStateUpdateBroAction() {
        return "com.fenvirel.ivideo.im.chat.blockstate.update";
    }


    /**
     * 异步消息通知，可以使用 支持Ordered的广播取得
     */
    public String getAsyncSlothGetNotifinBroAction() {
        return "com.fenvirel.ivideo.im.chat.slothget.async.notification";
    }

    /**
     * 视频通话通知
     */
    public String getVideoCallNotifinBroAction() {
        return "com.fenvirel.ivideo.im.chat.videocall.notification";
    }

    /**
     * 视频通话 接收到 offer,answer,candidate 信号
     */
    public String getChatCallSignalRecvBroAction() {
        return "com.fenvirel.ivideo.im.chat.videocall.signal";
    }

    /**
     * 通知弹出，有消息了
     *
     * @param bIsOrderBroadCast 是否带 tag 发起通知
     * @param nc                通知内容
     * @param resident          是否常驻
     * @param isClickMe         是否点击移除
     */
    public void showNotification(boolean bIsOrderBroadCast, NotificationContent nc,
                                 boolean resident, boolean isClickMe) {
        try {
            if (null != nc && null != nc.getIntent()) {
                NotificationManager notificationManager = (NotificationManager) getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent intent = null;
                // Android 12 及以上需要指定 PendingIntent 的可变性
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    intent = PendingIntent.getBroadcast(getInstance().getAppContext(), nc.getId(), nc.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    intent = PendingIntent.getBroadcast(getInstance().getAppContext(), nc.getId(), nc.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // This Builder constructor needs API 26. The channel ID "notifi" must already be
                // registered or the system will not show the notification.
                Notification notification = new Notification.Builder(getInstance().getAppContext(), "notifi")
                        .setAutoCancel(isClickMe).setContentTitle("同娱" + "-" + nc.getTitle()).setContentText(nc.getContent()).setContentIntent(intent)
                        .setSmallIcon(nc.getSmallIcon()).setWhen(nc.getTime()).setOngoing(resident).build();
                // Assigned after build, so it overrides the builder settings with the default
                // sound, vibration and lights.
                notification.defaults = Notification.DEFAULT_ALL;// 设置为默认的声音
                // A notification is identified by tag plus ID. Notifications with the same ID but
                // different tags stay separate, and cancelling must pass the same tag.
                if (bIsOrderBroadCast) {
                    Logger.logf("sloth, 接收到聊天消息，发送通知的tag:  %s和id： %s", nc.gainTag(), nc.getId());
                    notificationManager.notify(nc.gainTag(), nc.getId(), notification);// 发起通知
                } else {
                    notificationManager.notify(nc.getId(), notification);// 发起通知
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通知弹出，有消息了，不使用默认的声音
     *
     * @param bIsOrderBroadCast 是否带 tag 发起通知
     * @param nc                通知内容
     * @param resident          是否常驻
     * @param isClickMe         是否点击移除
     */
    public void showNotificationWithoutDefault(boolean bIsOrderBroadCast, NotificationContent nc,
                                               boolean resident, boolean isClickMe) {
        try {
            if (null != nc && null != nc.getIntent()) {
                NotificationManager notificationManager = (NotificationManager) getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent intent = null;
                // Android 12 及以上需要指定 PendingIntent 的可变性
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    intent = PendingIntent.getBroadcast(getInstance().getAppContext(), nc.getId(), nc.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    intent = PendingIntent.getBroadcast(getInstance().getAppContext(), nc.getId(), nc.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Uses the "silent_notifi" channel and never sets defaults. The title has no
                // prefix, unlike showNotification.
                Notification notification = new Notification.Builder(getInstance().getAppContext(), "silent_notifi")
                        .setAutoCancel(isClickMe).setContentTitle(nc.getTitle()).setContentText(nc.getContent()).setContentIntent(intent)
                        .setSmallIcon(nc.getSmallIcon()).setWhen(nc.getTime()).setOngoing(resident).build();
                if (bIsOrderBroadCast) {
                    Logger.logf("sloth, 接收到聊天消息，发送通知的tag:  %s和id： %s", nc.gainTag(), nc.getId());
                    notificationManager.notify(nc.gainTag(), nc.getId(), notification);// 发起通知
                } else {
                    notificationManager.notify(nc.getId(), notification);// 发起通知
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 通话通知弹出
     *
     * @param bIsOrderBroadCast 是否带 tag 发起通知
     * @param nc                通知内容
     * @param resident          是否常驻
     * @param isClickMe         是否点击移除
     */
    public void showCallNotification(boolean bIsOrderBroadCast, NotificationContent nc,
                                     boolean resident, boolean isClickMe) {
        try {
            // Tapping sends a broadcast to NoOpBroadcastReceiver. nc.getIntent() is not used here
            // and may be null.
            Intent intent = new Intent(getInstance().getAppContext(), NoOpBroadcastReceiver.class);
            if (null != nc) {
                NotificationManager notificationManager = (NotificationManager) getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pendingIntent = null;
                // Android 12 及以上需要指定 PendingIntent 的可变性
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(getInstance().getAppContext(), nc.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(getInstance().getAppContext(), nc.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Uses the "call_service" channel, which must already exist on API 26 and above.
                Notification notification = new Notification.Builder(getInstance().getAppContext(), "call_service")
                        .setAutoCancel(isClickMe)
                        .setContentTitle("同娱" + "-" + nc.getTitle())
                        .setContentText("正在请求" + nc.getContent() + "，请进入APP接听")
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(nc.getSmallIcon()).setWhen(nc.getTime()).setOngoing(resident).build();
                notification.defaults = Notification.DEFAULT_ALL;// 设置为默认的声音
                if (bIsOrderBroadCast) {
                    Logger.logf("sloth, 接收到聊天消息，发送通知的tag:  %s和id： %s", nc.gainTag(), nc.getId());
                    notificationManager.notify(nc.gainTag(), nc.getId(), notification);// 发起通知
                } else {
                    notificationManager.notify(nc.getId(), notification);// 发起通知
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 在其他设备登录的广播
     */
    public String getLoginOnOtherPhone() {
        return "com.fenvirel.ivideo.im.chat.login.onOtherPhone";
    }

    /**
     * 从本地拿出versionCode
     */
    public int getVersionCode() {
        return ImDbOpera.getInstance().getVersionCode();
    }

    /**
     * 保存versionCode到本地
     *
     * @param versionCode 版本号
     */
    public void setVersionCode(int versionCode) {
        ImDbOpera.getInstance().updateVersionCode(versionCode);

    }


    public void setPushChannelBean(PushChannelBean pushChannelBean) {
        this.pushChannelBean = pushChannelBean;
    }

    public PushChannelBean getPushChannelBean() {
        return pushChannelBean;
    }

}
