/*
 * Exercises the contacts flows against the IM relay and ApiServer: the group chooser's result, the
 * friend-groups tab, searching a user and asking them to be a friend, joining a troop, and a
 * request-accept-remark cycle that must survive deleting the local database. Local fixtures go
 * straight into ImDbOpera through group() and friend(), after which
 * ManagerContact.updateFriendGroup is called and waited on before any screen opens. Flows that
 * start ImGroupChooseActivity do not drive that screen; chooseGroup checks the launch and feeds
 * back a result. Outgoing IM traffic is read from ImRelaySession.framesOfType and from ImPeer
 * connections acting as other phones.
 */
package com.fenvirel.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImPeer;
import com.fenvirel.im.ImRelaySession;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.social.SocialUserInfoActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ImExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.InputDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ApiServer;

/**
 * Contacts: the friend-groups and requests tabs of the contacts screen, finding people and asking
 * them to be friends, and the group chooser those flows open; requests go to the IM server that
 * the chat relay stands in for.
 */
@RunWith(RobolectricTestRunner.class)
public class ImFriendsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores a friend group directly in the IM database, using the id as its position value too;
     * screens only see it after ManagerContact.updateFriendGroup has run.
     */
    private void group(long id, String name) {
        FriendGroup group = new FriendGroup();
        group.setGroupId(id);
        group.setGroupName(name);
        group.setPosition(id);
        ImDbOpera.getInstance().insertFriendGroup(group);
    }

    /**
     * Stores a friend of user flag and friend type in the given group, with no IM server involved.
     */
    private static Contact friend(long id, String name, long groupId) {
        Contact contact = new Contact();
        contact.setUserId(id);
        contact.setNickname(name);
        contact.setType(Contact.TYPE_FRI);
        contact.setFlag(Contact.FLAG_USER);
        contact.setGroupId(groupId);
        ImDbOpera.getInstance().insertContact(contact);
        return contact;
    }

    /**
     * Opens the contacts screen and switches its pager to the given tab index; the friend-groups
     * test uses tab 1.
     */
    private static ImFriendListActivity contacts(int tab) {
        ImFriendListActivity screen = Robolectric.buildActivity(ImFriendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImFriendListActivity.class)).setup().get();
        ((ViewPager) screen.findViewById(R.id.friend_list_pager)).setCurrentItem(tab);
        return screen;
    }

    /** The group chooser the flow opened for request 99 answers with the group the user taps. */
    private static void chooseGroup(ShadowActivity caller, long groupId) {
        // Takes the activity the caller started for a result, checks it is ImGroupChooseActivity
        // with request code 99, then delivers code 100 with the chosen groupId. The launch
        // intent's type extra is echoed back (1 if absent). Code 100 is the one the chooser itself
        // is shown to return in groupChooserReturnsTheTappedGroup.
        ShadowActivity.IntentForResult asked = caller.getNextStartedActivityForResult();
        assertEquals(ImGroupChooseActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(99, asked.requestCode);
        caller.receiveResult(asked.intent, 100, new Intent().putExtra("groupId", groupId)
                .putExtra("type", asked.intent.getIntExtra("type", 1)));
    }

    /**
     * Waits until both stored groups have reached ManagerContact.allFrendGroups before opening the
     * chooser; tapping Family must finish it with code 100 and groupId 22.
     */
    @Test
    public void groupChooserReturnsTheTappedGroup() throws Exception {
        // freshChatManager installs a new SlothChatManager and clears its bind state and held
        // messages, so state from earlier tests in this JVM does not carry over.
        ImTestServer.freshChatManager();
        com.fenvirel.im.chat.GreenDaoManager.setDbName(6101);
        group(21, "Work");
        group(22, "Family");
        ManagerContact.getInstance().updateFriendGroup();
        ImTestServer.waitFor(() -> ManagerContact.allFrendGroups.size() >= 2);
        ImGroupChooseActivity chooser = Robolectric.buildActivity(ImGroupChooseActivity.class,
                new Intent(app, ImGroupChooseActivity.class).putExtra("mode", 1).putExtra("type", 1)).setup().get();
        ListView list = chooser.findViewById(R.id.td);
        int family = -1;
        // The position of Family is found by name, since the adapter's order is not part of what
        // is checked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Family".equals(((FriendGroup) list.getAdapter().getItem(i)).getGroupName())) {
                family = i;
            }
        }
        list.performItemClick(null, family, family);
        assertTrue(chooser.isFinishing());
        assertEquals(100, Shadows.shadowOf(chooser).getResultCode());
        assertEquals(22L, Shadows.shadowOf(chooser).getResultIntent().getLongExtra("groupId", 0));
    }

    @Test
    public void friendGroupsTabListsGroupFriendsAndOpensOne() throws Exception {
        ImTestServer.freshChatManager();
        com.fenvirel.im.chat.GreenDaoManager.setDbName(6102);
        group(31, "Work");
        friend(6131, "Wendy", 31);
        ManagerContact.getInstance().updateFriendGroup();
        // Waits until group 31 is loaded and its friends include Wendy, so the tab has a child to
        // show.
        ImTestServer.waitFor(() -> ManagerContact.allFrendGroups.containsKey(31L)
                && !ManagerContact.allFrendGroups.get(31L).gainFriends().isEmpty());
        ImFriendListActivity screen = contacts(1);
        ImExpandableListView list = screen.findViewById(R.id.friendgroup_exListView);
        // The expandable adapter may still be unset or empty right after setup, so it is polled
        // for.
        ImTestServer.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        int work = -1;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            Object group = list.getExpandableListAdapter().getGroup(g);
            if (group instanceof FriendGroup && "Work".equals(((FriendGroup) group).getGroupName())) {
                work = g;
            }
        }
        assertTrue(work >= 0);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(work));
        // Builds Wendy's row under Work; clicking it must start SocialUserInfoActivity with
        // user_id 6131.
        View child = list.getExpandableListAdapter().getChildView(work, 0, true, null, list);
        child.performClick();
        Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(SocialUserInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6131L, started.getLongExtra("user_id", 0));
    }

    /**
     * Searching "Bobby" must send a 9003 frame with that text and list Bob as a FriendRecommend.
     * After the row click, chooseGroup answers with group 51, which must produce a 9005 frame
     * carrying Bob's id and add_to_group_id 51, and the row's state then becomes 2.
     */
    @Test
    public void foundUserIsAskedToBeAFriend() throws Exception {
        ImRelaySession.login(6104);
        group(51, "Friends");
        ManagerContact.getInstance().updateFriendGroup();
        long bob = signUp("13900006151", "Bobby");

        ImAddFriendAndTroopActivity screen = Robolectric.buildActivity(ImAddFriendAndTroopActivity.class,
                new Intent(app, ImAddFriendAndTroopActivity.class)).setup().get();
        screen.getSearchEditText().setText("Bobby");
        // Calling onEditorAction with IME_ACTION_SEARCH runs the search the way the keyboard's
        // search key does.
        screen.getSearchEditText().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ListView list = screen.findViewById(R.id.C);
        int[] at = {-1};
        ImTestServer.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof FriendRecommend && ((FriendRecommend) item).getUserId() == bob) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // Checks the first recorded 9003 frame, so an earlier search in the same session would
        // make this assertion look at the wrong one.
        assertEquals("Bobby", ImRelaySession.framesOfType(9003).get(0).getString("search_data"));
        View row = list.getAdapter().getView(at[0], null, list);
        row.findViewById(R.id.z).performClick();
        chooseGroup(Shadows.shadowOf(screen), 51L);

        ImTestServer.waitFor(() -> !ImRelaySession.framesOfType(9005).isEmpty());
        JSONObject asked = ImRelaySession.framesOfType(9005).get(0);
        assertEquals(bob, asked.getLongValue("friend_id"));
        assertEquals(51L, asked.getLongValue("add_to_group_id"));
        // The row at the same position is read again on each poll until its state reaches 2.
        ImTestServer.waitFor(() -> ((FriendRecommend) list.getAdapter().getItem(at[0])).getState() == 2);
    }

    /**
     * Peer 6178 creates the troop with a 9081 frame, and the returned troop_id is opened in
     * ImTroopInfoActivity. Clicking item 1 must send a 9045 frame with that id and finish the
     * screen. The owner must then receive an 8011 frame naming user 6105.
     */
    @Test
    public void troopProfileJoinAsksTheServerAndCloses() throws Exception {
        ImRelaySession.login(6105);
        ImPeer owner = new ImPeer(6178);
        long troop = owner.ask("{\"type\":9081,\"troop_name\":\"Hikers\"}").getLongValue("troop_id");
        // as ActivityNavigator.openTroopInfoWithDetails opens a troop the user is not in
        ImTroopInfoActivity screen = Robolectric.buildActivity(ImTroopInfoActivity.class,
                new Intent(app, ImTroopInfoActivity.class).putExtra("troopId", troop).putExtra("troopName", "Hikers")
                        .putExtra("avatar", "http://127.0.0.1/h.png").putExtra("intro", "weekend walks")).setup().get();
        ListView list = screen.findViewById(R.id.ne);
        assertEquals("Hikers", ((android.widget.TextView) screen.findViewById(R.id.oe)).getText().toString());
        list.performItemClick(null, 1, 1);
        ImTestServer.waitFor(() -> !ImRelaySession.framesOfType(9045).isEmpty());
        assertEquals(troop, ImRelaySession.framesOfType(9045).get(0).getLongValue("troop_id"));
        ImTestServer.waitFor(screen::isFinishing);
        assertEquals(6105L, owner.next(8011).getLongValue("request_user_id"));
        // Closes the owner's socket before the test ends.
        owner.closeBlocking();
    }

    // With the IM server: started from the launcher, the app takes a friend request
    // from another phone into a group made on the contacts screen and names the friend; both
    // phones' syncs show the friendship, and so does the app's after a restart without its data.
    @Test
    @org.robolectric.annotation.Config(shadows = com.fenvirel.AppSteps.ReceiverResultOnDelivery.class)
    public void aFriendRequestTakenIntoANewGroupIsKeptByTheServer() throws Exception {
        // The servers are started before the sign-ups, which post to them.
        standin.StandIns.start();
        com.fenvirel.AppSteps.signUp("13900001911");
        long me = com.fenvirel.manager.SessionManager.getInstance().getUserId();
        long bob = signUp("13900001912", "Bobby");
        com.fenvirel.synchfun.MainActivity main = ImRelaySession.startFromLauncher();
        ImPeer bobPhone = new ImPeer(bob);
        // Bob's phone sends the friend request over its own IM connection; error 0 shows the
        // server took it before the app looks for it.
        assertEquals(0, bobPhone.ask("{\"type\":9005,\"friend_id\":" + me + "}").getIntValue("error"));

        ImFriendListActivity screen = ImRelaySession.fromHome(main, "onContactsClick", "2", ImFriendListActivity.class);
        // The group-add view is found by its tag, the drawable id, rather than by a view id.
        screen.getWindow().getDecorView().findViewWithTag(R.drawable.ic_menu_group).performClick();
        ImTestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputDialog);
        answer("Climbers");
        long[] climbers = {0};
        // The assignment inside the condition keeps the found id; groupNamed returns 0 until a
        // group named Climbers is loaded.
        ImTestServer.waitFor(() -> (climbers[0] = groupNamed("Climbers")) > 0);
        ListView requests = screen.findViewById(R.id.D);
        ImTestServer.waitFor(() -> requests.getAdapter().getCount() > 0);
        assertEquals(Long.valueOf(bob), ((FriendRecommend) requests.getAdapter().getItem(0)).getUserId());
        // After the click in the first request row, chooseGroup answers with Climbers, and the
        // request's state must then reach 6.
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.Ed).performClick();
        chooseGroup(Shadows.shadowOf(screen), climbers[0]);
        ImTestServer.waitFor(() -> ((FriendRecommend) requests.getAdapter().getItem(0)).getState() == 6);

        // Bob's phone must receive an 8007 frame whose content Id is this user, and its 9035 reply
        // must contain this user's id as a quoted string.
        assertEquals(me, bobPhone.next(8007).getJSONObject("content").getLongValue("Id"));
        assertTrue(bobPhone.ask("{\"type\":9035}").getJSONArray("content").toString().contains("\"" + me + "\""));
        ListView friends = screen.findViewById(R.id.im_fri_listview);
        int[] at = {-1};
        ImTestServer.waitFor(() -> (at[0] = positionOf(friends, bob)) >= 0);
        // The long-click opens a popup; its second child is pressed, and the input dialog it shows
        // is answered with "Bob B", which must become the contact's remark.
        friends.getOnItemLongClickListener().onItemLongClick(friends, null, at[0], at[0]);
        ((LinearLayout) Shadows.shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        answer("Bob B");
        ImTestServer.waitFor(() -> "Bob B".equals(ImDbOpera.getInstance().getContact(bob).getRemark()));

        // a restart on a phone without the app's data: its full sync brings back group and remark
        screen.finish();
        ImRelaySession.logOut();
        // Deleting sloth_im_<id>.db while logged out leaves no local rows, so the remark, group
        // and group name checked below can only come back from the server's sync.
        app.deleteDatabase("sloth_im_" + me + ".db");
        ImRelaySession.logIn("13900001911");
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().getContact(bob) != null);
        assertEquals("Bob B", ImDbOpera.getInstance().getContact(bob).getRemark());
        assertEquals(climbers[0], (long) ImDbOpera.getInstance().getContact(bob).getGroupId());
        assertEquals("Climbers", ImDbOpera.getInstance().getOneFriendGroup(climbers[0]).getGroupName());
        bobPhone.closeBlocking();
    }

    /** The user types the text into the input dialog showing and confirms it. */
    private static void answer(String text) {
        // Casts the latest dialog to InputDialog, so a different dialog on top fails with a
        // ClassCastException.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.setInputText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the id of the first loaded group with this name, or 0 when none matches yet, which
     * the waitFor above treats as not found.
     */
    private static long groupNamed(String name) {
        for (FriendGroup group : ManagerContact.allFrendGroups.values()) {
            if (name.equals(group.getGroupName())) {
                return group.getGroupId();
            }
        }
        return 0;
    }

    /**
     * Returns -1 rather than throwing, so it can be polled inside waitFor until the row appears.
     */
    private static int positionOf(ListView list, long userId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Contact && ((Contact) list.getAdapter().getItem(i)).getUserId() == userId) {
                return i;
            }
        }
        return -1;
    }

    /** Another person signs up to the app's server from their phone; returns their user id. */
    private static long signUp(String phone, String nickname) throws Exception {
        // Posts a form sign-up straight to ApiServer without the app's client and reads the id
        // from data.user_id; assertNotNull shows the whole body as its message when data is
        // missing.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.baseUrl() + "api/account/signup").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("phone=" + phone + "&nickname=" + nickname + "&password=pw").getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject data = com.alibaba.fastjson.JSON.parseObject(body).getJSONObject("data");
        assertNotNull(body, data);
        return data.getLongValue("user_id");
    }
}
