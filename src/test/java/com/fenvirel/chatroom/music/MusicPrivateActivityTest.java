package com.fenvirel.chatroom.music;

import static com.fenvirel.AppSteps.register;
import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.relayed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenvirel.chatroom.model.UrlFavoritesModel;
import com.fenvirel.synchfun.R;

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
 * The private music room as BaseFlutterActivity ("loverYinyue") opens it through
 * ActivityNavigator.openMusicPrivate: the room id is had from the API for the friend and the room
 * joined on the room socket; its music panel browses a kept favorite site.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPrivateActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    // P4-18
    @Test
    public void privateRoomIsHadForTheFriendAndJoined() throws Exception {
        register("13600000402", "secret4");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMusicPrivate(launcher, 1, 9402L);
        Intent intent = Shadows.shadowOf(launcher).getNextStartedActivity();
        MusicPrivateActivity activity = Robolectric.buildActivity(MusicPrivateActivity.class, intent).setup().get();
        await(() -> activity.roomId > 0);
        assertTrue("room id from the API", activity.roomId > 0);
        String room = "\"room_id\":" + activity.roomId;
        long self = SessionManager.getInstance().getUserId();
        await(() -> relayed("\"type\":5021", room, "\"user_id\":" + self, "\"inout\":1") != null);
        assertTrue("room info asked", relayed("\"type\":5031", room) != null);
        assertTrue("room joined", relayed("\"type\":5021", room, "\"user_id\":" + self, "\"inout\":1") != null);
    }

    // P4-19
    @Test
    public void musicPanelOpensAKeptFavorite() throws Exception {
        MusicFavorites.addFavorite(new UrlFavoritesModel("Radio", "https://music.example/radio"));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMusicPrivate(launcher, 1, 9407L);
        MusicPrivateActivity activity = Robolectric.buildActivity(MusicPrivateActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.uj).performClick();
        ShadowLooper.idleMainLooper();
        ListView favorites = activity.findViewById(R.id.QB);
        assertEquals(1, favorites.getAdapter().getCount());
        View row = favorites.getAdapter().getView(0, null, favorites);
        row.findViewById(R.id.fC).performClick();
        WebView browser = activity.findViewById(R.id.Wj);
        assertEquals("https://music.example/radio", Shadows.shadowOf(browser).getLastLoadedUrl());
    }
}
