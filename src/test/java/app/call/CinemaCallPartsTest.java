package app.call;

import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.chatroom.cinema.CinemaPrivateActivity;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.fenvirel.chatroom.model.ChatRoomModel;
import standin.StandIns;

/**
 * The cinema room's signaling client (as CinemaActivity drives it) and the invite card that
 * VideoCallManager shows for an IM cinema invitation (7025).
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaCallPartsTest {

    @Test
    public void cinemaClientJoinsRoomAndGetsNotice() throws Exception {
        StandIns.start();
        RoomSideClient room = new RoomSideClient();
        room.connectBlocking(5, TimeUnit.SECONDS);
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        CinemaSignalListener listener = recorder(CinemaSignalListener.class, calls);
        CinemaSignalClient client = new CinemaSignalClient(listener);
        client.connect();
        await(calls, "onWsStatus");
        assertEquals(true, calls.get("onWsStatus")[0]);

        client.login(5L, "session");
        client.enterRoom(1, 5L, 88L, true);
        await(calls, "onJoinInOut");
        assertNotNull(calls.get("onJoinInOut"));
        assertEquals(88L, ((ChatRoomModel) calls.get("onJoinInOut")[2]).getId());

        // another member comes in and changes the room's notice: the room server pushes it to the members
        room.send("{\"type\":5001,\"user_id\":9}");
        room.send("{\"type\":5021,\"b_type\":1,\"user_id\":9,\"room_id\":88,\"inout\":1,\"active\":1}");
        room.send("{\"type\":5071,\"b_type\":1,\"room_id\":88,\"content\":\"film at nine\"}");
        await(calls, "onNoticeReceived");
        assertEquals("film at nine", calls.get("onNoticeReceived")[1]);
        client.leaveRoom(1, 5L, 88L);
        room.close();
    }

    @Test
    public void inviteCardJoinOpensThePrivateCinema() {
        VideoHomeApplication app = VideoHomeApplication.getInstance();
        CinemaInviteCard card = new CinemaInviteCard(app, "http://127.0.0.1/c.png", "Carol", 321L, 20, "w9", "h7");
        assertEquals(true, ((TextView) card.findViewById(R.id.I5)).getText().toString().contains("Carol"));
        card.findViewById(R.id.H5).performClick();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CinemaPrivateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(321L, started.getLongExtra("room_id", 0));
        assertEquals("h7", started.getStringExtra("history_id"));
    }
}
