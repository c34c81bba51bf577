package com.fenvirel.chatroom.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.ChatConfig;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/**
 * P4-01: the cinema room as ActivityNavigator.openCinemaRoom starts it. A second client on the
 * room relay plays the room server's part (login, room info, join, clock) and then is the other
 * member: the room's local movie file is loaded and a chat line reaches the other client.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaPrivateActivityTest {

    /** The other end of the room relay: everything the activity sends arrives here. */
    static final class OtherClient extends WebSocketClient {
        final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        OtherClient() throws Exception {
            super(new URI(ChatConfig.ROOM_CHAT_DOMAIN));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            JSONObject m = JSON.parseObject(message);
            m.put("arrived", System.currentTimeMillis());
            received.add(m);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        /** Waits (running the app's main looper) for the next message of the given type. */
        JSONObject await(int type) throws InterruptedException {
            for (int i = 0; i < 200; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                JSONObject m = received.poll(50, TimeUnit.MILLISECONDS);
                if (m != null && m.getIntValue("type") == type) {
                    return m;
                }
            }
            return null;
        }
    }

    private OtherClient other;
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

    @Test
    public void roomPlaysItsLocalMovieAndChatReachesTheOtherMember() throws Exception {
        AtomicBoolean signedUp = new AtomicBoolean();
        SessionManager.getInstance().register(1, "secret4", null, null, "13600000401", null, r -> signedUp.set(true));
        for (int i = 0; i < 200 && !signedUp.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        other = new OtherClient();
        other.connectBlocking(5, TimeUnit.SECONDS);
        long self = SessionManager.getInstance().getUserId();
        File movieFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie.mp4");
        try (FileOutputStream out = new FileOutputStream(movieFile)) {
            out.write(new byte[1024]);
        }
        String movieUrl = "file://" + movieFile.getAbsolutePath();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaPrivateActivity.class)
                .putExtra("type", 0).putExtra("room_id", 5L).putExtra("wall_id", "").putExtra("history_id", "");
        controller = Robolectric.buildActivity(CinemaPrivateActivity.class, intent).setup();
        CinemaPrivateActivity activity = controller.get();

        // the room server's part
        assertNotNull("login", other.await(5001));
        other.send("{\"type\":5002,\"code\":0}");
        JSONObject query = other.await(5031);
        assertEquals(5, query.getLongValue("room_id"));
        JSONObject owner = new JSONObject();
        owner.put("id", self);
        owner.put("nickname", "me");
        JSONObject movie = new JSONObject();
        movie.put("name", "Home movie");
        movie.put("url", movieUrl);
        JSONObject room = new JSONObject();
        room.put("room_id", 5);
        room.put("b_type", 1);
        room.put("host", self);
        room.put("owner", owner);
        room.put("members", new Object[]{owner});
        room.put("content", movie.toJSONString());
        JSONObject info = new JSONObject();
        info.put("type", 5032);
        info.put("b_type", 1);
        info.put("code", 0);
        info.put("room", room);
        other.send(info.toJSONString());
        assertNotNull("join", other.await(5021));
        info.put("type", 5022);
        other.send(info.toJSONString());
        // clock sync: each query is answered with the time it arrived, until the movie loads
        for (int i = 0; i < 30 && activity.playerLayout.getVideoUrl() == null; i++) {
            JSONObject clockQuery = other.await(5081);
            if (clockQuery != null) {
                other.send("{\"type\":5082,\"b_type\":1,\"room_id\":5,\"clock\":" + clockQuery.getLongValue("arrived") + "}");
            }
        }
        assertEquals(movieUrl, activity.playerLayout.getVideoUrl());

        // chat to the other member
        ((EditText) activity.findViewById(R.id.input_edit)).setText("hello room");
        activity.findViewById(R.id.send_button).performClick();
        JSONObject chat = other.await(11011);
        assertNotNull("chat line", chat);
        assertEquals("hello room", chat.getString("content"));
        assertEquals(5, chat.getLongValue("room_id"));
    }
}
