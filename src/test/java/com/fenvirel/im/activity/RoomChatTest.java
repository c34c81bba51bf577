/*
 * Tests for room conversations. Setup starts the standin helpers, resets the chat manager, uses
 * database 5502 and creates room 5501, "Film club", so each test begins with one stored room.
 * Tests open the room list and the room chat with the con_id extra, send text, switch between
 * voice and keyboard input, rename from the info screen and follow link cards to a room or a game
 * room. One test forwards a message, another leaves the list during room creation, and one uses a
 * member on the room server who sends a line and then recalls it. Asynchronous results are awaited
 * by polling the main looper.
 */
package com.fenvirel.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.playroom.PlayRoomActivity;
import com.fenvirel.im.ImPeer;
import com.fenvirel.im.ImRelaySession;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.chatroombodys.RoomSlothMsgFactory;
import com.fenvirel.im.fragment.RoomConversationsFragment;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.synchfun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.dialog.InputDialog;

/**
 * Room (temporary group) conversations: the list opens a room's chat, the chat sends text, the
 * room info screen renames the room, and a room link card in the chat opens its room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
    private static final long ROOM = 5501L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void room() throws Exception {
        standin.StandIns.start();
        com.fenvirel.im.ImTestServer.freshChatManager();
        GreenDaoManager.setDbName(5502);
        ManagerConversation.getInstance().createNewRoomConversation(ROOM, "Film club", null);
    }

    /**
     * The chat finds its room only through the con_id extra.
     */
    private RoomConversationChatActivity openChat() {
        return Robolectric.buildActivity(RoomConversationChatActivity.class,
                new Intent(app, RoomConversationChatActivity.class).putExtra("con_id", ROOM)).setup().get();
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms each time, then asserts the
     * condition once more so a timeout fails the test.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void roomListOpensTheRoomChat() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RoomConversationsFragment fragment = new RoomConversationsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Clicking row 0 of list Rp must start the room chat with the room's id as con_id.
        ListView list = fragment.getView().findViewById(R.id.Rp);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(RoomConversationChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ROOM, started.getLongExtra("con_id", 0));
    }

    // A message forwarded to another room keeps its own room and uuid
    @Test
    public void forwardingToAnotherRoomLeavesTheSourceMessage() {
        RoomConversationChatActivity chat = openChat();
        RoomSlothMsg source = RoomSlothMsgFactory.createRoomTextMsg("meet at eight", ROOM);
        ManagerConversation.getInstance().addRoomSlothMsg(source);
        String uuid = source.gainBody().getUuid();
        // Calls the result handler directly with request code 28, result code 0, one target id in
        // friends and the source's msgId. The assertions pass only if the source message's room
        // and uuid stay as they were.
        chat.onActivityResult(28, 0, new Intent().putExtra("friends", new long[]{5503L}).putExtra("msgId", source.getMsgUniqueId()));
        assertEquals(ROOM, source.gainBody().getRoom_id());
        assertEquals(uuid, source.gainBody().getUuid());
    }

    // The room list is left before the reply to a new room comes back
    @Test
    public void leavingTheRoomListBeforeTheNewRoomReplyStillKeepsTheRoom() throws Exception {
        com.fenvirel.AppSteps.signUp("13900001932");
        // The chat activity is used here only as a host for the list fragment.
        RoomConversationChatActivity host = openChat();
        RoomConversationsFragment fragment = new RoomConversationsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.createRoom("Night owls");
        // The fragment is removed in the same turn as createRoom, before any reply is handled. The
        // wait then needs the room to appear in the manager anyway.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        waitFor(() -> ManagerConversation.getInstance().getAllRoomConversations().stream()
                .anyMatch(c -> "Night owls".equals(c.getConvName())));
        // A final idle lets any task still queued run inside this test, so an error it throws
        // surfaces here.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void roomChatSendsTypedText() throws Exception {
        // the IM service is not running: a bind by this or an earlier test's IM manager finds nothing
        Shadows.shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app, com.fenvirel.im.service.CoreService.class));
        RoomConversationChatActivity chat = openChat();
        EditText input = chat.findViewById(R.id.input_edit_text);
        input.setText("see you at the film");
        chat.findViewById(R.id.send_button).performClick();
        waitFor(() -> {
            List<RoomSlothMsg> stored = ImDbOpera.getInstance().loadMoreRoomSlothMsg(ROOM, 0, 10);
            // Both the stored first row and an emptied input are needed. A sent message that was
            // not stored, or stored but left in the box, fails the wait.
            return stored != null && !stored.isEmpty() && "see you at the film".equals(stored.get(0).getContent())
                    && input.length() == 0;
        });
        ListView list = chat.findViewById(R.id.message_list);
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void voiceAndKeyboardButtonsSwitchTheInputMode() {
        RoomConversationChatActivity chat = openChat();
        View voice = chat.findViewById(R.id.voice_switch);
        View keyboard = chat.findViewById(R.id.voice_layout);
        View hold = chat.findViewById(R.id.record_button);
        View typing = chat.findViewById(R.id.more_layout);
        // voice_switch shows the record button and the keyboard button and hides the typing area.
        // Clicking voice_layout restores the typing area and the voice switch.
        voice.performClick();
        assertEquals(View.VISIBLE, hold.getVisibility());
        assertEquals(View.GONE, typing.getVisibility());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        keyboard.performClick();
        assertEquals(View.GONE, hold.getVisibility());
        assertEquals(View.VISIBLE, typing.getVisibility());
        assertEquals(View.VISIBLE, voice.getVisibility());
    }

    @Test
    public void roomInfoRenamesTheRoom() {
        // The info screen receives the room conversation as JSON in the data extra. The rename
        // must reach both the in-memory conversation and the stored row.
        Intent intent = new Intent(app, RoomConversationInfoActivity.class)
                .putExtra("data", JSON.toJSONString(ManagerConversation.getInstance().getRoomConversation(ROOM)));
        RoomConversationInfoActivity info = Robolectric.buildActivity(RoomConversationInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.Gm).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.setInputText("Night owls");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Night owls", ManagerConversation.getInstance().getRoomConversation(ROOM).getConvName());
        assertEquals("Night owls", ImDbOpera.getInstance().loadOneRoomConv(ROOM).getConvName());
    }

    // With the room server: the app joins a room through a room link card a member
    // shared; that member's line reaches the app's chat of the room and the member's recall removes it.
    @Test
    @org.robolectric.annotation.Config(shadows = com.fenvirel.AppSteps.ReceiverResultOnDelivery.class)
    public void aLineRecalledByAnotherMemberLeavesTheRoomChat() throws Exception {
        com.fenvirel.AppSteps.signUp("13900001931");
        ImRelaySession.startFromLauncher();
        // Room 5506, distinct from the room setup made. User 7205 joins it on the room server
        // before the card points at it.
        long room = ROOM + 5;
        ImPeer bob = new ImPeer(7205);
        bob.ask("{\"type\":5021,\"b_type\":10,\"user_id\":7205,\"room_id\":" + room + ",\"inout\":1}");
        // The setup room is created again after the app starts, so the chat opened next finds it.
        ManagerConversation.getInstance().createNewRoomConversation(ROOM, "Film club", null);
        // A link card in room 5501 that points at room 5506. It is stored and added to the manager
        // so the chat lists it.
        RoomSlothMsg card = RoomSlothMsgFactory.createSendLinkMsg("room", ROOM, 6, "", "", "Film night", room);
        ImDbOpera.getInstance().insertRoomSlothMsg(card);
        ManagerConversation.getInstance().addRoomSlothMsg(card);
        RoomConversationChatActivity chat = openChat();
        ListView list = chat.findViewById(R.id.message_list);
        ImTestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.bubble_layout).performClick();
        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] opened = {null};
        ImTestServer.waitFor(() -> (opened[0] = Shadows.shadowOf(chat).getNextStartedActivity()) != null);
        RoomConversationChatActivity joined = Robolectric.buildActivity(RoomConversationChatActivity.class, opened[0]).setup().get();
        assertEquals(room, opened[0].getLongExtra("con_id", 0));

        // One template serves both messages. The first sends text as type 7001, and the second,
        // type 7021, names the first line's uuid in recall_uuid.
        String line = "{\"type\":11011,\"b_type\":10,\"room_id\":" + room + ",\"uuid\":\"%s\",\"message_type\":%d,%s}";
        bob.send(String.format(line, "bob-line-1", 7001, "\"content\":\"trailer at nine\""));
        ListView lines = joined.findViewById(R.id.message_list);
        ImTestServer.waitFor(() -> shows(lines, "bob-line-1"));
        bob.send(String.format(line, "bob-recall-1", 7021, "\"recall_uuid\":\"bob-line-1\""));
        // The recalled line must leave both the joined chat's list and the stored messages.
        ImTestServer.waitFor(() -> !shows(lines, "bob-line-1") && ImDbOpera.getInstance().getRoomSlothMsgByUuid("bob-line-1") == null);
        bob.closeBlocking();
    }

    /**
     * True when any listed message has the uuid as its unique id. While the adapter is still null
     * it returns false.
     */
    private static boolean shows(ListView list, String uuid) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (uuid.equals(((RoomSlothMsg) list.getAdapter().getItem(i)).getMsgUniqueId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gameRoomLinkCardOpensTheGameRoom() throws Exception {
        // The record-audio permission is granted before the chat opens.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        long room = ROOM + 2;
        ManagerConversation.getInstance().createNewRoomConversation(room, "Game club", null);
        // a member shared a game room in the chat: stored and added as a received room message is
        RoomSlothMsg link = RoomSlothMsgFactory.createSendLinkMsg("game", room, 9, "", "w1,h1", "Game night", 300L);
        ImDbOpera.getInstance().insertRoomSlothMsg(link);
        ManagerConversation.getInstance().addRoomSlothMsg(link);
        RoomConversationChatActivity chat = Robolectric.buildActivity(RoomConversationChatActivity.class,
                new Intent(app, RoomConversationChatActivity.class).putExtra("con_id", room)).setup().get();
        ListView list = chat.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Keeps the last item whose chat type is 7011. If none matches, at stays -1 and building
        // the row fails the test.
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RoomSlothMsg) list.getAdapter().getItem(i)).getMsgChatType() == 7011) {
                at = i;
            }
        }
        android.view.View row = list.getAdapter().getView(at, null, list);
        row.findViewById(R.id.bubble_layout).performClick();
        Intent started = Shadows.shadowOf(chat).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PlayRoomActivity.class.getName(), started.getComponent().getClassName());
        // The game room screen gets the card's target id, 300, as room_id.
        assertEquals(300L, started.getLongExtra("room_id", 0));
    }
}
