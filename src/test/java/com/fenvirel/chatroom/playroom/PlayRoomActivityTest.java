/*
 * Opens a game wall room the way its type 3 page does. A RoomSideClient acting as owner logs in
 * (5001, answered by 5002), creates a b_type 13 room whose content names the game's play_url
 * (5011/5012), and enters it (5021/5022). PlayRoomActivity is then started with that room_id. Its
 * WebView must load the game URL, and the owner must hear a 5023 whose user id is the logged-in
 * user's.
 */
package com.fenvirel.chatroom.playroom;

import static com.fenvirel.AppSteps.register;
import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.imAway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

/**
 * A game wall room, made on the room server by its owner with a game, opened as
 * BaseFlutterActivity's "competePage" (type 3) opens it: the room is asked for and joined, and the
 * room's game page is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void wallRoomIsJoinedAndItsGameLoads() throws Exception {
        imAway();
        // The account registered here is the one the activity joins as, which the last check
        // compares with the 5023's user id.
        register("13600000403", "secret4");
        RoomSideClient owner = new RoomSideClient();
        owner.connectBlocking(5, TimeUnit.SECONDS);
        owner.send("{\"type\":5001,\"user_id\":9403,\"term_type\":2}");
        assertNotNull(owner.await(5002));
        String gameUrl = "https://share.playhub.example/play-game/index.html?game=2048";
        // JSON.toJSONString of a String yields a quoted, escaped string, so "content" carries the
        // game as a JSON text inside the message, not as a nested object.
        owner.send("{\"type\":5011,\"b_type\":13,\"permission\":1,\"max_member\":4,\"content\":"
                + JSON.toJSONString("{\"title\":\"2048\",\"play_url\":\"" + gameUrl + "\"}") + "}");
        // The server picks the room id; it is read from the 5012 answer and used for the join and
        // the activity intent.
        long roomId = owner.await(5012).getJSONObject("room").getLongValue("room_id");
        // The owner enters its own room with inout 1 so it is present and receives the 5023 when
        // the player comes in.
        owner.send("{\"type\":5021,\"b_type\":13,\"user_id\":9403,\"room_id\":" + roomId + ",\"inout\":1,\"active\":1}");
        assertNotNull(owner.await(5022));

        // room_id goes in as a long extra; wall_id is a plain string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRoomActivity.class)
                .putExtra("room_id", roomId).putExtra("wall_id", "w1");
        PlayRoomActivity activity = Robolectric.buildActivity(PlayRoomActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.vl);
        // The page is loaded only after the room has been fetched and joined over the network, so
        // the test waits for any loaded URL before comparing it.
        await(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(gameUrl, Shadows.shadowOf(page).getLastLoadedUrl());
        JSONObject in = owner.await(5023);
        assertNotNull("the owner hears the player come in", in);
        assertEquals(SessionManager.getInstance().getUserId(), in.getJSONObject("user").getLongValue("id"));
        // Closes the owner's socket so it does not outlive this test.
        owner.close();
    }
}
