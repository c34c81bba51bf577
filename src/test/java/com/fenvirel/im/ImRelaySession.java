package com.fenvirel.im;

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
import app.jalnotro.NetworkAccessManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, ChatConfig.APP_MAIN_ACTIVITY);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        standin.StandIns.start();
        ImTestServer.login(me);
        ChatConfig.CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWsUrl();
        if (ChatSocketThread.connectHandler != null) {
            ChatSocketThread.resetSocket();
        }
        GreenDaoManager.setDbName(me);
        bindable(app, CoreService.class, new RemoteBinder(Robolectric.buildService(CoreService.class).create().get().onBind(null)));
        bindable(app, GetService.class, Robolectric.buildService(GetService.class).create().get().onBind(null));
        ImTestServer.freshChatManager();
        SlothChatManager.init(app);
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
