package com.fenvirel.im;

import android.content.Intent;

import app.crypto.AesCipher;
import app.util2.PrefsStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import app.im.socket.ChatSocketThread;

import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.IChatInterface;
import com.fenvirel.im.chat.LoginCallBack;
import com.fenvirel.im.chat.LoginData;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.manager.SessionManager;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test side of the IM websocket: frames are AES text (ChatConfig.CHAT_AES_KEY), as the chat
 * server speaks. Points ChatConfig at itself and logs a user in to the session.
 */
public class ImTestServer extends WebSocketServer {

    public final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
    private volatile WebSocket peer;

    public ImTestServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /**
     * Starts listening, ends any earlier IM session (as a logout does), logs userId in and points
     * the IM client here (a socket already running reconnects, as on a network change).
     */
    public ImTestServer begin(long userId) throws Exception {
        start();
        waitFor(() -> getPort() > 0);
        login(userId);
        ChatConfig.CHAT_DOMAIN_INTERNET = "ws://127.0.0.1:" + getPort();
        if (ChatSocketThread.connectHandler != null) {
            ChatSocketThread.resetSocket();
        }
        return this;
    }

    /**
     * Logs userId in to a new CoreService the way the UI process does (login callback through the
     * binder) and answers the login frame; returns the service's binder once logged in.
     */
    public IChatInterface loginCoreService(long userId) throws Exception {
        begin(userId);
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        IChatInterface binder = IChatInterface.Stub.asInterface(service.onBind(new Intent()));
        final boolean[] loggedIn = {false};
        binder.setLoginCallBack(new LoginData(userId, "cookie"), new LoginCallBack.Stub() {
            @Override public void onLoginFailed() { }
            @Override public void onLoginSucceed(int version) { loggedIn[0] = true; }
        });
        next(9025);
        send("{\"type\":9026,\"error\":0,\"content\":{\"version_id\":1}}");
        waitFor(() -> loggedIn[0]);
        return binder;
    }

    /**
     * A new UI process for the IM manager: earlier tests in this JVM left it bound to services of
     * their own (gone) application, with their unsent messages held, and its init runs at most
     * once a second.
     */
    public static void freshChatManager() throws Exception {
        java.lang.reflect.Constructor<SlothChatManager> c = SlothChatManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        field("instance").set(null, c.newInstance());
        field("chatBindState").set(null, 0);
        ((java.util.Map<?, ?>) field("slothMsgs").get(null)).clear();
        ((java.util.Map<?, ?>) field("roomSlothMsgs").get(null)).clear();
    }

    /**
     * The IM facade of a new process: it keeps the first Application it saw, and each test runs
     * in a new one (the running tasks, started activities and notifications are that one's).
     */
    public static void freshSlothChat() throws Exception {
        java.lang.reflect.Field f = com.fenvirel.im.chat.SlothChat.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(com.fenvirel.im.chat.SlothChat.getInstance(), null);
    }

    private static java.lang.reflect.Field field(String name) throws Exception {
        java.lang.reflect.Field f = SlothChatManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Ends any earlier IM session and logs userId in. */
    public static void login(long userId) {
        CoreService.clearChatData();
        PrefsStore.putString("session_current_user", "{\"id\":" + userId + ",\"nickname\":\"me\"}");
        SessionManager.getInstance().restoreSession();
    }

    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { peer = conn; }
    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
    @Override public void onMessage(WebSocket conn, String message) {
        frames.add(JSON.parseObject(AesCipher.decrypt(message, ChatConfig.CHAT_AES_KEY)));
    }
    @Override public void onError(WebSocket conn, Exception ex) { }
    @Override public void onStart() { standin.RelayServer.keepFlushing(this, "im-test-flush"); }

    public void send(String json) {
        peer.send(AesCipher.encrypt(json, ChatConfig.CHAT_AES_KEY));
    }

    /** The next frame of this type (-1: an acknowledgement {"_id": n}), skipping others. */
    public JSONObject next(int type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            tick();
            JSONObject f = frames.poll(20, TimeUnit.MILLISECONDS);
            if (f != null && (type == -1 ? f.containsKey("_id") : Integer.valueOf(type).equals(f.get("type")))) {
                return f;
            }
        }
        throw new AssertionError("no frame of type " + type);
    }

    /**
     * Lets 50 ms of the (paused) clock pass: the main looper runs what falls due, and the IM
     * threads' delayed messages (connect, login, retries) come due too.
     */
    public static void tick() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits (running the main looper and the clock) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            tick();
            Thread.sleep(20);
        }
    }
}
