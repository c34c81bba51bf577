/*
 * Exercises the IM client's contact paths against an ImTestServer; tests read its frames with
 * next(type) and answer with send. Four of the five tests call imLoggedIn, which binds the two IM
 * services, starts SlothChatManager and completes its login exchange. Each then drives one ImUtils
 * or ManagerContact entry point, answers the request frame by echoing its uuid, and polls the
 * database or caches until the effect shows. The friend helper writes contacts straight into the
 * database. tearDown stops the server after every test.
 */
package com.fenvirel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.MessageDialog3;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendRecommend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Contacts: the friends cache and profile updates, friend and troop requests over the IM socket,
 * and sharing into several chats.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {

    private static final long ME = 5131, BOB = 6131, CAROL = 6132;
    /**
     * JUnit creates a new instance for each test, so each test gets its own server, stopped in
     * tearDown.
     */
    private final ImTestServer server = new ImTestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        server.stop(100);
    }

    @Test
    public void friendsLoadIntoTheCacheAndFollowTheirProfile() throws Exception {
        ImTestServer.freshSlothChat();
        ImTestServer.login(ME);
        GreenDaoManager.setDbName(ME);
        friend(BOB, "Bob");
        // The cache is cleared after the insert, so asyncGetAllContacts has to load Bob from the
        // database.
        ManagerContact.clearContacts();
        AtomicReference<Object> loaded = new AtomicReference<>();
        ManagerContact.getInstance().asyncGetAllContacts(new ManagerContact.OnContactLoaded() {
            // Both outcomes set the reference, so the wait below ends either way.
            @Override public void onSucceed(Object contacts) { loaded.set(contacts); }
            @Override public void onFialed() { loaded.set("failed"); }
        });
        ImTestServer.waitFor(() -> loaded.get() != null);
        // Bob is the only contact stored, so he is the first entry.
        assertEquals(BOB, (long) ((List<Contact>) loaded.get()).get(0).getUserId());

        // A conversation with Bob is created first, so the profile update has one to rename.
        ManagerConversation.getInstance().getConversation(BOB);
        ImUtils.updateContactAvatar(BOB, "http://127.0.0.1/bob2.png", "Bobby");
        // the contact is written first, then the conversation: wait for the last
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().loadOneConv(BOB) != null && "Bobby".equals(ImDbOpera.getInstance().loadOneConv(BOB).getConvName()));
        assertEquals("Bobby", ImDbOpera.getInstance().getContact(BOB).getNickname());
        assertEquals("http://127.0.0.1/bob2.png", ImDbOpera.getInstance().getContact(BOB).getHeadicon());
    }

    @Test
    public void deletingAFriendAfterConfirmingRemovesHim() throws Exception {
        imLoggedIn();
        friend(BOB, "Bob");
        ManagerContact.initFriends();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> done = new AtomicReference<>();
        ImUtils.deleFriend(activity, BOB, done::set);
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The delete request reaches the server only after the confirmation. The reply echoes its
        // uuid so the client can match it.
        JSONObject request = server.next(9009);
        assertEquals(BOB, request.getLongValue("friend_id"));
        server.send("{\"type\":9010,\"error\":0,\"uuid\":\"" + request.getString("uuid") + "\",\"content\":{\"friend_id\":" + BOB + ",\"group_id\":0}}");
        ImTestServer.waitFor(() -> done.get() != null);
        assertTrue(done.get());
        // Bob must be gone from both the database and the contacts cache.
        assertNull(ImDbOpera.getInstance().getFriend(BOB));
        assertNull(ManagerContact.getInstance().getOneContact(BOB));
    }

    // An entry of an incremental sync whose type is not a number skips only itself
    @Test
    public void anIncrementalSyncSkipsOnlyAnEntryWithoutANumericType() throws Exception {
        imLoggedIn();
        friend(BOB, "Bob");
        // The stored version is 1 and init asks for 2, and the client then sends the 9037 frame
        // the test answers.
        ImDbOpera.getInstance().updateVersionCode(1);
        SlothChatManager.getInstance().initDbAfterLogin(2, SlothChatManager.getInitedDbCallBack());
        JSONObject sync = server.next(9037);
        // The reply holds two entries: one whose type is the string "ping", and a deletion of Bob.
        // Bob's removal shows the second entry was applied although the first was not a number.
        server.send("{\"type\":9038,\"error\":0,\"version_id\":2,\"uuid\":\"" + sync.getString("uuid") + "\",\"content\":[{\"type\":\"ping\"},"
                + "{\"type\":9010,\"error\":0,\"version_id\":2,\"content\":{\"friend_id\":" + BOB + ",\"group_id\":0}}]}");
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().getFriend(BOB) == null);
    }

    @Test
    public void askingToJoinATroopKeepsThePendingRequestUntilTheOwnerAgrees() throws Exception {
        imLoggedIn();
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The callback's ok flag and code are stored together so the wait can test a single
        // reference.
        ImUtils.addTroop(8131, "Hikers", "http://127.0.0.1/t.png", (ok, code) -> result.set(new Object[]{ok, code}));

        JSONObject request = server.next(9045);
        assertEquals(8131, request.getLongValue("troop_id"));
        server.send("{\"type\":9046,\"error\":0,\"uuid\":\"" + request.getString("uuid") + "\"}");
        ImTestServer.waitFor(() -> result.get() != null);
        assertEquals(true, result.get()[0]);
        // The pending request is stored under ME and troop 8131, with the troop name and state 2.
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().loadRecommendFri(ME, 8131) != null);
        FriendRecommend pending = ImDbOpera.getInstance().loadRecommendFri(ME, 8131);
        assertEquals("Hikers", pending.getTroopName());
        assertEquals(2, (int) pending.getState());

        // The owner agrees (8013): the troop enters the contacts cache
        server.send("{\"type\":8013,\"content\":{\"troop_id\":8131,\"leader_id\":" + BOB + ",\"troop_name\":\"Hikers\","
                + "\"troop_member\":[{\"userId\":" + BOB + ",\"nickname\":\"Bob\"},{\"userId\":" + ME + "}]}}");
        // Troop ids are Long keys in ManagerContact.troops, hence 8131L.
        ImTestServer.waitFor(() -> ManagerContact.troops.containsKey(8131L));
        assertEquals("Hikers", ManagerContact.troops.get(8131L).getTroopName());
    }

    @Test
    public void aLinkIsSharedIntoSeveralChats() throws Exception {
        imLoggedIn();
        friend(BOB, "Bob");
        friend(CAROL, "Carol");
        ManagerContact.initFriends();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImUtils.sendLinkMessage(activity, new long[]{BOB, CAROL}, "Trailer", "A new film", "http://127.0.0.1/c.png",
                "http://127.0.0.1/film");

        // One frame is sent per receiver, in the order of the id array.
        JSONObject first = server.next(9059);
        JSONObject second = server.next(9059);
        assertEquals(BOB, first.getLongValue("receiver_id"));
        assertEquals(CAROL, second.getLongValue("receiver_id"));
        assertEquals(7011, second.getIntValue("message_type"));
        assertEquals("http://127.0.0.1/film", second.getString("short_url"));
        // Carol's conversation digest must equal the digest of the sent message, found by uuid in
        // allMessages.
        assertEquals(ManagerConversation.getDigest(ManagerConversation.allMessages.get(second.getString("uuid"))),
                ManagerConversation.getInstance().getExistConversation(CAROL).getDigest());
    }

    private static void friend(long id, String name) {
        Contact c = new Contact();
        c.setUserId(id);
        c.setNickname(name);
        // The head icon URL is built from the id, and the contact is a user-flagged friend in
        // group 0.
        c.setHeadicon("http://127.0.0.1/" + id + ".png");
        c.setGroupId(0L);
        c.setType(Contact.TYPE_FRI);
        c.setFlag(Contact.FLAG_USER);
        ImDbOpera.getInstance().insertContact(c);
    }

    /** The UI process logged in to the IM server (its DB selected). */
    private void imLoggedIn() throws Exception {
        ImTestServer.freshSlothChat();
        server.begin(ME);
        GreenDaoManager.setDbName(ME);
        // Both services' binders are registered before SlothChatManager.init, so it can bind to
        // them.
        bindable(CoreService.class, Robolectric.buildService(CoreService.class).create().get().onBind(null));
        bindable(GetService.class, Robolectric.buildService(GetService.class).create().get().onBind(null));
        ImTestServer.freshChatManager();
        SlothChatManager.init(app);
        // Waits for the client's 9025 frame and answers with 9026 carrying version_id 1, after
        // which isLogin becomes true.
        server.next(9025);
        server.send("{\"type\":9026,\"error\":0,\"content\":{\"version_id\":1}}");
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());
        // Runs whatever the login posted to the main looper before the test continues.
        ShadowLooper.idleMainLooper();
    }

    private void bindable(Class<?> service, android.os.IBinder binder) {
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }
}
