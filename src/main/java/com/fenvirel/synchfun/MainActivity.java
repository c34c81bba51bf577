/*
 * Runs the main Flutter-hosting screen and connects native app services to it. onCreate picks a
 * push initializer by manufacturer id, registers broadcast receivers, IM init callbacks and a
 * network callback, installs caches, checks for app updates and publishes itself in the static
 * instance. onDestroy undoes those registrations and clears instance only if it still points here.
 * IM, session, keyboard and WebSocket events become JSON messages with a "key" and "value" sent to
 * Flutter through FlutterManager, and Flutter's reply to "pop" decides back-button handling.
 * Deep-link and push extras on the intent are consumed once by zeroing them after use, and
 * session, network and badge updates are skipped while isScreenSharing is true.
 */
package com.fenvirel.synchfun;

import app.crypto.VideoHomePaths;

import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog2;

import app.security.NotificationCenter;
import app.security.SecurityLogManager;

import app.screenshare.ScreenWallChargeManager;

import app.util2.ActivityNavigator;
import app.util2.AppLog;
import util.BadgeUtil;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DarkModeUtil;
import app.util2.KeyboardHeightWatcher;
import app.util2.LocaleHelper;
import app.util2.NotificationPermissionHelper;
import app.util2.PrefsStore;
import app.util2.QrCodeUtil;
import app.util2.ScreenInfo;
import app.util2.VideoEditor;

import media.MediaConfig;

import app.common.DeviceCapabilityChecker;
import app.util2.Logger;

import skin.SkinManager;

import push.PushCallback;

import pushmodel.PushMessageData;
import pushmodel.PushRegistration;

import gift.GiftManager;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.flutter.BaseFlutterActivity;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.im.activity.ImAddFriendAndTroopActivity;
import com.fenvirel.im.activity.ImChatActivity;
import com.fenvirel.im.activity.ImFriendListActivity;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.PushChannelBean;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.fragment.IMFragment.ConversationUpdateReceiver;
import com.fenvirel.im.fragment.RoomConversationsFragment.RoomConversationUpdateReceiver;
import com.fenvirel.im.videocall.AppRTCAudioManager;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.lover.ChatStateService;
import com.fenvirel.lover.LoverService;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.msgpush.pushinit.BasePushInit;
import com.fenvirel.msgpush.pushinit.HuaweiPushInit;
import com.fenvirel.msgpush.pushinit.OppoPushInit;
import com.fenvirel.msgpush.pushinit.VivoPushInit;
import com.fenvirel.msgpush.pushinit.XiaomiPushInit;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.service.MyVideoCallService;
import com.fenvirel.setting.AppAboutActivity;
import com.fenvirel.setting.model.VersionModel;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;
import com.opensource.svgaplayer.SVGAParser;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public class MainActivity extends BaseFlutterActivity implements PushCallback {

    // ==================== 静态变量 ====================
    private static int unreadMessageCount = 0;
    /**
     * Most recently created MainActivity, set near the end of onCreate and cleared in onDestroy
     * only when it still refers to that activity; the static helpers below use it as their Context
     * and do nothing while it is null.
     */
    private static MainActivity instance;

    // ==================== 权限常量 ====================
    private static final String[] OVERLAY_PERMISSION = {Manifest.permission.SYSTEM_ALERT_WINDOW};
    private static final String[] READ_WRITE_PERMISSION = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] RECORD_PERMISSION = {Manifest.permission.RECORD_AUDIO};

    // ==================== 实例变量 ====================
    BasePushInit pushInit;
    /**
     * Created in registerReceivers; if that never ran, this stays null and unregisterReceivers
     * skips it.
     */
    private ConversationUpdateReceiver conversationReceiver;
    private RoomConversationUpdateReceiver roomConversationReceiver;
    /**
     * Kept so unregisterNetworkCallback can remove the same callback object; it stays null when
     * the ConnectivityManager lookup returns null, and the unregister step then skips it.
     */
    ConnectivityManager.NetworkCallback networkCallback;

    // 状态标志
    private boolean isEnabled = true;
    private boolean isScreenSharing = false;
    private boolean isLoaded = false;
    /**
     * IM initialization stage written by the callbacks in initImCallbacks: -1 before any callback,
     * 1 after loading from the database, 2 while initializing, 0 when ready, 100 on success and
     * -100 on failure.
     */
    public int imInitState = -1;
    
    // 双击返回键相关
    private boolean backPressedOnce = false;

    // ==================== 广播接收器 ====================
    private BroadcastReceiver messageCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    int type = intent.getIntExtra("type", 0);
                    Logger.debug("sloth, MainActivity-----接收到更新联系人消息数的广播type : " + type + "---num: " + SlothChat.getInstance().getmLinkManMsg());

                    // Only these update types trigger a recount; any other type, including the
                    // default 0 when the extra is absent, is logged and ignored.
                    if (type == 8003 || type == 8007 || type == 8009 ||
                            type == 8011 || type == 8013 || type == 8017) {
                        notifyUnreadMessageCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 处理session状态变化
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // The session check and everything after it run through BitmapUtil.runOnWorker
                    // rather than directly in onReceive. On LOGIN the IM layer is initialized and
                    // the method returns; any other status falls through to clearing the IM cache.
                    if (SessionManager.getInstance().getSessionStatus() == SessionManager.SessionStatus.LOGIN) {
                        // 登录成功，初始化IM等服务
                        SlothChatManager.init(MainActivity.this);
                        ScreenWallChargeManager.getInstance().refresh();
                        // The overlay prompt is rate limited by the request_window_alert timestamp
                        // in ImDbOpera, which is stored before requestWindowPermission runs, so it
                        // appears at most once per two days. Example: a stored time 50 hours ago
                        // exceeds 48 hours and prompts, 30 hours ago does not. A missing setting
                        // reads as 0, so the first login without the permission prompts.
                        if (!XXPermissions.isGranted(MainActivity.this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                            try {
                                long time = ImDbOpera.getInstance().getLongSetting("request_window_alert", 0L);
                                if (System.currentTimeMillis() - time > DateUtils.DAY_IN_MILLIS * 2) {
                                    ImDbOpera.getInstance().updateLongSetting("request_window_alert", System.currentTimeMillis());
                                    requestWindowPermission();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    // 非登录状态，清理缓存
                    SlothChatManager.getInstance().clearCache();
                }
            });


        }
    };

    // =========================================================================================
    // 生命周期回调
    // =========================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 透明状态栏，布局延伸到状态栏下
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // 初始化推送
        Application application = getApplication();
        VideoHomeApplication.checkStyleEnabled();
        if (VideoHomeApplication.styleEnabled) {
            int rom = VideoHomeApplication.getManufacturerId();
            switch (rom) {
                case 2:
                    pushInit = new HuaweiPushInit(application, this, this);
                    break;
                case 3:
                    pushInit = new XiaomiPushInit(application, this);
                    break;
                case 5:
                    pushInit = new VivoPushInit(application, this);
                    break;
                case 6:
                    pushInit = new OppoPushInit(application, this);
                    break;

            }
        }
        // 初始化各module
        setupKeyboardListener();
        AppRTCAudioManager.getInstance();
        ScreenShareController.getInstance().attach(this);
        GiftManager.getInstance().init();

        // 初始化SDK和缓存
        try {
            // These five setup steps share one try block, so an exception in any of them skips the
            // ones after it but not initServices or the rest of onCreate.
            ScreenInfo.init(getApplicationContext());
            NetWorkManager.isReady();

            VideoHomeApplication.initAssets(this);
            initSvgaAndHttpCache();
            VideoEditor.prepareSilentAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化服务和回调
        initServices();
        // Receivers, IM callbacks, the network listener and the update check all run before
        // instance is assigned, so static helpers such as startVideoCallService still see the
        // previous value, or null, until onCreate reaches the assignment.
        checkAppUpdate();

        // 设置实例
        instance = this;

        // 主题适配 系统深色模式
        updateSystemDarkMode();

        // 启动聊天状态服务
        BitmapUtil.postToMainDelayed(() -> {
            // Evaluated 3.5 seconds after onCreate, so the login state and chat_service_state
            // setting at that moment decide whether ChatStateService starts.
            if (isChatServiceEnabled()) {
                ChatStateService.startChatService(this);
            }
        }, 3500);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy is wrapped so an exception there does not stop the receivers, push
        // registration, network callback and services below from being released.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterReceivers();
        SlothChatManager.getInstance().destroyService();

        // 反注册推送
        try {
            if (pushInit != null) {
                pushInit.release(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterNetworkCallback();

        // Pairs with the appendLogEntry(1, 2) call made in initServices; the arguments are passed
        // through as they stand.
        SecurityLogManager.getInstance().appendLogEntry(2, 2);

        LoverService.stopLoverService(this);
        ChatStateService.stopChatService(this);
        // Clears the static reference only when it still points at this activity, so destroying an
        // older instance after a newer one was created leaves the newer reference in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dispatched by request code. 19 goes to ScreenShareController; when its
        // audioEnabled flag is set, the task is sent to the background on devices
        // DeviceCapabilityChecker reports as not capable, and the flag is cleared so later results
        // do not repeat this.
        if (requestCode == 19) {
            ScreenShareController.getInstance().handleScreenCaptureResult(resultCode == RESULT_OK, data);

            AppLog.info("SSC 获取完录制凭证 是否回到后台 " + ScreenShareController.getInstance().audioEnabled);
            if (ScreenShareController.getInstance().audioEnabled) {
                if (!DeviceCapabilityChecker.isCapable(this)) {
                    moveTaskToBack(true);
                }
                ScreenShareController.getInstance().audioEnabled = false;
            }
        } else if (requestCode == 18) {

            // 18 is the code used by the overlay settings screen opened from
            // showOverlayPermissionDialog. checkOverlayPermission shows the dialog again when
            // permission is still missing, so returning without granting re-prompts; when granted,
            // an open dialog is dismissed.
            if (checkOverlayPermission() && mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        } else if (requestCode == 21) {
            // 21 carries a QR decode outcome in the extras: result_type 1 holds text to decode, 2
            // means decoding failed, and any other value, or missing extras, is ignored.
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (extras.getInt("result_type") == 1) {
                        QrCodeUtil.QrDecodeResult result = QrCodeUtil.decodeQrContent(extras.getString("result_string"));
                        // Only a valid result is routed by type: 1 opens a user profile and 2 a
                        // troop page, each with the content parsed as a long (0 if parsing fails),
                        // 0 opens the content as a web page, and any other type asks the user to
                        // update.
                        if (result.getValid() == 1) {
                            if (result.getType() == 1) {
                                ActivityNavigator.openUserInfoFromCircle(this, CommonUtils.parseLongObjectOr(result.getContent(), 0L), 2, 0L);
                            } else if (result.getType() == 0) {
                                ActivityNavigator.openWebPage(this, result.getContent());
                            } else if (result.getType() == 2) {
                                ActivityNavigator.openTroopInfoWithDetails(this, CommonUtils.parseLongObjectOr(result.getContent(), 0L), "", "", "");
                            } else {
                                BitmapUtil.showToast("无法识别二维码，请更新版本重试");
                            }
                        } else {
                            BitmapUtil.showToast("非本应用二维码");
                        }
                    } else if (extras.getInt("result_type") == 2) {
                        BitmapUtil.showToast("无法识别二维码");
                    }
                }
            }
        } else if (requestCode == 1) {
            // Codes 1 and 2 both refresh the Flutter conversation list, and only when the result
            // code is 10; other result codes do nothing.
            if (resultCode == 10) {
                FlutterManager.getManager().updateConversations();
            }
        } else if (requestCode == 2) {
            if (resultCode == 10) {
                FlutterManager.getManager().updateConversations();
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.info("");
        super.onNewIntent(intent);

        // setIntent replaces the stored intent so handleApkInstallIntent here, and
        // jumpToOtherActivity and handlePushMessage later, read the new extras instead of the ones
        // the activity was launched with.
        setIntent(intent);

        handleApkInstallIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While isScreenSharing is true the session and IM resume work is skipped; the deep-link
        // jump still runs on every resume, guarded by jumpToOtherActivity clearing its own extra.
        if (!isScreenSharing) {
            try {
                SessionManager.getInstance().onAppResume(this);

                SlothChatManager.getInstance().checkCoreServiceState();
                notifyUnreadMessageCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        jumpToOtherActivity();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: when not screen sharing, the session and IM layers are told the app
        // paused and, for a logged-in user, the launcher badge is set from ManagerConversation's
        // count before super.onPause runs.
        if (!isScreenSharing) {
            try {
                SessionManager.getInstance().onAppPause();
                SlothChatManager.getInstance().setIsPause(true);

                if (SessionManager.getInstance().isLogin()) {
                    BadgeUtil.setBadgeCount(ManagerConversation.getInstance().getAppBadge(), getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the skin on configuration changes, which matters for the follow-system mode
        // where uiMode chooses between night and default.
        updateSystemDarkMode();
    }

    // =========================================================================================
    // Flutter 回调
    // =========================================================================================

    @Override
    public String getInitialRoute() {
        return super.getInitialRoute();
    }

    @Override
    public void isUserLogin(MethodCall call, MethodChannel.Result result) {
        super.isUserLogin(call, result);
    }

    @Override
    public void onBackPressed() {
        // Back presses first go to Flutter as "pop". A reply of Boolean true means Flutter handled
        // it and nothing more happens; any other reply, including null or a non-Boolean, falls to
        // the double-press rule below.
        FlutterManager.getManager().sendMsg("pop", new BasicMessageChannel.Reply() {
            @Override
            public void reply(Object reply) {
                AppLog.info("FlutterManager pop reply " + reply);
                if (reply instanceof Boolean){
                    if ((boolean)reply){
                        // flutter 处理掉了
                        return;
                    }
                }
                // A second unhandled press within 3 seconds moves the task to the background
                // instead of finishing the activity; the first press only shows a hint and arms
                // backPressedOnce. With nonRoot false, moveTaskToBack acts only when this activity
                // is the root of its task.
                if (backPressedOnce) {
                    moveTaskToBack(false);
                } else {
                    backPressedOnce = true;
                    BitmapUtil.showToastResIdWithDuration(R.string.back_to_desktop_hint, Toast.LENGTH_SHORT);

                    // 3秒后重置标志
                    BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 3000);
                }
            }
        });
    }

    // =========================================================================================
    // 私有方法 - 初始化
    // =========================================================================================

    private void initServices() {
        // Registration order is receivers, then IM callbacks (which also start IM init), then the
        // network listener. The charge refresh waits 1 second and the notification prompt 3
        // seconds; the prompt is scheduled only when a user is logged in at this point.
        registerReceivers();
        initImCallbacks();
        registerNetworkListener();

        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenWallChargeManager.getInstance().refresh();
            }
        }, 1000);

        if (SessionManager.getInstance().isLogin()) {
            BitmapUtil.postToMainDelayed(() -> NotificationPermissionHelper.promptNotificationPermission(this), 3000);
        }

        // 安全日志
        try {
            SecurityLogManager.getInstance().appendLogEntry(1, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the activity; the SVGA/media setup and the HTTP cache sit in separate try
     * blocks so a failure in the first does not skip the cache install.
     */
    private synchronized void initSvgaAndHttpCache() {
        try {
            SVGAParser.Companion.shareParser().init(this);
            MediaConfig.INSTANCE.init(AppConfig.isFirstLaunch);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String dir = VideoHomePaths.httpCacheDir();
            if (CommonUtils.isNotEmptyText(dir)) {
                // Installs an HttpResponseCache of 128 * 1024 * 1024 = 134,217,728 bytes (128 MiB)
                // in the directory from VideoHomePaths; an empty or missing path leaves no cache
                // installed.
                HttpResponseCache.install(new File(dir), 128 * 1024 * 1024);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the IM init listener, then clears the IM cache and starts init; setting the listener
     * first means any callback raised during init finds it in place. The callbacks record progress
     * in imInitState and forward WebSocket status to Flutter.
     */
    private void initImCallbacks() {
        // IM 初始化回调
        SlothChatManager.getInstance().setOnInitChat(new SlothChatManager.OnInitChat() {
            @Override
            public void onInitFailed() {
                AppLog.info("IM初始化 onInitFailed");
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Failure is recorded only for a logged-in user; after logout the previous
                        // state is kept.
                        if (!SessionManager.getInstance().isLogin()) {
                            return;
                        }
                        imInitState = -100;
                    }
                });

            }

            @Override
            public void onInitFromDb() {
                AppLog.info("IM初始化 onInitFromDb");
                // Unlike the other callbacks this sets imInitState directly, without a login
                // check, and schedules handlePushMessage 1.4 seconds later; this is the only call
                // to it in this activity, so notification taps are routed only after a database
                // load.
                imInitState = 1;
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlePushMessage();
                    }
                }, 1400);
            }

            @Override
            public void onInitSucceed() {
                AppLog.info("IM初始化 onInitSucceed");
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Success is recorded even when no user is logged in.
                        imInitState = 100;
                    }
                });
            }

            @Override
            public void onIniting() {
                AppLog.info("IM初始化 onIniting");
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (!SessionManager.getInstance().isLogin()) {
                            return;
                        }
                        imInitState = 2;
                    }
                });
            }

            @Override
            public void onReady() {
                AppLog.info("IM初始化 onReady");
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (!SessionManager.getInstance().isLogin()) {
                            return;
                        }
                        imInitState = 0;
                    }
                });
            }

            @Override
            public void onWsFailed() {
                AppLog.info("IM初始化 onWsFailed");
                // A WebSocket failure marks IM as failed only when it had reached ready (0) and a
                // user is logged in; in every case Flutter is sent {"key":"onWsStatus","value":0}.
                if (imInitState == 0 && SessionManager.getInstance().isLogin()) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            imInitState = -100;
                        }
                    });
                }

                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject msg = new JSONObject();
                            msg.put("key", "onWsStatus");
                            msg.put("value", 0);
                            FlutterManager.getManager().sendMsg(msg, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onWsSucceed() {
                AppLog.info("IM初始化 onWsSucceed");
                if (imInitState == 0) {
                    SessionManager.getInstance().isLogin();
                }

                // Flutter is sent {"key":"onWsStatus","value":1} regardless of imInitState.
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject msg = new JSONObject();
                            msg.put("key", "onWsStatus");
                            msg.put("value", 1);
                            FlutterManager.getManager().sendMsg(msg, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


        // 清除缓存并初始化
        SlothChatManager.getInstance().clearCache();
        SlothChatManager.init(this);
    }

    private void registerReceivers() {

        // Every receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other apps
        // are not delivered to it. The session receiver listens to one fixed action; the others
        // take their action strings from SlothChat.
        registerReceiver(sessionReceiver, new IntentFilter("broadcast_action_session_changed_ivideo"), Context.RECEIVER_NOT_EXPORTED);

        // 注册未读消息接收器
        IntentFilter msgCountFilter = new IntentFilter(SlothChat.getInstance().getContactUpdateBroAction());
        msgCountFilter.addAction(SlothChat.getInstance().getTroopUpdateBroAction());
        // Priority 1000 puts this receiver ahead of the 999 receivers below for ordered broadcasts
        // of the contact and troop actions, which both filters share.
        msgCountFilter.setPriority(1000);
        registerReceiver(messageCountReceiver, msgCountFilter, Context.RECEIVER_NOT_EXPORTED);

        // 注册会话列表更新接收器
        conversationReceiver = new ConversationUpdateReceiver();
        // The list and adapter refresh actions both lead to the same full Flutter conversation
        // update.
        conversationReceiver.setListRefreshAction(new Runnable() {
            @Override
            public void run() {
                FlutterManager.getManager().updateConversations();
            }
        });
        conversationReceiver.setAdapterRefreshAction(new Runnable() {
            @Override
            public void run() {
                FlutterManager.getManager().updateConversations();
            }
        });
        conversationReceiver.setCallAction(new Runnable() {
            @Override
            public void run() {
                // An incoming call opens CallActivity only when VideoCallManager reports state 0;
                // in any other state the event is dropped here.
                if (VideoCallManager.getState() == 0) {
                    startActivity(new Intent(MainActivity.this, CallActivity.class));
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(SlothChat.getInstance().getConversationUpdateBroAction());
        filter.addAction(SlothChat.getInstance().getContactUpdateBroAction());
        filter.addAction(SlothChat.getInstance().getAsyncSlothGetNotifinBroAction());
        filter.addAction(SlothChat.getInstance().getVideoCallNotifinBroAction());
        filter.addAction(SlothChat.getInstance().getTroopUpdateBroAction());
        filter.addAction(SlothChat.getInstance().getSlothMsgRecallBroAction());
        filter.addAction(SlothChat.getInstance().getFriendGroupUpdateBroAction());
        filter.setPriority(999);
        registerReceiver(conversationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        roomConversationReceiver = new RoomConversationUpdateReceiver();
        // Room conversation updates and room messages both trigger updateRoomConversations.
        roomConversationReceiver.setConversationUpdateCallback(new Runnable() {
            @Override
            public void run() {
                FlutterManager.getManager().updateRoomConversations();
            }
        });
        roomConversationReceiver.setRoomMsgCallback(new Runnable() {
            @Override
            public void run() {
                FlutterManager.getManager().updateRoomConversations();
            }
        });
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(SlothChat.getInstance().getRoomConversationUpdateBroAction());
        filter2.addAction(SlothChat.getInstance().getRoomSlothMsgRecvBroAction());
        filter2.addAction(SlothChat.getInstance().getRoomSlothMsgRecallBroAction());
        filter2.setPriority(999);
        registerReceiver(roomConversationReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterReceivers() {
        // Each unregister has its own try block, so a receiver that was never registered, for
        // instance if registerReceivers threw partway, raises an IllegalArgumentException that is
        // logged without stopping the rest.
        if (messageCountReceiver != null) {
            try {
                unregisterReceiver(messageCountReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sessionReceiver != null){
            try {
                unregisterReceiver(sessionReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (conversationReceiver != null) {
            try {
                unregisterReceiver(conversationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (roomConversationReceiver != null) {
            try {
                unregisterReceiver(roomConversationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerNetworkListener() {
        try {
            // A default NetworkRequest is used, and the resulting status is pushed into
            // SessionManager rather than kept here.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        // Only validated networks update the status: Wi-Fi maps to WIFI, cellular
                        // to CELLULAR, and any other transport leaves the status unchanged. A
                        // network that is connected but not validated is ignored.
                        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && !isScreenSharing) {
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                SessionManager.getInstance().setNetStatus(SessionManager.NetStatus.WIFI);
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                SessionManager.getInstance().setNetStatus(SessionManager.NetStatus.CELLULAR);
                            }
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        // Losing any network sets OFFLINE when not screen sharing.
                        if (!isScreenSharing) {
                            SessionManager.getInstance().setNetStatus(SessionManager.NetStatus.OFFLINE);
                        }
                    }
                };
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetworkCallback() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // Skips removal when no callback was created; an exception from unregistering is
            // logged.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================================================================================
    // 私有方法 - 业务逻辑
    // =========================================================================================

    // 键盘回调
    private void setupKeyboardListener() {
        // The watcher observes the content view; its callbacks become {"key":"onSoftInputChange"}
        // messages to Flutter, with the height converted by BitmapUtil.pxToDpWithContext and
        // truncated to an int (for example 280.7 becomes 280), and 0 when the keyboard hides.
        KeyboardHeightWatcher keyboardHeightWatcher = new KeyboardHeightWatcher(findViewById(android.R.id.content), this);
        keyboardHeightWatcher.addListener(new KeyboardHeightWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardShown(int height) {
                JSONObject msg = new JSONObject();
                msg.put("key", "onSoftInputChange");
                msg.put("value", (int) BitmapUtil.pxToDpWithContext(MainActivity.this, height));
                FlutterManager.getManager().sendMsg(msg, null);
            }

            @Override
            public void onKeyboardHidden() {
                JSONObject msg = new JSONObject();
                msg.put("key", "onSoftInputChange");
                msg.put("value", 0);
                FlutterManager.getManager().sendMsg(msg, null);
            }
        });
    }

    /**
     * 跳转到其他页面
     */
    private void jumpToOtherActivity() {
        // jumpType 1 opens a chat with receiverId, 2 opens a friend page, 3 joins a video call and
        // 4 a voice call as non-initiator for the given conversation id. Ids of 0 or less skip the
        // jump, and 0 or unknown types do nothing.
        if (getIntent() == null) {
            return;
        }
        try {
            int jumpType = getIntent().getIntExtra("jumpType", 0);
            // 只跳转一次，避免每次 onResume 重复跳转
            getIntent().putExtra("jumpType", 0);
            AppLog.info("sloth,---jumpToOtherActivity----跳转type：" + jumpType);
            switch (jumpType) {
                case 1:
                    long receiverId = getIntent().getLongExtra("receiverId", 0L);
                    if (receiverId > 0) {
                        Intent contentIntent = new Intent(getBaseContext(), ImChatActivity.class);
                        contentIntent.putExtra("receiverId", receiverId);
                        startActivity(contentIntent);
                    }
                    break;
                case 2:
                    // Uses the cached count from notifyUnreadMessageCount: a count of 3 opens
                    // ImFriendListActivity and 0 opens ImAddFriendAndTroopActivity, both starting
                    // on page 2.
                    Intent contentIntent = new Intent(getBaseContext(), unreadMessageCount > 0 ? ImFriendListActivity.class : ImAddFriendAndTroopActivity.class);
                    contentIntent.putExtra("initPager", 2);
                    startActivity(contentIntent);
                    break;
                case 3:
                    long conId = getIntent().getLongExtra("com.fenvirel.im.CONVID", 0L);
                    if (conId > 0) {
                        Intent intent = new Intent(getBaseContext(), CallActivity.class);
                        intent.putExtra("com.fenvirel.im.VIDEO_CALL", true);
                        intent.putExtra("com.fenvirel.im.CONVID", conId);
                        intent.putExtra("com.fenvirel.im.INITIATOR", false);
                        startActivity(intent);
                    }
                    break;
                case 4:
                    long conId1 = getIntent().getLongExtra("com.fenvirel.im.CONVID", 0L);
                    boolean isSleep = getIntent().getBooleanExtra("com.fenvirel.im.SLEEP", false);
                    if (conId1 > 0) {
                        Intent intent = new Intent(getBaseContext(), VoiceCallActivity.class);
                        intent.putExtra("com.fenvirel.im.CONVID", conId1);
                        intent.putExtra("com.fenvirel.im.SLEEP", isSleep);
                        intent.putExtra("com.fenvirel.im.INITIATOR", false);
                        startActivity(intent);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePushMessage() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int push_flag = bundle.getInt("push_flag", 0);
                // Handles a notification tap only when push_flag is 1, and resets it to 0
                // afterwards so a repeated database load does not route the same tap twice.
                if (push_flag == 1) {
                    Logger.debug("sloth push handlePushMessage 处理第三方推送通知消息的点击响应!");
                    PushMessageData pushMessageData = (PushMessageData) bundle.getParcelable("push_data");
                    if (pushMessageData != null) {
                        Logger.debugFormat("sloth push pushMessageData: %s", pushMessageData.toString());
                        if (pushMessageData.getType() == MessageType.CHAT) {
                            long conversationId = 0;
                            // Chat type 1 routes by group id, any other chat type by user id. An
                            // existing conversation opens its chat screen; otherwise Flutter is
                            // sent "onChatMsgReceived".
                            if (pushMessageData.getChatType() == 1) {
                                conversationId = pushMessageData.getGroupId();
                            } else {
                                conversationId = pushMessageData.getUserId();
                            }

                            if (ManagerConversation.getInstance().getExistConversation(conversationId) != null) {
                                ActivityNavigator.openChat(this, conversationId);
                            } else {
                                FlutterManager.getManager().sendMsg("onChatMsgReceived", null);
                            }
                        } else if (pushMessageData.getType() == 5500) {
                            if (pushMessageData.getAction() == 9876) {
                                NotificationCenter.getInstance().openFlutterEntry(pushMessageData.getAction(), null, null);
                            } else {
                                NotificationCenter.getInstance().dispatchEvent(pushMessageData.getAction(), pushMessageData.getData(), null, null, 0, 0L);
                            }
                        } else if (pushMessageData.getType() == 8003 || pushMessageData.getType() == 8011) {
                            Intent friendListIntent = new Intent(getBaseContext(), ImFriendListActivity.class);
                            friendListIntent.putExtra("initPager", 2);
                            startActivity(friendListIntent);
                        } else if (pushMessageData.getType() == 8007
                                || pushMessageData.getType() == 8043 || pushMessageData.getType() == 8013) {
                            FlutterManager.getManager().sendMsg("onChatMsgReceived", null);
                        }
                    }
                    // push_flag is cleared even when push_data is missing, so a push without data
                    // is not retried.
                    intent.putExtra("push_flag", 0);
                }
            }
        }
    }

    private void handleApkInstallIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            int type = intent.getIntExtra("type", 0);
            // Only type 2 with a non-empty apk_path starts an install; other positive types and a
            // missing path do nothing.
            if (type > 0) {
                if (type == 2) { // 安装APK
                    String apk_path = intent.getStringExtra("apk_path");
                    if (CommonUtils.isNotEmptyText(apk_path)) {
                        ScreenInfo.installApk(this, new File(apk_path));
                    }
                }
            }
        }
    }

    private void notifyUnreadMessageCount() {
        // Skipped when not logged in, so the cached count keeps its previous value. The count is
        // read on the IM database pool, then stored and sent to Flutter as
        // {"key":"onAddMessage","value":count} through BitmapUtil.runOnWorker.
        if (!SessionManager.getInstance().isLogin()) {
            return;
        }

        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int count = SlothChat.getInstance().getmLinkManMsg();
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        unreadMessageCount = count;

                        JSONObject msg = new JSONObject();
                        msg.put("key", "onAddMessage");
                        msg.put("value", unreadMessageCount);
                        FlutterManager.getManager().sendMsg(msg, null);
                    }
                });
            }
        });
    }

    // =========================================================================================
    // 私有方法 - 工具方法
    // =========================================================================================

    private boolean checkOverlayPermission() {
        boolean systemAlertWindow = XXPermissions.isGranted(this, OVERLAY_PERMISSION);
        Logger.debug("sloth, systemAlertWindow has permission: " + systemAlertWindow);
        // Both the XXPermissions check and Settings.canDrawOverlays must pass; otherwise the
        // guidance dialog is shown and false is returned, so a false result always comes with a
        // visible prompt.
        if (!systemAlertWindow || !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return false;
        }
        return true;
    }

    void showOverlayPermissionDialog() {
        // A single ConfirmDialog2 is created lazily and reused, so repeated calls update and
        // re-show the same dialog instead of stacking new ones. Its button opens the system
        // overlay settings for this package with request code 18, handled in onActivityResult.
        if (mDialog == null) {
            mDialog = new ConfirmDialog2(this);
        }
        mDialog.setDismissOnClick(true);
        mDialog.setTitle(R.string.permission_guide_title);
        mDialog.setMessage(getString(R.string.permission_guide_2_0, getString(R.string.task_bar_icon_drawing)));
        mDialog.setPositiveButton(R.string.permission_guide_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));

                startActivityForResult(intent, 18);
            }
        });
        mDialog.show();
    }

    private static boolean isChatServiceEnabled() {
        if (SessionManager.getInstance().isLogin()) {
            // A chat_service_state of -1 means no saved choice and falls back to the session
            // level, enabled when above 0; otherwise only 1 enables. Example: unset with level 2
            // gives true, saved 0 gives false whatever the level. Logged-out users always get
            // false.
            int state = ImDbOpera.getInstance().getBooleaSetting("chat_service_state", -1);
            if (state == -1) {
                return SessionManager.getInstance().getLevel() > 0;
            } else {
                return state == 1;
            }
        }
        return false;
    }

    private int getSkipVersion() {
        // The skipped version is stored as a string; a missing or unparseable value reads as 0.
        return CommonUtils.parseIntObjectOr(PrefsStore.getString("skip_version"), 0);
    }

    // =========================================================================================
    // 推送回调
    // =========================================================================================

    @Override
    public void onPushTokenReceived(PushRegistration registration) {

        // Puts the channel, token and current language code into a PushChannelBean and hands it to
        // SlothChatManager; nothing is stored in this activity.
        AppLog.info("sloth push 获取推送token 获取成功 type:" + registration.getChannel());
        PushChannelBean pushChannelBean = new PushChannelBean();
        pushChannelBean.setDevice_channel(registration.getChannel());
        pushChannelBean.setDevice_token(registration.getToken());
        pushChannelBean.setDevice_lang(AppConfig.getLanguageCode());

        SlothChatManager.getInstance().setPushChannelBean(pushChannelBean);
    }

    // =========================================================================================
    // 静态工具方法
    // =========================================================================================

    public static void refreshLanguage() {
        // Updates the locale of the current instance's Resources; with no live instance the call
        // does nothing.
        if (instance != null) {
            Logger.debug("sloth.......main  updateLanguage...");
            LocaleHelper.updateResourcesLocale(instance.getResources());
        }
    }

    private void checkAppUpdate() {

        // Update checks are throttled to one per 72,000,000 ms (20 hours) since the last stored
        // check; with no stored time the value reads as 0 and the check runs. The time is saved
        // only after a response carries a VersionModel, and requestFailed does nothing, so a
        // failed request allows a retry on the next onCreate.
        if (System.currentTimeMillis() - getLastUpdateCheckTime() < 72000000L) {
            return;
        }
        // The text-to-pictures directory is cleared only when AppConfig reports initialization,
        // and only on runs that pass the throttle above.
        if (AppConfig.isInitialized) {
            VideoHomePaths.clearText2PicturesDir();
        }

        AppAboutActivity.checkVersion(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                try {
                    final VersionModel versionModel = (VersionModel) request.getDataModel();
                    if (versionModel != null) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                // A dialog is shown only for a version newer than the installed
                                // one, and then only when the update is forced or
                                // ScreenInfo.isVersionAfter compares it past the skipped version.
                                if (ScreenInfo.isNewVersion(MainActivity.this, versionModel.getVersion())) {
                                    boolean isForceUpdate = versionModel.getForceUpdate() == 1;
                                    if (isForceUpdate || ScreenInfo.isVersionAfter(getSkipVersion(), versionModel.getVersion())) {
                                        ConfirmDialog confirmDialog = new ConfirmDialog(MainActivity.this);
                                        confirmDialog.setTitle(getString(R.string.new_version_found) + versionModel.getName());
                                        confirmDialog.setMessage(getString(R.string.update_now));
                                        confirmDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ScreenInfo.openAppMarket(MainActivity.this, getPackageName(), null);
                                            }
                                        });
                                        // Optional updates can be declined, which stores the
                                        // version as skipped; forced updates lose the cancel
                                        // button and back-key cancel, and neither kind closes on
                                        // an outside touch.
                                        if (!isForceUpdate) {
                                            confirmDialog.setCancelListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    saveSkipVersion(versionModel.getVersion());
                                                }
                                            });
                                        } else {
                                            confirmDialog.hideCancelButton();
                                            confirmDialog.setCancelable(false);
                                        }
                                        confirmDialog.setCanceledOnTouchOutside(false);
                                        confirmDialog.show();
                                    }
                                }
                            }
                        });
                        // Saved for any non-null VersionModel, whether or not a dialog appears.
                        saveLastUpdateCheckTime(System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
            }
        });
    }

    public static void saveSkipVersion(int version) {
        PrefsStore.putString("skip_version", String.valueOf(version));
    }

    private long getLastUpdateCheckTime() {
        // Stored in milliseconds as a string; absent or unparseable reads as 0, which makes the
        // next check due.
        return CommonUtils.parseLongObjectOr(PrefsStore.getString("last_check_update_time"), 0L);
    }

    private void saveLastUpdateCheckTime(long time) {
        PrefsStore.putString("last_check_update_time", String.valueOf(time));
    }

    public static void startVideoCallService() {
        // Uses the live instance as Context; does nothing when none exists, and exceptions from
        // starting the service are logged.
        if (instance != null) {
            try {
                MyVideoCallService.startCallService(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopVideoCallService() {
        // Same instance guard and exception handling as startVideoCallService.
        if (instance != null) {
            try {
                MyVideoCallService.stopCallService(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void updateSystemDarkMode() {
        try {
            int darkModeType = DarkModeUtil.getDarkMode();
            // Mode 2 follows the system night flag: night-off restores the default skin, night-on
            // loads the "night" skin, and an undefined night flag changes nothing. Mode 1 always
            // loads "night"; any other value restores the default.
            if (darkModeType == 2) {
                int uiMode = getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
                    SkinManager.getInstance().restoreDefaultSkin();
                } else if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
                    SkinManager.getInstance().loadSkin("night", 1);
                }
            } else if (darkModeType == 1) {
                SkinManager.getInstance().loadSkin("night", 1);
            } else {
                SkinManager.getInstance().restoreDefaultSkin();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
