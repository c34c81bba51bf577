package com.fenvirel.im;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.crypto.AesCipher;
import app.im.socket.ChatSocketThread;
import app.strategy.NetworkAccessManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.MainActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.synchfun.SplashActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.RelayServer;

/**
 * The app logged in to the IM server that the chat relay stands in for, as on a phone: the UI is
 * up (its task based on MainActivity), the IM services run in their own process (calls reach them
 * as parcels) and the UI's IM manager binds them and logs in.
 */
public final class ImRelaySession {

    private ImRelaySession() {
    }

    public static void login(long me) throws Exception {
        standin.StandIns.start();
        ImTestServer.login(me);
        ChatConfig.CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWsUrl();
        if (ChatSocketThread.connectHandler != null) {
            ChatSocketThread.resetSocket();
        }
        GreenDaoManager.setDbName(me);
        Application app = services();
        ImTestServer.freshChatManager();
        SlothChatManager.init(app);
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());
    }

    /**
     * The phone's part: the servers are up, the IM services run when the app binds them (in their
     * own process) and MainActivity's task is the one running.
     */
    public static Application services() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, ChatConfig.APP_MAIN_ACTIVITY);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        standin.StandIns.start();
        bindable(app, CoreService.class, new RemoteBinder(Robolectric.buildService(CoreService.class).create().get().onBind(null)));
        bindable(app, GetService.class, Robolectric.buildService(GetService.class).create().get().onBind(null));
        return app;
    }

    /**
     * The user (signed up earlier) starts the app from the launcher: the splash, its consent, the
     * main screen; returns the main screen once its IM has logged in to the relay.
     */
    public static MainActivity startFromLauncher() throws Exception {
        Application app = services();
        // a start from the launcher is a new process with a new IM manager: one left by an earlier
        // test takes the main screen's init, under a second after its own, as a repeat and skips it
        ImTestServer.freshChatManager();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.Bl).performClick();
        ShadowLooper.idleMainLooper();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());
        return main;
    }

    /** The screen that the home (Flutter) page's method call opens. */
    public static <T extends Activity> T fromHome(MainActivity main, String method, Object arguments, Class<T> screen) {
        main.getFlutterEngine().getDartExecutor().methodCallFromDart(VideoHomeApplication.flutterChatMethodChannel,
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    public void success(Object r) { }
                    public void error(String c, String m, Object d) { }
                    public void notImplemented() { }
                });
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The user logs out (the session ends and the IM connection with it), and a while passes. */
    public static void logOut() throws Exception {
        SessionManager.getInstance().logout();
        ImTestServer.waitFor(() -> !SessionManager.getInstance().isLogin() && !ChatSocketThread.isWebSocketConnected());
        long later = System.currentTimeMillis() + 1500;
        ImTestServer.waitFor(() -> System.currentTimeMillis() > later);
    }

    /** The user (signed up with AppSteps.signUp) logs in again; returns once the IM has logged in. */
    public static void logIn(String phone) throws Exception {
        SessionManager.getInstance().loginWithPassword(phone, "secret-" + phone, ok -> { });
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());
    }

    /** The IM frames of this type that reached the relay, opened. */
    public static List<JSONObject> framesOfType(int type) {
        List<JSONObject> found = new ArrayList<>();
        for (String r : new ArrayList<>(RelayServer.received)) {
            try {
                JSONObject f = JSON.parseObject(AesCipher.decrypt(r.substring(r.indexOf(' ') + 1).trim(), ChatConfig.CHAT_AES_KEY));
                if (f != null && f.getIntValue("type") == type) {
                    found.add(f);
                }
            } catch (RuntimeException notAnImFrame) {
                // room frames are plain JSON
            }
        }
        return found;
    }

    private static void bindable(Application app, Class<?> service, IBinder binder) {
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** A binder seen from another process: no local interface, every call goes through transact. */
    static class RemoteBinder extends Binder {
        private final IBinder service;

        RemoteBinder(IBinder service) {
            this.service = service;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.setDataPosition(0);
            return service.transact(code, data, reply, flags);
        }
    }
}
