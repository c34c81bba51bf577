/*
 * Drives CinemaActivity under Robolectric after StandIns.start(). One test makes a room on the
 * room socket with a first movie and opens the activity on that room's id. It waits for the player
 * to take the movie's url, then returns a second MovieModel as the movie picker's result and waits
 * for the player to switch. The other test opens room 1, which it never made, and taps the intro
 * at once, checking that no MessageDialog3 appears. RoomSteps.await drives the main looper for
 * each wait, and imAway keeps CoreService from binding.
 */
package com.fenvirel.chatroom.cinema;

import static com.fenvirel.AppSteps.register;
import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.imAway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.chatroom.cinema.select.CinemaSelectMovieActivity;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import app.dialog.MessageDialog3;
import standin.StandIns;

/**
 * The other cinema room version, started with its room extras: alone in the room the user
 * is its host, picks another movie through the movie picker, the room server tells the room, and
 * the player switches to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaActivityTest {

    /**
     * Runs once for the class, before any test registers a user or opens a socket.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void hostPicksAnotherMovieAndThePlayerSwitches() throws Exception {
        // Called before register and before the activity exists, so the room's IM sends find
        // CoreService unbindable from the start.
        imAway();
        register("13600000405", "secret4");
        // A throwaway socket client only makes the room. It logs in as 9405, and the 5002 reply
        // must come before the room can be asked for.
        RoomSideClient maker = new RoomSideClient();
        maker.connectBlocking(5, TimeUnit.SECONDS);
        maker.send("{\"type\":5001,\"user_id\":9405}");
        assertNotNull(maker.await(5002));
        // The movie JSON goes through JSON.toJSONString, so the frame carries it as one quoted
        // string, e.g. "content":"{\"name\":\"First\",...}", not as a nested object.
        maker.send("{\"type\":5011,\"b_type\":1,\"permission\":1,\"max_member\":20,\"content\":"
                + JSON.toJSONString("{\"name\":\"First\",\"url\":\"http://127.0.0.1/first.mp4\"}") + "}");
        long roomId = maker.await(5012).getJSONObject("room").getLongValue("room_id");
        // The maker leaves before the activity opens, so the user comes into a room with no one
        // else in it.
        maker.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaActivity.class)
                .putExtra("room_id", roomId).putExtra("wall_id", "").putExtra("history_id", "");
        ActivityController<CinemaActivity> controller = Robolectric.buildActivity(CinemaActivity.class, intent).setup();
        CinemaActivity activity = controller.get();
        // The room's info arrives over its socket after setup returns, so the url is polled rather
        // than read at once.
        await(() -> activity.playerLayout.getVideoUrl() != null);
        assertEquals("http://127.0.0.1/first.mp4", activity.playerLayout.getVideoUrl());

        activity.findViewById(R.id.select_movie).performClick();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CinemaSelectMovieActivity.class.getName(), picker.getComponent().getClassName());
        MovieModel next = new MovieModel();
        next.setName("Second");
        next.setUrl("http://127.0.0.1/second.mp4");
        // Result code 1 with the MovieModel under "data" is what the room reads as a picked movie.
        Shadows.shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("data", next));
        await(() -> "http://127.0.0.1/second.mp4".equals(activity.playerLayout.getVideoUrl()));
        assertEquals("http://127.0.0.1/second.mp4", activity.playerLayout.getVideoUrl());
        // No @After here, so each test tears its own controller down.
        controller.pause().stop().destroy();
    }

    // The movie's intro tapped before the room's info has come
    @Test
    public void introTappedBeforeTheMovieIsKnownShowsNothing() throws Exception {
        imAway();
        register("13600000426", "secret4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaActivity.class)
                .putExtra("room_id", 1L).putExtra("wall_id", "").putExtra("history_id", "");
        ActivityController<CinemaActivity> controller = Robolectric.buildActivity(CinemaActivity.class, intent).setup();
        // Clicked right after setup, with no looper turn, so the room's info for room 1 cannot
        // have been handled yet.
        controller.get().findViewById(R.id.movie_intro).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog3);
        controller.pause().stop().destroy();
    }
}
