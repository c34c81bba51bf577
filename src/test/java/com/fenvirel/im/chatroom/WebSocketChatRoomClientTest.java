/*
 * Runs WebSocketChatRoomClient against a local java_websocket server on a free loopback port. The
 * server records every frame it receives. When it gets a 6003 join, it answers with a 6002 reply
 * carrying error 0 and a 6005 chat line from another user. The client's listener puts its events
 * in a queue, and nextEvent runs the main looper while waiting for them. One test joins, receives
 * and sends. The other drops the link from the server side and joins again before the client has
 * reconnected.
 */
package com.fenvirel.im.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.live.model.LiveItemChatBean;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The live-room chat client enters the room's chat server, joins the room, sends a chat
 * line, and hands the chat lines of others to the live screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketChatRoomClientTest {

    /**
     * Frames the server received, parsed and in arrival order; the tests poll it with a timeout.
     */
    private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
    /**
     * Listener events: strings for status and join results, and LiveItemChatBean objects for chat
     * lines.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Port 0 lets the system choose a free port; getPort returns it once the server has bound.
     */
    private final WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onMessage(WebSocket conn, String message) {
            JSONObject frame = JSON.parseObject(message);
            frames.add(frame);
            // Only a join frame gets a reply; every other frame is just recorded.
            if (frame.getIntValue("type") == 6003) {
                conn.send("{\"type\":6002,\"error\":0}");
                conn.send("{\"type\":6005,\"room_id\":\"r1\",\"user_id\":7,\"user_name\":\"viewer\",\"content\":\"nice\"}");
            }
        }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { standin.RelayServer.keepFlushing(this, "chat-room-test-flush"); }
    };

    @After
    public void tearDown() throws Exception {
        server.stop(100);
    }

    /** The websocket's events come on the main looper: it is run while waiting. */
    private Object nextEvent() throws InterruptedException {
        // Up to 100 rounds of a 50 ms poll, about five seconds in all, after which null is
        // returned.
        for (int i = 0; i < 100; i++) {
            // The listener calls are posted to the main looper, so without idling it here no event
            // would ever reach the queue.
            ShadowLooper.idleMainLooper();
            Object event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        return null;
    }

    /** A client that has entered room r1 of the started server, once it reports the server online. */
    private WebSocketChatRoomClient enteredClient() throws Exception {
        server.start();
        long end = System.currentTimeMillis() + 5000;
        // start binds on another thread, so getPort stays 0 until the socket is bound; this loop
        // waits up to five seconds for that.
        while (server.getPort() <= 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ChatRoomClient.ChatRoomListener listener = new ChatRoomClient.ChatRoomListener() {
            @Override public void onServerStatus(boolean isOnline) { events.add("online " + isOnline); }
            @Override public void onConnectedToRoom(int errCode) { events.add("joined " + errCode); }
            @Override public void onMessageReceived(LiveItemChatBean msg) { events.add(msg); }
        };
        WebSocketChatRoomClient client = new WebSocketChatRoomClient(listener, true, false);
        client.enterRoom(new ChatRoomClient.ChatRoom("ws://127.0.0.1:" + server.getPort(), "r1", 5012));
        // The first event must be the online report. Joining the room is a separate step that each
        // test takes itself.
        assertEquals("online true", nextEvent());
        return client;
    }

    @Test
    public void joinsRoomSendsAndReceivesChat() throws Exception {
        WebSocketChatRoomClient client = enteredClient();

        client.joinRoom(6003, 5012, "r1");
        // The join frame must name r1; the server then replies with 6002 and pushes a 6005 line.
        assertEquals("r1", frames.poll(5, TimeUnit.SECONDS).getString("room_id"));
        assertEquals("joined 0", nextEvent());
        LiveItemChatBean received = (LiveItemChatBean) nextEvent();
        assertEquals("nice", received.getContent());
        // The 6005 line comes from user 7, so it must not be marked as from self.
        assertFalse(received.isFromSelf());

        LiveItemChatBean mine = new LiveItemChatBean();
        mine.setRoom_id("r1");
        mine.setContent("hello room");
        client.sendMessage(mine);
        assertEquals("hello room", frames.poll(5, TimeUnit.SECONDS).getString("content"));
        client.close();
    }

    // Mend WebSocketChatRoomClient.java: a join on a dropped link waits for the new link to open
    @Test
    public void aJoinAfterTheLinkDroppedIsSentOnceTheLinkIsBack() throws Exception {
        WebSocketChatRoomClient client = enteredClient();
        // Closing every server-side connection makes the client lose its link, which it reports as
        // offline.
        for (WebSocket conn : server.getConnections()) {
            conn.close();
        }
        assertEquals("online false", nextEvent());

        // The join is requested while the link is down; the frame must still reach the server once
        // the client has reconnected.
        client.joinRoom(6003, 5012, "r1");
        // the new link opens, but its open is heard on the main looper only after 600 ms
        Thread.sleep(600);
        assertEquals("online true", nextEvent());
        JSONObject join = frames.poll(5, TimeUnit.SECONDS);
        // poll returns null if the join never arrives; the null check turns that into a plain
        // assertion failure instead of a NullPointerException.
        assertEquals("r1", join == null ? null : join.getString("room_id"));
        client.close();
    }
}
