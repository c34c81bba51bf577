package com.fenvirel.chatroom.cinema;

import static com.fenvirel.AppSteps.register;
import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.imAway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.dlanmediarender.center.DlnaMediaModel;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util2.ActivityNavigator;
import standin.StandIns;

/**
 * P4-09: a video cast to the cinema room over DLNA (the renderer hands it to DlnaListener): the
 * room's host plays it in the room; a cast from a private address is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaListenerTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** A room another member made with a first movie, opened from the wall; this user hosts it. */
    private static CinemaPrivateActivity hostedRoom(String phone) throws Exception {
        imAway();
        register(phone, "secret4");
        long roomId = RoomSideClient.cinemaRoomWithFirstMovie(9410);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCinemaRoom(launcher, roomId, 20, "", "");
        CinemaPrivateActivity activity = Robolectric.buildActivity(CinemaPrivateActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        await(() -> activity.playerLayout.getVideoUrl() != null);
        return activity;
    }

    private static DlnaMediaModel cast(String url) {
        DlnaMediaModel model = new DlnaMediaModel();
        model.setTitle("Cast");
        model.setUrl(url);
        return model;
    }

    // P4-09
    @Test
    public void castVideoPlaysInTheRoom() throws Exception {
        CinemaPrivateActivity activity = hostedRoom("13600000410");
        new DlnaListener(activity).onMediaReceived(cast("http://video.example/cast.mp4"));
        await(() -> "http://video.example/cast.mp4".equals(activity.playerLayout.getVideoUrl()));
        assertEquals("http://video.example/cast.mp4", activity.playerLayout.getVideoUrl());
    }

    // P4-09
    @Test
    public void castFromAPrivateAddressIsRefused() throws Exception {
        CinemaPrivateActivity activity = hostedRoom("13600000411");
        new DlnaListener(activity).onMediaReceived(cast("http://192.168.1.20/home.mp4"));
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlna_private_host_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1/first.mp4", activity.playerLayout.getVideoUrl());
    }
}
