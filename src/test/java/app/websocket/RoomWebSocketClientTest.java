/*
 * Runs an in-process WebSocket server on a free local port. It parses and queues each frame,
 * answers type 5001 with 5002, and answers type 5021 with a 5022 reply for room 77.
 * ChatConfig.ROOM_CHAT_DOMAIN is pointed at this server. A dynamic proxy implements
 * CinemaSignalListener and queues each call's method name and arguments. The test connects, logs
 * in and joins a room, checking the frames the server received and the listener calls in order.
 */
package app.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.call.CinemaSignalListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.im.chat.ChatConfig;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The private-music/cinema room socket connects, logs in and joins a room; the server's
 * answers reach the room screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomWebSocketClientTest {

    /**
     * Filled on the server's thread and polled by the test with timeouts; events is filled by the
     * proxy in the same way.
     */
    private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * Port 0 binds any free port; the real port is only known once the server has started.
     */
    private final WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onMessage(WebSocket conn, String message) {
            JSONObject frame = JSON.parseObject(message);
            frames.add(frame);
            int type = frame.getIntValue("type");
            // Only these two frame types get an answer; any other frame is queued and not replied
            // to.
            if (type == 5001) {
                conn.send("{\"type\":5002,\"code\":0}");
            } else if (type == 5021) {
                conn.send("{\"type\":5022,\"b_type\":1,\"code\":0,\"room_id\":77,\"room\":{\"room_id\":77}}");
            }
        }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { standin.RelayServer.keepFlushing(this, "room-test-flush"); }
    };

    @After
    public void tearDown() throws Exception {
        // Stops the server after each test, waiting up to 100 ms for connections to close.
        server.stop(100);
    }

    @Test
    public void connectsLogsInAndJoinsRoom() throws Exception {
        server.start();
        long end = System.currentTimeMillis() + 5000;
        // start() binds on another thread, so getPort stays 0 until binding is done; the loop
        // waits up to 5 seconds for that.
        while (server.getPort() <= 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Must be set before connectToServer so that the client dials this server.
        ChatConfig.ROOM_CHAT_DOMAIN = "ws://127.0.0.1:" + server.getPort();
        CinemaSignalListener listener = (CinemaSignalListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{CinemaSignalListener.class},
                (proxy, method, args) -> {
                    // Calls inherited from Object, such as toString, are not recorded, so events
                    // holds only listener callbacks. Returning null suits void methods, but would
                    // throw for a method returning a primitive.
                    if (method.getDeclaringClass() != Object.class) {
                        events.add(new Object[]{method.getName(), args});
                    }
                    return null;
                });

        RoomWebSocketClient client = new RoomWebSocketClient(listener);
        client.connectToServer();
        // Connecting alone must produce onWsStatus as the first listener call.
        assertEquals("onWsStatus", nextEvent()[0]);
        client.login(5012, "cookie");
        assertEquals(5001, frames.poll(5, TimeUnit.SECONDS).getIntValue("type"));
        // After the login frame, the server's 5002 answer reaches the listener as onHostExit.
        assertEquals("onHostExit", nextEvent()[0]);

        // The join passes 1, the same 5012 used at login, and room 77; the frame's inout field
        // must carry the 1.
        client.joinInOutRoom(1, 5012, 77, true);
        JSONObject join = frames.poll(5, TimeUnit.SECONDS);
        assertEquals(5021, join.getIntValue("type"));
        assertEquals(1, join.getIntValue("inout"));
        Object[] joined = nextEvent();
        assertEquals("onJoinInOut", joined[0]);
        Object[] args = (Object[]) joined[1];
        // The listener gets the reply's code 0 as its first argument, and the reply's room parsed
        // into a ChatRoomModel with id 77 as its third.
        assertEquals(0, args[0]);
        assertTrue(args[2] instanceof ChatRoomModel);
        assertEquals(77L, ((ChatRoomModel) args[2]).getId());
    }

    /** The websocket's events come on the main looper: it is run while waiting. */
    private Object[] nextEvent() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds. Each round idles the main looper before
        // polling; if no event comes, an AssertionError is thrown.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Object[] e = events.poll(50, TimeUnit.MILLISECONDS);
            if (e != null) {
                return e;
            }
        }
        throw new AssertionError("no listener event");
    }
}
