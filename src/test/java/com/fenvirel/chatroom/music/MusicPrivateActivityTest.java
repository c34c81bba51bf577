/*
 * Opens the private music room the way ActivityNavigator.openMusicPrivate starts it from a plain
 * launcher activity, then checks what the room sends and what it shows. The room's roomId is
 * filled in once the API answers, and relayed finds a frame on the room socket that holds every
 * given piece of text, so the tests poll both with await. Each test except the last registers its
 * own user first. The message test sets the word lists through system properties and puts them
 * back afterwards.
 */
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
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.chatroom.model.UrlFavoritesModel;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.view.gift.svga.GiftSelectFragment;
import com.fenvirel.view.gift.svga.MemberSelectFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.text.filter.SensitiveWordFilter;
import app.text.filter.SensitiveWordReplacer;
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

    @Test
    public void privateRoomIsHadForTheFriendAndJoined() throws Exception {
        register("13600000402", "secret4");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher only records the intent; the room is then built from that intent.
        ActivityNavigator.openMusicPrivate(launcher, 1, 9402L);
        Intent intent = Shadows.shadowOf(launcher).getNextStartedActivity();
        MusicPrivateActivity activity = Robolectric.buildActivity(MusicPrivateActivity.class, intent).setup().get();
        await(() -> activity.roomId > 0);
        assertTrue("room id from the API", activity.roomId > 0);
        String room = "\"room_id\":" + activity.roomId;
        long self = SessionManager.getInstance().getUserId();
        // The join is a type 5021 frame with inout 1 for this user in this room. Waiting for it
        // first means the checks below look at frames that have already been sent.
        await(() -> relayed("\"type\":5021", room, "\"user_id\":" + self, "\"inout\":1") != null);
        assertTrue("room info asked", relayed("\"type\":5031", room) != null);
        assertTrue("room joined", relayed("\"type\":5021", room, "\"user_id\":" + self, "\"inout\":1") != null);
    }

    /** The room as the Flutter home opens it for a friend, once joined. */
    private static MusicPrivateActivity joinedRoom(long friend) throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMusicPrivate(launcher, 1, friend);
        MusicPrivateActivity activity = Robolectric.buildActivity(MusicPrivateActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        long self = SessionManager.getInstance().getUserId();
        // Returns only once the room id is known and this user's 5021 frame for that room has been
        // relayed.
        await(() -> activity.roomId > 0 && relayed("\"type\":5021", "\"room_id\":" + activity.roomId, "\"user_id\":" + self) != null);
        return activity;
    }

    @Test
    public void typedMessageGoesOutWithListedWordsMaskedAndAWarning() throws Exception {
        register("13600000403", "secret4");
        // Both lists hold scam, and the reminder text is set. The cached filter instances are
        // cleared so the next use does not reuse lists built before these properties were set.
        System.setProperty("security.filterWord", "scam");
        System.setProperty("security.securityFilterWord", "scam");
        System.setProperty("security.securityRemindWord", "Beware of fraud");
        SensitiveWordFilter.instance = null;
        SensitiveWordReplacer.instance = null;
        try {
            MusicPrivateActivity room = joinedRoom(9403L);
            room.findViewById(R.id.u5).performClick();
            assertEquals(View.VISIBLE, room.findViewById(R.id.O3).getVisibility());
            ((EditText) room.findViewById(R.id.P3)).setText("no scam here");
            room.findViewById(R.id.f4).performClick();
            // The outgoing 11011 frame must carry the text with scam masked as four asterisks, one
            // for each letter.
            await(() -> relayed("\"type\":11011", "\"room_id\":" + room.roomId, "no **** here") != null);
            assertTrue(relayed("\"type\":11011", "\"room_id\":" + room.roomId, "no **** here") != null);
            ListView list = room.findViewById(R.id.W3);
            // The list must show the masked message and the reminder as two separate items.
            await(() -> shown(list, "no **** here") && shown(list, "Beware of fraud"));
            assertTrue(shown(list, "no **** here") && shown(list, "Beware of fraud"));
        } finally {
            // These are cleared in finally so the word lists and cached filters do not reach later
            // tests, even when an assertion fails.
            System.clearProperty("security.filterWord");
            System.clearProperty("security.securityFilterWord");
            System.clearProperty("security.securityRemindWord");
            SensitiveWordFilter.instance = null;
            SensitiveWordReplacer.instance = null;
        }
    }

    /**
     * Casts every item to SlothMsg and compares the whole content, not a substring.
     */
    private static boolean shown(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (content.equals(((SlothMsg) list.getAdapter().getItem(i)).getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void giftButtonOpensTheGiftPanelAndItsMemberPicker() throws Exception {
        register("13600000404", "secret4");
        MusicPrivateActivity room = joinedRoom(9404L);
        // the friend comes into the room: the one a gift can go to
        RoomSideClient friend = new RoomSideClient();
        // The friend sends its user id in a 5001 frame before it joins with 5021, then waits for
        // the 5022 answer.
        friend.connectBlocking(5, TimeUnit.SECONDS);
        friend.send("{\"type\":5001,\"user_id\":9404}");
        friend.send("{\"type\":5021,\"b_type\":1,\"user_id\":9404,\"room_id\":" + room.roomId + ",\"inout\":1}");
        friend.await(5022);
        // the relay tells the room of the join after it answers the friend; the room's visitors show it
        RecyclerView visitors = room.findViewById(R.id.W5);
        // Two visitors: this user and the friend.
        await(() -> visitors.getAdapter().getItemCount() == 2);
        room.findViewById(R.id.o4).performClick();
        // no other panel opens until the panels' fade-in has ended
        await(() -> panel(room, GiftSelectFragment.class) != null && panel(room, GiftSelectFragment.class).getView() != null
                && room.findViewById(R.id.K9).getAnimation() == null);
        GiftSelectFragment gifts = panel(room, GiftSelectFragment.class);
        assertTrue(gifts.isAdded());
        gifts.getView().findViewById(R.id.na).performClick();
        await(() -> panel(room, MemberSelectFragment.class) != null && panel(room, MemberSelectFragment.class).getView() != null);
        ListView members = panel(room, MemberSelectFragment.class).getView().findViewById(R.id.Pg);
        // The member picker lists only the friend, 9404, and not this user.
        assertEquals(1, members.getAdapter().getCount());
        assertEquals(9404L, ((RoomMemberModel) members.getAdapter().getItem(0)).getUserId());
        friend.close();
    }

    /**
     * Returns the first added fragment of that type, or null while none is there yet, which lets
     * await poll for it.
     */
    private static <T extends Fragment> T panel(MusicPrivateActivity room, Class<T> type) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void musicPanelOpensAKeptFavorite() throws Exception {
        // No user is registered in this test. The favorite is kept before the room opens, and the
        // panel's list must hold exactly this one entry.
        MusicFavorites.addFavorite(new UrlFavoritesModel("Radio", "https://music.example/radio"));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMusicPrivate(launcher, 1, 9407L);
        MusicPrivateActivity activity = Robolectric.buildActivity(MusicPrivateActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.uj).performClick();
        // The main looper is drained so work the click posts to the main thread has run before the
        // list is read.
        ShadowLooper.idleMainLooper();
        ListView favorites = activity.findViewById(R.id.QB);
        assertEquals(1, favorites.getAdapter().getCount());
        // The row view is built straight from the adapter, and the click goes to fC inside that
        // row.
        View row = favorites.getAdapter().getView(0, null, favorites);
        row.findViewById(R.id.fC).performClick();
        WebView browser = activity.findViewById(R.id.Wj);
        // The web view must have loaded the favorite's URL.
        assertEquals("https://music.example/radio", Shadows.shadowOf(browser).getLastLoadedUrl());
    }
}
