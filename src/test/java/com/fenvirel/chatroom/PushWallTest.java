/*
 * Checks that pushing a movie or a game to the wall publishes a push_to_wall request whose rule
 * names a room. imUp starts the local servers, logs the IM user in and wires the app's service
 * binds to real CoreService and GetService instances. A test then opens a push-wall activity,
 * hands it a picked movie or game as an activity result, fills in the text and presses push.
 * pushed polls the shared ApiServer.requests log for that push and parses its rule, and
 * endWallPing stops the status timer after each test.
 */
package com.fenvirel.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.cinema.CinemaPushWallActivity;
import com.fenvirel.chatroom.model.GameModel;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.chatroom.playroom.PlayPushWallActivity;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.synchfun.R;
import app.strategy.NetworkAccessManager;
import app.screenshare.ScreenWallChargeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

import app.im.socket.ChatSocketThread;
import standin.ApiServer;
import standin.StandIns;

/**
 * Pushing to the wall: the room is made on the room server through the IM socket (as
 * ChatRoomManager.sendCreateRoom sends it), and the wall entry is then published with that room's
 * id.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWallTest {

    /** The program's IM connection, logged in on the relay. */
    private static void imUp(long me) throws Exception {
        // Order matters: the servers and the login come first, and then the socket domain is
        // pointed at the current ws address before any socket connects.
        StandIns.start();
        ImTestServer.login(me);
        ChatConfig.CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWsUrl();
        // A socket left by an earlier test in the same process has a non-null connectHandler and
        // is reset here.
        if (ChatSocketThread.connectHandler != null) {
            ChatSocketThread.resetSocket();
        }
        // Each user id gets its own chat database name.
        GreenDaoManager.setDbName(me);
        Application app = RuntimeEnvironment.getApplication();
        // Registering the binder of a created service makes the app's bindService calls for
        // CoreService and GetService connect to that instance under Robolectric.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CoreService.class),
                new ComponentName(app, CoreService.class), Robolectric.buildService(CoreService.class).create().get().onBind(null));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GetService.class),
                new ComponentName(app, GetService.class), Robolectric.buildService(GetService.class).create().get().onBind(null));
        // freshChatManager and freshSlothChat run before SlothChatManager.init, and the wait
        // blocks until the manager reports that it is logged in.
        ImTestServer.freshChatManager();
        ImTestServer.freshSlothChat();
        SlothChatManager.init(app);
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());
        // Granting RECORD_AUDIO up front lets any permission check for it in the tested screens
        // succeed.
        Shadows.shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
    }

    // a pushed game wall pings its status every 30 s while it stands: later tests in this process
    // would send that ping through their own IM manager
    @After
    public void endWallPing() {
        ScreenWallChargeManager.getInstance().stopStatusTimer();
    }

    /**
     * Polls until a push_to_wall request of this type is logged. The type is compared as text, so
     * a number and a string both match, for example 2 and "2". Every request is scanned and the
     * last match in the log wins; its rule param is parsed as JSON.
     */
    private static JSONObject pushed(int type) throws Exception {
        JSONObject[] found = {null};
        ImTestServer.waitFor(() -> {
            synchronized (ApiServer.requests) {
                for (Map<String, Object> r : ApiServer.requests) {
                    Map<?, ?> p = (Map<?, ?>) r.get("params");
                    if ("api/synch/push_to_wall".equals(r.get("path")) && String.valueOf(type).equals(String.valueOf(p.get("type")))) {
                        found[0] = JSON.parseObject(String.valueOf(p.get("rule")));
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void movieWallRoomIsMadeAndPushed() throws Exception {
        imUp(7401);
        CinemaPushWallActivity activity = Robolectric.buildActivity(CinemaPushWallActivity.class).setup().get();
        activity.findViewById(R.id.push_wall_choose_movie).performClick();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        MovieModel movie = new MovieModel();
        movie.setId("m7401");
        movie.setName("Wall movie");
        movie.setUrl("http://127.0.0.1/wall.mp4");
        // Result code 1 with the movie in the "data" extra serves as the picker's answer to the
        // intent it started.
        Shadows.shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("data", movie));
        ((TextView) activity.findViewById(R.id.push_wall_description)).setText("Watch with me");
        activity.findViewById(R.id.push_wall_push).performClick();
        JSONObject rule = pushed(2);
        assertEquals("Watch with me", rule.getString("description"));
        // A movie wall is expected to allow 2 members, and a synch_room_id above 0 shows that the
        // room was made before the push.
        assertEquals(2, rule.getIntValue("max_member"));
        assertTrue("the room made for the wall", rule.getLongValue("synch_room_id") > 0);
    }

    @Test
    public void gameWallRoomIsMadeAndPushed() throws Exception {
        imUp(7402);
        PlayPushWallActivity activity = Robolectric.buildActivity(PlayPushWallActivity.class).setup().get();
        activity.findViewById(R.id.choose_game_btn).performClick();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        // max_player 4 in the picked game must come back as max_member 4 in the pushed rule.
        GameModel game = JSON.parseObject("{\"id\":\"g7402\",\"title\":\"Snake\",\"max_player\":4,"
                + "\"cover_list\":[\"http://127.0.0.1/snake.png\"],\"play_url\":\"https://share.playhub.example/play-game/index.html?game=snake\"}", GameModel.class);
        Shadows.shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("game", game));
        ((TextView) activity.findViewById(R.id.declaration_text)).setText("Play with me");
        activity.findViewById(R.id.push_btn).performClick();
        // A game push is looked up as type 3, where the movie push used type 2.
        JSONObject rule = pushed(3);
        assertNotNull(rule);
        assertEquals(4, rule.getIntValue("max_member"));
        assertTrue("the room made for the wall", rule.getLongValue("synch_room_id") > 0);
    }
}
