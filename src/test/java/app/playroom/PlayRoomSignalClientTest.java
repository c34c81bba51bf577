package app.playroom;

import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/**
 * The game room's signaling client as PlayRoomActivity drives it: connect, log in, join
 * room 77 (answered by the room server); a second member entering, pushed by the room server,
 * reaches the room screen's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomSignalClientTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void joinsTheRoomAndHearsAMemberComeIn() throws Exception {
        RoomSideClient room = new RoomSideClient();
        room.connectBlocking(5, TimeUnit.SECONDS);
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        PlayRoomSignalCallback callback = recorder(PlayRoomSignalCallback.class, calls);
        PlayRoomSignalClient client = new PlayRoomSignalClient(callback);
        client.connect();
        await(calls, "onConnectionChanged");
        assertEquals(true, calls.get("onConnectionChanged")[0]);

        client.sendLogin(5L, "session");
        await(calls, "onRoomEnded");
        assertNotNull("login answered", calls.get("onRoomEnded"));
        client.sendJoinRoom(13, 5L, 77L, true);
        await(calls, "onJoinInOut");
        assertEquals(0, calls.get("onJoinInOut")[0]);
        assertEquals(77L, ((ChatRoomModel) calls.get("onJoinInOut")[2]).getId());

        // another member comes in: the room server tells the members already there
        room.send("{\"type\":5001,\"user_id\":9}");
        assertNotNull(room.await(5002));
        room.send("{\"type\":5021,\"b_type\":13,\"user_id\":9,\"room_id\":77,\"inout\":1,\"active\":1}");
        assertEquals(77L, room.await(5022).getJSONObject("room").getLongValue("room_id"));
        await(calls, "onMicStateChanged");
        Object[] in = calls.get("onMicStateChanged");
        assertNotNull("member push delivered", in);
        assertEquals(9L, ((RoomMemberModel) in[1]).getUserId());
        assertEquals(true, in[3]);
        client.leaveRoom(13, 5L, 77L);
        room.close();
    }

    // a late ICE candidate or answer after leaving the room is dropped, not a crash
    @Test
    public void aSignalAfterLeavingIsDropped() throws Exception {
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        PlayRoomSignalClient client = new PlayRoomSignalClient(recorder(PlayRoomSignalCallback.class, calls));
        client.connect();
        await(calls, "onConnectionChanged");
        client.leaveRoom(13, 5L, 78L);
        client.sendVideoCall(13, 78L, 9L, new MsgVideoCall());
    }
}
