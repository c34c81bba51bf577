package com.fenvirel.chatroom.music;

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

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.util2.ActivityNavigator;
import standin.RelayServer;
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

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static boolean relayed(String... parts) {
        synchronized (RelayServer.received) {
            for (String m : RelayServer.received) {
                boolean all = true;
                for (String part : parts) {
                    all &= m.contains(part);
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    // P4-18
    @Test
    public void privateRoomIsHadForTheFriendAndJoined() throws Exception {
        AtomicBoolean signedUp = new AtomicBoolean();
        SessionManager.getInstance().register(1, "secret4", null, null, "13600000402", null, r -> signedUp.set(true));
        await(signedUp::get);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMusicPrivate(launcher, 1, 9402L);
        Intent intent = Shadows.shadowOf(launcher).getNextStartedActivity();
        MusicPrivateActivity activity = Robolectric.buildActivity(MusicPrivateActivity.class, intent).setup().get();
        await(() -> activity.roomId > 0);
        assertTrue("room id from the API", activity.roomId > 0);
        String room = "\"room_id\":" + activity.roomId;
        long self = SessionManager.getInstance().getUserId();
        await(() -> relayed("\"type\":5021", room, "\"user_id\":" + self, "\"inout\":1"));
        assertTrue("room info asked", relayed("\"type\":5031", room));
        assertTrue("room joined", relayed("\"type\":5021", room, "\"user_id\":" + self, "\"inout\":1"));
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
