/*
 * Drives ImFriChooseActivity through the intents its three callers use and checks what each
 * produces. In the share and cinema modes an item click must finish the chooser, and a 9059 chat
 * frame must later reach the relay for the tapped friend only. In the add-members mode, ticking a
 * row and pressing the title's right text must return result code 11 with the ticked ids. Before
 * each test user 6200 is logged in through ImRelaySession, both friends are stored, and the test
 * waits until ManagerContact has them again. Row positions are found by user id rather than
 * assumed.
 */
package com.fenvirel.im.activity;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImRelaySession;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.table.Contact;
import com.fenvirel.synchfun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Map;

import standin.ApiServer;

/**
 * The friend chooser in the modes its callers open it with: sharing a text to one friend (the
 * share dialog), adding members (the chat settings), and a private cinema with a friend (Flutter's
 * "requestCinema").
 */
@RunWith(RobolectricTestRunner.class)
public class FriendChooserTest {
    /**
     * Two friend ids; row() and sentTo tell the friends apart only by these ids, and friends()
     * gives them the nicknames Ann and Ben.
     */
    private static final long ANN = 6201L, BEN = 6202L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void friends() throws Exception {
        ImRelaySession.login(6200);
        for (long id : new long[]{ANN, BEN}) {
            storeFriend(id, id == ANN ? "Ann" : "Ben");
        }
        // the contacts are read from the database afresh, as in a new process
        com.fenvirel.im.chat.ManagerContact.clearContacts();
        // clearContacts empties the in-memory list, so this polls (ticking the paused clock, for
        // up to 10 s) until getFriendList holds both friends again; without the wait row() could
        // fail with "no row".
        ImTestServer.waitFor(() -> com.fenvirel.im.chat.ManagerContact.getInstance().getFriendList().size() >= 2);
    }

    /**
     * Builds the chooser through create, start and resume (setup), pointing the intent at
     * ImFriChooseActivity so callers only supply the extras.
     */
    private ImFriChooseActivity open(Intent intent) {
        return Robolectric.buildActivity(ImFriChooseActivity.class, intent.setClass(app, ImFriChooseActivity.class)).setup().get();
    }

    /**
     * Scans every adapter item and skips those that are not Contacts; it throws instead of
     * returning -1, so a missing friend fails the test at once. The callers pass the result as
     * both position and id to performItemClick.
     */
    private static int row(ListView list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Contact && ((Contact) item).getUserId() == id) {
                return i;
            }
        }
        throw new AssertionError("no row for " + id);
    }

    /** The chat message of this kind that went out to the IM server for this friend, or null. */
    private static JSONObject sentTo(long id, int messageType) {
        // Only the first frame matching both receiver_id and message_type is returned, so a second
        // send of the same kind would not be noticed here.
        for (JSONObject f : ImRelaySession.framesOfType(9059)) {
            if (f.getLongValue("receiver_id") == id && f.getIntValue("message_type") == messageType) {
                return f;
            }
        }
        return null;
    }

    /**
     * The click must finish the chooser at once, but the outgoing frame arrives later, hence the
     * waitFor; the last assertion shows nothing of this kind went to Ann.
     */
    @Test
    public void sharedTextGoesToTheTappedFriend() throws Exception {
        // as ShareDialog opens it for a type-40 share
        ImFriChooseActivity chooser = open(new Intent().putExtra("mode", 3).putExtra("selectType", 1)
                .putExtra("type", 40).putExtra("linkUrl", "look at this"));
        ListView list = chooser.findViewById(R.id.Nf);
        int ben = row(list, BEN);
        list.performItemClick(null, ben, ben);
        assertTrue(chooser.isFinishing());
        ImTestServer.waitFor(() -> sentTo(BEN, 7001) != null);
        assertEquals("look at this", sentTo(BEN, 7001).getString("content"));
        assertEquals(null, sentTo(ANN, 7001));
    }

    /**
     * Ann is passed as already chosen in the "friends" extra and only Ben is ticked, so the
     * expected result array holds Ben alone.
     */
    @Test
    public void addMembersReturnsTheTickedFriends() {
        // as the chat settings open it to add members, with the current member preselected
        ImFriChooseActivity chooser = open(new Intent().putExtra("mode", 1).putExtra("friends", new long[]{ANN}));
        ListView list = chooser.findViewById(R.id.Nf);
        int ben = row(list, BEN);
        // The click goes to the row view built by getView, not through the list's item click as in
        // the other two modes.
        list.getAdapter().getView(ben, null, list).performClick();
        chooser.findViewById(R.id.title_right_text).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(11, Shadows.shadowOf(chooser).getResultCode());
        assertArrayEquals(new long[]{BEN}, Shadows.shadowOf(chooser).getResultIntent().getLongArrayExtra("friends"));
    }

    /**
     * Tapping Ann must both send her a 7011 message and have asked ApiServer for a cinema room
     * whose target_id is Ann.
     */
    @Test
    public void privateCinemaWithAFriendGetsARoomAndInvitesThem() throws Exception {
        ImFriChooseActivity chooser = open(new Intent().putExtra("mode", 3).putExtra("selectType", 1).putExtra("type", 10));
        ListView list = chooser.findViewById(R.id.Nf);
        int ann = row(list, ANN);
        list.performItemClick(null, ann, ann);
        assertTrue(chooser.isFinishing());
        ImTestServer.waitFor(() -> sentTo(ANN, 7011) != null);
        Map<?, ?> asked = null;
        // Iterates a copy of the request log, and the last generate_cinema_room request seen wins;
        // if there was none, asked stays null and the assertion below throws a
        // NullPointerException.
        for (Map<String, Object> r : new ArrayList<>(ApiServer.requests)) {
            if ("api/room/generate_cinema_room".equals(r.get("path"))) {
                asked = (Map<?, ?>) r.get("params");
            }
        }
        // Comparing string forms lets the check pass whether the recorded param is held as a
        // number or as a string.
        assertEquals(String.valueOf(ANN), String.valueOf(asked.get("target_id")));
    }
}
