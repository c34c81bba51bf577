package com.fenvirel.chatroom.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.util2.ActivityNavigator;
import standin.StandIns;

/**
 * P4-01: a wall cinema room, made on the room server by another member with a local movie, opened
 * as ActivityNavigator.openCinemaRoom opens it: the room is joined, the clock synced with the room
 * server, the movie file loaded, and a chat line reaches the other member through the relay. A
 * private room for a friend (ActivityNavigator.openCinemaPrivate) starts without a movie; its
 * owner picks one and it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaPrivateActivityTest {

    /** The other member, on the room socket. */
    public static final class OtherMember extends WebSocketClient {
        final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        public OtherMember() throws Exception {
            super(new URI(ChatConfig.ROOM_CHAT_DOMAIN));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            received.add(JSON.parseObject(message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        /** Waits (running the app's main looper) for the next message of the given type. */
        public JSONObject await(int type) throws InterruptedException {
            for (int i = 0; i < 200; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                JSONObject m = received.poll(20, TimeUnit.MILLISECONDS);
                if (m != null && m.getIntValue("type") == type) {
                    return m;
                }
            }
            return null;
        }
    }

    private OtherMember other;
    private ActivityController<CinemaPrivateActivity> controller;

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (other != null) {
            other.close();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The IM service is not up: what the room sends there waits. */
    private static void imAway() throws Exception {
        ImTestServer.freshChatManager();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), CoreService.class));
    }

    // P4-01
    @Test
    public void roomPlaysItsLocalMovieAndChatReachesTheOtherMember() throws Exception {
        imAway();
        AtomicBoolean signedUp = new AtomicBoolean();
        SessionManager.getInstance().register(1, "secret4", null, null, "13600000401", null, r -> signedUp.set(true));
        await(signedUp::get);
        File movieFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie.mp4");
        try (FileOutputStream out = new FileOutputStream(movieFile)) {
            out.write(new byte[1024]);
        }
        String movieUrl = "file://" + movieFile.getAbsolutePath();

        // the other member makes a two-seat cinema room with the movie
        other = new OtherMember();
        other.connectBlocking(5, TimeUnit.SECONDS);
        other.send("{\"type\":5001,\"user_id\":9401,\"term_type\":2}");
        assertNotNull("login", other.await(5002));
        JSONObject movie = new JSONObject();
        movie.put("name", "Home movie");
        movie.put("url", movieUrl);
        JSONObject create = new JSONObject();
        create.put("type", 5011);
        create.put("b_type", 1);
        create.put("permission", 0);
        create.put("max_member", 2);
        create.put("content", movie.toJSONString());
        other.send(create.toJSONString());
        long roomId = other.await(5012).getJSONObject("room").getLongValue("room_id");

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCinemaRoom(launcher, roomId, 2, "", "");
        Intent intent = Shadows.shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(CinemaPrivateActivity.class, intent).setup();
        CinemaPrivateActivity activity = controller.get();
        await(() -> activity.playerLayout.getVideoUrl() != null);
        assertEquals(movieUrl, activity.playerLayout.getVideoUrl());

        // the other member comes in and hears the chat
        other.send("{\"type\":5021,\"b_type\":1,\"user_id\":9401,\"room_id\":" + roomId + ",\"inout\":1,\"active\":1}");
        assertEquals(0, other.await(5022).getIntValue("code"));
        ((EditText) activity.findViewById(R.id.input_edit)).setText("hello room");
        activity.findViewById(R.id.send_button).performClick();
        JSONObject chat = other.await(11013);
        assertNotNull("chat line", chat);
        assertEquals("hello room", chat.getString("content"));
        assertEquals(SessionManager.getInstance().getUserId(), chat.getJSONObject("user").getLongValue("id"));
    }

    // P4-01
    @Test
    public void privateRoomForAFriendIsJoinedAndTheOwnersPickPlays() throws Exception {
        imAway();
        AtomicBoolean signedUp = new AtomicBoolean();
        SessionManager.getInstance().register(1, "secret4", null, null, "13600000413", null, r -> signedUp.set(true));
        await(signedUp::get);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCinemaPrivate(launcher, 1, 9413L);
        controller = Robolectric.buildActivity(CinemaPrivateActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
        CinemaPrivateActivity activity = controller.get();
        await(() -> activity.isOwner() && activity.findViewById(R.id.select_movie).getVisibility() == android.view.View.VISIBLE);

        activity.findViewById(R.id.select_movie).performClick();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        com.fenvirel.chatroom.model.MovieModel movie = new com.fenvirel.chatroom.model.MovieModel();
        movie.setName("Ours");
        movie.setUrl("http://127.0.0.1/ours.mp4");
        Shadows.shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("data", movie));
        await(() -> "http://127.0.0.1/ours.mp4".equals(activity.playerLayout.getVideoUrl()));
        assertEquals("http://127.0.0.1/ours.mp4", activity.playerLayout.getVideoUrl());
    }
}
