package app.playroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.ChatConfig;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/**
 * P4-22: the game room's signaling client as PlayRoomActivity drives it: connect, log in, join
 * room 77 (answered by the room server); a second member entering, pushed by the room server,
 * reaches the room screen's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomSignalClientTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** A second member on the room socket. */
    public static final class RoomSide extends WebSocketClient {
        final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        public RoomSide() throws Exception {
            super(new URI(ChatConfig.ROOM_CHAT_DOMAIN));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            received.add(JSON.parseObject(message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        public JSONObject await(int type) throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                JSONObject m = received.poll(50, TimeUnit.MILLISECONDS);
                if (m != null && m.getIntValue("type") == type) {
                    return m;
                }
            }
            return null;
        }
    }

    private static void await(Map<String, Object[]> calls, String name) throws InterruptedException {
        for (int i = 0; i < 100 && !calls.containsKey(name); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    // P4-22
    @Test
    public void joinsTheRoomAndHearsAMemberComeIn() throws Exception {
        RoomSide room = new RoomSide();
        room.connectBlocking(5, TimeUnit.SECONDS);
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        PlayRoomSignalCallback callback = (PlayRoomSignalCallback) Proxy.newProxyInstance(
                PlayRoomSignalCallback.class.getClassLoader(), new Class<?>[]{PlayRoomSignalCallback.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "callback";
                    }
                    calls.put(method.getName(), args == null ? new Object[0] : args);
                    return null;
                });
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
}
