package com.fenvirel.chatroom.playroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import app.playroom.PlayRoomSignalClientTest;

/**
 * P4-21: a game wall room, made on the room server by its owner with a game, opened as
 * BaseFlutterActivity's "competePage" (type 3) opens it: the room is asked for and joined, and the
 * room's game page is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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

    // P4-21
    @Test
    public void wallRoomIsJoinedAndItsGameLoads() throws Exception {
        imAway();
        AtomicBoolean signedUp = new AtomicBoolean();
        SessionManager.getInstance().register(1, "secret4", null, null, "13600000403", null, r -> signedUp.set(true));
        await(signedUp::get);
        PlayRoomSignalClientTest.RoomSide owner = new PlayRoomSignalClientTest.RoomSide();
        owner.connectBlocking(5, TimeUnit.SECONDS);
        owner.send("{\"type\":5001,\"user_id\":9403,\"term_type\":2}");
        assertNotNull(owner.await(5002));
        String gameUrl = "https://share.playhub.example/play-game/index.html?game=2048";
        owner.send("{\"type\":5011,\"b_type\":13,\"permission\":1,\"max_member\":4,\"content\":"
                + JSON.toJSONString("{\"title\":\"2048\",\"play_url\":\"" + gameUrl + "\"}") + "}");
        long roomId = owner.await(5012).getJSONObject("room").getLongValue("room_id");
        owner.send("{\"type\":5021,\"b_type\":13,\"user_id\":9403,\"room_id\":" + roomId + ",\"inout\":1,\"active\":1}");
        assertNotNull(owner.await(5022));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRoomActivity.class)
                .putExtra("room_id", roomId).putExtra("wall_id", "w1");
        PlayRoomActivity activity = Robolectric.buildActivity(PlayRoomActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.vl);
        await(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(gameUrl, Shadows.shadowOf(page).getLastLoadedUrl());
        JSONObject in = owner.await(5023);
        assertNotNull("the owner hears the player come in", in);
        assertEquals(SessionManager.getInstance().getUserId(), in.getJSONObject("user").getLongValue("id"));
        owner.close();
    }
}
