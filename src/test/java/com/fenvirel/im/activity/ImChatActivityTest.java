package com.fenvirel.im.activity;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.AppSteps;
import com.fenvirel.im.ImPeer;
import com.fenvirel.im.ImRelaySession;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.MainActivity;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.StandIns;

/**
 * The chat with a friend opens the way ActivityNavigator.openChat starts it ("receiverId");
 * a typed text is sent: stored in the IM database, shown in the list, the input emptied.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatActivityTest {
    private static final long FRIEND = 7301L;

    @Test
    public void typedTextIsSentStoredAndShown() throws Exception {
        ImTestServer.freshChatManager();
        GreenDaoManager.setDbName(5301);
        storeFriend(FRIEND, "Alice");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class).putExtra("receiverId", FRIEND);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.chat_input);
        input.setText("hello there");
        activity.findViewById(R.id.chat_send).performClick();

        // a new chat also stores the platform's conduct notice: the sent text is the one looked for
        SlothMsg sent = null;
        for (int i = 0; i < 50 && (sent == null || input.length() > 0); i++) {
            ShadowLooper.idleMainLooper();
            List<SlothMsg> stored = ImDbOpera.getInstance().loadMoreSlothMsg(FRIEND, 0, 10);
            for (SlothMsg m : stored == null ? java.util.Collections.<SlothMsg>emptyList() : stored) {
                if ("hello there".equals(m.getContent()) && activity.messageAdapter.getCount() > 0) {
                    sent = m;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(sent);
        assertEquals(1, (int) sent.getIsSend());
        ListView list = activity.findViewById(R.id.chat_list);
        assertTrue(list.getAdapter().getCount() >= 1);
        assertEquals("", input.getText().toString());
    }

    // a first chat with a friend the IM server keeps, opened from the home, starts with the
    // platform's conduct reminder (ImDbOpera.insertConv): its text shows, also when the chat is
    // read back from the database after a restart
    @Test
    @Config(shadows = AppSteps.ReceiverResultOnDelivery.class)
    public void aFirstChatShowsTheConductReminderAsText() throws Exception {
        ImPeer theirs = friendOnServer("13900002521", "Fay", "13900002522");
        long friend = theirs.id;
        theirs.closeBlocking();
        MainActivity main = ImRelaySession.startFromLauncher();
        ImTestServer.waitFor(() -> ManagerContact.getInstance().hasFriend(friend));
        ImRelaySession.fromHome(main, "openConversation", friend, ImChatActivity.class).finish();
        ImRelaySession.logOut();
        ImRelaySession.logIn("13900002522");

        ImChatActivity chat = ImRelaySession.fromHome(main, "openConversation", friend, ImChatActivity.class);
        ListView list = chat.findViewById(R.id.chat_list);
        ImTestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        SlothMsg reminder = (SlothMsg) list.getAdapter().getItem(0);
        assertEquals(7000, (int) reminder.getMsgChatType());
        TextView shown = list.getAdapter().getView(0, null, list).findViewById(R.id.msg_content);
        assertEquals(JSON.parseObject(reminder.getContent()).getString("content"), shown.getText().toString());
    }

    // a cinema invite the friend sent, read back from the database when the chat opens, shows
    // the link's text, not the JSON its row keeps
    @Test
    public void aReceivedLinkReadBackShowsItsText() throws Exception {
        ImPeer theirs = friendOnServer("13900002531", "Gus", "13900002532");
        long friend = theirs.id;
        long me = SessionManager.getInstance().getUserId();
        MainActivity main = ImRelaySession.startFromLauncher();
        ImTestServer.waitFor(() -> ManagerContact.getInstance().hasFriend(friend));
        theirs.send("{\"type\":9059,\"message_type\":7011,\"uuid\":\"invite-1\",\"sender_id\":" + friend + ",\"receiver_id\":" + me
                + ",\"is_troop\":0,\"user_type\":0,\"nickname\":\"Gus\",\"content\":\"Watch a film with me\",\"short_url\":\"http://127.0.0.1/film\"}");
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().getSlothMsgByUuid("invite-1") != null);
        theirs.closeBlocking();

        ImChatActivity chat = ImRelaySession.fromHome(main, "openConversation", friend, ImChatActivity.class);
        ListView list = chat.findViewById(R.id.chat_list);
        ImTestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        int row = 0;
        while (((SlothMsg) list.getAdapter().getItem(row)).getMsgChatType() != 7011) {
            row++;
        }
        TextView shown = list.getAdapter().getView(row, null, list).findViewById(R.id.msg_content);
        assertEquals("Watch a film with me", shown.getText().toString());
    }

    /** The friend and the user sign up and the IM server makes them friends; the friend's phone stays logged in. */
    private static ImPeer friendOnServer(String friendPhone, String friendName, String myPhone) throws Exception {
        StandIns.start();
        long friend = Long.parseLong(AppSteps.post("api/account/signup", "phone=" + friendPhone + "&nickname=" + friendName + "&password=pw"));
        AppSteps.signUp(myPhone);
        long me = SessionManager.getInstance().getUserId();
        ImPeer mine = new ImPeer(me);
        ImPeer theirs = new ImPeer(friend);
        mine.ask("{\"type\":9005,\"friend_id\":" + friend + "}");
        theirs.ask("{\"type\":9015,\"send_request_user_id\":" + me + "}");
        mine.closeBlocking();
        return theirs;
    }
}
