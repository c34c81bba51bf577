package com.fenvirel.chatroom.cinema;

import static com.fenvirel.AppSteps.register;
import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.imAway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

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

    /** The other member, on the room socket (the screenwall tests name it so). */
    public static final class OtherMember extends RoomSideClient {
        public OtherMember() throws Exception {
        }
    }

    private RoomSideClient other;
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

    // P4-01
    @Test
    public void roomPlaysItsLocalMovieAndChatReachesTheOtherMember() throws Exception {
        imAway();
        register("13600000401", "secret4");
        File movieFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie.mp4");
        try (FileOutputStream out = new FileOutputStream(movieFile)) {
            out.write(new byte[1024]);
        }
        String movieUrl = "file://" + movieFile.getAbsolutePath();

        // the other member makes a two-seat cinema room with the movie
        other = new RoomSideClient();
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
        register("13600000413", "secret4");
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
