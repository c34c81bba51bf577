/*
 * Holds two tests. The first logs ImTestServer in as 5107, points GreenDaoManager at that
 * database, and pushes a type 11013 message for room 300 through ChatRoomManager. It waits until
 * the message can be read back by uuid, then checks content, conversation id and both unread
 * counts. The second writes link and video bodies into a Parcel and reads them back through their
 * CREATORs, checking that the room fields survive.
 */
package chatroom;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.chatroombodys.RoomMsgLink;
import com.fenvirel.im.chat.chatroombodys.RoomMsgVideo;
import com.fenvirel.im.table.RoomSlothMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A room chat message pushed on the IM socket (type 11013) becomes a room message: stored,
 * and its room conversation shows it with one unread message.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomMessageTest {

    @Test
    public void pushedRoomMessageIsStoredAndCountedUnread() throws Exception {
        ImTestServer.login(5107);
        // Set before the push, so storing the message and reading it back use the same database.
        GreenDaoManager.setDbName(5107);

        ChatRoomManager.getInstance().handleRoomMessage("{\"type\":11013,\"b_type\":10,\"code\":0,\"room_id\":300,"
                + "\"message_type\":7001,\"content\":\"hi room\",\"uuid\":\"room-msg-1\","
                + "\"user\":{\"id\":6003,\"nickname\":\"Carol\",\"headicon\":\"http://127.0.0.1/c.png\"}}");

        // Storing may finish after handleRoomMessage returns, so the test waits until the lookup
        // by uuid finds the row.
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().getRoomSlothMsgByUuid("room-msg-1") != null);
        RoomSlothMsg stored = ImDbOpera.getInstance().getRoomSlothMsgByUuid("room-msg-1");
        assertEquals("hi room", stored.getContent());
        assertEquals(300L, (long) stored.getConversationId());
        assertEquals(1, (int) ManagerConversation.getInstance().getRoomConversation(300).getUnReadCount());
        // The total equals the room's count of 1, so this database holds no other unread room
        // messages at this point.
        assertEquals(1, ManagerConversation.getInstance().getUnReadRoomMsgCount());
    }

    @Test
    public void linkAndVideoMessagesKeepTheirRoomThroughAParcel() {
        RoomMsgLink link = new RoomMsgLink("look", "s", "http://127.0.0.1/a", "A film", 9L);
        // room_id and send_to are fields set after construction; the round trip checks that both
        // are written to the parcel.
        link.room_id = 300;
        link.send_to = 1;
        RoomMsgLink linkBack = throughParcel(link, RoomMsgLink.CREATOR);
        assertEquals(300L, linkBack.room_id);
        assertEquals(1, linkBack.send_to);
        assertEquals("A film", linkBack.getTitle());

        RoomMsgVideo video = new RoomMsgVideo(301L);
        assertEquals(301L, throughParcel(video, RoomMsgVideo.CREATOR).room_id);
    }

    /**
     * Writes the body, rewinds to position 0 so createFromParcel reads from the start, rebuilds
     * the object, then recycles the parcel.
     */
    static <T> T throughParcel(Parcelable body, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        body.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }
}
