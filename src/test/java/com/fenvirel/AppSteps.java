package com.fenvirel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.table.Contact;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.web.ApiRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.StandIns;

/**
 * What the tests of many parts do alike: wait while the main looper runs, sign users up against
 * the stand-in API server, send it requests, and read the codes it sent and the requests it got.
 * A test class that extends it runs against the stand-in servers and ends each test's login.
 */
public class AppSteps {

    protected AppSteps() {
    }

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @After
    public void logOut() {
        // the session lives in the process, which the next test shares
        SessionManager.getInstance().logoutLocal();
    }

    /** Runs the main looper until done holds; fails when it does not hold within ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 200) {
                throw new AssertionError("still not so after ten seconds");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until every request the app has sent is answered and handled (the screens' loads are done). */
    public static void awaitRequestsAnswered() throws InterruptedException {
        try {
            Field sent = app.request.RequestQueue.class.getDeclaredField("allRequests");
            sent.setAccessible(true);
            java.util.Set<?> pending = (java.util.Set<?>) sent.get(com.fenvirel.web.NetWorkManager.getManager());
            await(() -> {
                synchronized (pending) {
                    return pending.isEmpty();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a new user through the session, which then holds it; returns once the server answered. */
    public static void register(String phone, String password) throws InterruptedException {
        AtomicBoolean ready = new AtomicBoolean();
        SessionManager.getInstance().register(1, password, null, null, phone, null, null, null, r -> ready.set(true));
        await(ready::get);
    }

    /** Registers a new user whose password is "secret-" and the phone. */
    public static void signUp(String phone) throws InterruptedException {
        register(phone, "secret-" + phone);
    }

    /** Stores a user on the server with one signup request; the app's session is left as it is. */
    public static void signUpOnServer(String phone, String password) throws InterruptedException {
        sendAndWait(new ApiRequest("api/user/signup").addParam("telephone", phone).addParam("password", password));
    }

    /** Sends one request and waits until it is answered, whichever way. */
    public static void sendAndWait(ApiRequest request) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest r, int code, String message) {
                done.set(true);
            }

            @Override
            public void requestFinished(ApiRequest r) {
                done.set(true);
            }
        }).sendRequest(1);
        await(done::get);
    }

    /** Sends one request as the logged-in user and gives back its data object. */
    public static JSONObject call(ApiRequest request) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest r, int code, String message) {
                reply.set(message);
            }

            @Override
            public void requestFinished(ApiRequest r) {
                reply.set(r.getDataObject());
            }
        }).sendRequest(1);
        await(() -> reply.get() != null);
        return (JSONObject) reply.get();
    }

    /** Posts a form straight to the stand-in server; answers the id of what it stored. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("standin.port", 18080)
                + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes());
        }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes())).getJSONObject("data").getString("id");
    }

    /** Starts the screen that a tap on viewId of the given (already started) screen opens. */
    public static <T extends Activity> T tap(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The code the stand-in server sent to this phone (or "captcha": the picture's), as the user reads it. */
    @SuppressWarnings("unchecked")
    public static String smsCode(String key) {
        try {
            Field codes = Class.forName("standin.Routes").getDeclaredField("codes");
            codes.setAccessible(true);
            return ((Map<String, String>) codes.get(null)).get(key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the server got a request to path (with key = value, unless key is null). */
    public static boolean received(String path, String key, String value) {
        return receivedSince(0, path, key, value);
    }

    /** Whether the server got such a request at or after position from of its request log. */
    public static boolean receivedSince(int from, String path, String key, String value) {
        synchronized (ApiServer.requests) {
            for (Map<String, Object> r : ApiServer.requests.subList(from, ApiServer.requests.size())) {
                if (path.equals(r.get("path")) && (key == null || value.equals(String.valueOf(((Map<?, ?>) r.get("params")).get(key))))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores a friend in the IM database of the user whose database is open. */
    public static void storeFriend(long userId, String nickname) {
        Contact contact = new Contact();
        contact.setUserId(userId);
        contact.setNickname(nickname);
        contact.setType(Contact.TYPE_FRI);
        contact.setFlag(Contact.FLAG_USER);
        ImDbOpera.getInstance().insertContact(contact);
    }

    /**
     * The chat sends its message broadcasts ordered (SlothChat.sendBroadCast), from the main thread and from its
     * database threads. Android gives each ordered broadcast its own result when it delivers it; Robolectric sets it
     * on the receiver when the broadcast is sent, so a second one sent to the same receiver before the first is
     * delivered (a message's and a contact change's, in either order) replaces it, and the delivery of the first
     * finishes the second's: "Broadcast already finished". Here each delivery takes the results in the order sent.
     */
    @Implements(BroadcastReceiver.class)
    public static class ReceiverResultOnDelivery extends ShadowBroadcastReceiver {
        @RealObject
        BroadcastReceiver real;
        private final Queue<BroadcastReceiver.PendingResult> sent = new ConcurrentLinkedQueue<>();

        @Implementation
        protected void setPendingResult(BroadcastReceiver.PendingResult result) {
            sent.add(result);
        }

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            try {
                java.lang.reflect.Field current = BroadcastReceiver.class.getDeclaredField("mPendingResult");
                current.setAccessible(true);
                current.set(real, sent.poll());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onReceive(context, intent, abort);
        }
    }

    /** A provider of the device's data that the app only queries; a test fills in query. */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
