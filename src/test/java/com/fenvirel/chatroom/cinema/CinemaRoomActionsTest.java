package com.fenvirel.chatroom.cinema;

import static com.fenvirel.AppSteps.register;
import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.imAway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.im.videocall.CallCheckRules;
import com.fenvirel.manager.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.util2.ActivityNavigator;
import standin.StandIns;

/**
 * What the cinema room does for its helpers: after the reward-ad prompt the owner's movie is set in
 * the room; the safety capture check leaves the room once the rules' strikes are used up.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaRoomActionsTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static CinemaPrivateActivity open(ActivityStarter starter) throws Exception {
        imAway();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        starter.start(launcher);
        return Robolectric.buildActivity(CinemaPrivateActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    interface ActivityStarter {
        void start(Activity launcher) throws Exception;
    }

    // P4-10
    @Test
    public void afterTheAdTheOwnersMovieIsSetInTheRoom() throws Exception {
        register("13600000412", "secret4");
        long roomId = RoomSideClient.cinemaRoomWithFirstMovie(SessionManager.getInstance().getUserId());
        CinemaPrivateActivity activity = open(l -> ActivityNavigator.openCinemaRoom(l, roomId, 20, "", ""));
        await(() -> activity.playerLayout.getVideoUrl() != null);

        MovieModel movie = new MovieModel();
        movie.setName("After the ad");
        movie.setUrl("http://127.0.0.1/after-ad.mp4");
        new MovieAdAgreeListener(activity, false, movie).onClick(null, 0);
        await(() -> "http://127.0.0.1/after-ad.mp4".equals(activity.playerLayout.getVideoUrl()));
        assertEquals("http://127.0.0.1/after-ad.mp4", activity.playerLayout.getVideoUrl());
    }

    // P4-11
    @Test
    public void captureCheckLeavesTheRoomWhenTheStrikesAreUsedUp() throws Exception {
        // the rules as the server sets them: a score of 3 strikes, the second strike ends the room
        CallCheckRules.rule3Switch = 3;
        CallCheckRules.anchorStaleDays = 2;
        CallCheckRules.rule1Switch = 0;
        CinemaPrivateActivity activity = open(l -> ActivityNavigator.openCinemaPrivate(l, 1, 9412L));
        CaptureResultListener check = new CaptureResultListener(activity);
        check.onChoice(2, 3, false);
        ShadowLooper.idleMainLooper();
        check.onChoice(3, 3, false);
        ShadowLooper.idleMainLooper();
        assertFalse("one strike is not enough", activity.isFinishing());
        check.onChoice(4, 3, false);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
