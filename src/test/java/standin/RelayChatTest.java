/*
 * Runs two end-to-end exchanges through the servers that StandIns.start() brings up. The first
 * connects a raw WebSocketClient as BOB, binds the app's CoreService and logs in as ME through its
 * AIDL binder. A text then goes each way: Bob's decrypted frames are polled from a queue, and the
 * app's copy of Bob's message is awaited in ImDbOpera. The second joins two RoomWebSocketClient
 * instances to one room and resends a chat line until the second one's proxy listener hears it.
 * Both tests point ChatConfig's static addresses at the relay before any client connects.
 */
package standin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.crypto.AesCipher;
import app.im.socket.ChatSocketThread;
import app.strategy.NetworkAccessManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.IChatInterface;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.LoginCallBack;
import com.fenvirel.im.chat.LoginData;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.service.CoreService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The chat relay stands in for the IM server: the app's IM service logs in through it, and a
 * message goes each way between the app and a second client that speaks the same protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayChatTest {

    /**
     * User ids for the app and for the second client; the JSON frames below embed them.
     */
    private static final long ME = 7101, BOB = 7102;

    @Test
    public void appAndSecondClientExchangeMessagesThroughTheRelay() throws Exception {
        StandIns.start();
        ImTestServer.login(ME);
        // Set before any connection is made, so the app and Bob reach the same relay.
        ChatConfig.CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWsUrl();
        // Resets the chat socket only when its handler exists, so state left by an earlier test
        // does not carry over.
        if (ChatSocketThread.connectHandler != null) {
            ChatSocketThread.resetSocket();
        }
        BlockingQueue<JSONObject> bobFrames = new LinkedBlockingQueue<>();
        WebSocketClient bob = new WebSocketClient(new URI(ChatConfig.CHAT_DOMAIN_INTERNET)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            // Runs on the socket's own thread. Each frame is AES-decrypted with the shared key and
            // parsed before being queued for the test thread.
            @Override public void onMessage(String message) {
                bobFrames.add(JSON.parseObject(AesCipher.decrypt(message, ChatConfig.CHAT_AES_KEY)));
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // connectBlocking waits for the handshake, so Bob's first frame goes out on an open
        // socket.
        bob.connectBlocking();
        bob.send(AesCipher.encrypt("{\"type\":9025,\"client_user_id\":" + BOB + ",\"session\":\"s\",\"end_type\":2}", ChatConfig.CHAT_AES_KEY));

        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        // For a binder from the same process, asInterface returns the stub itself, so calls run
        // directly on the service.
        IChatInterface binder = IChatInterface.Stub.asInterface(service.onBind(new Intent()));
        // A one-element array lets the anonymous callback set a flag that the test reads. waitFor
        // polls it until login succeeds.
        final boolean[] loggedIn = {false};
        binder.setLoginCallBack(new LoginData(ME, "cookie"), new LoginCallBack.Stub() {
            @Override public void onLoginFailed() { }
            @Override public void onLoginSucceed(int version) { loggedIn[0] = true; }
        });
        ImTestServer.waitFor(() -> loggedIn[0]);

        binder.sendChatMsg(SlothMsgFactory.createSendTextSlothMsg(BOB, "hello bob", 0));
        JSONObject got = null;
        // Up to 300 rounds of a tick and a 20 ms poll, about 6 s of waiting. Frames of other types
        // are skipped, and the loop stops at the first frame of type 9059.
        for (int i = 0; i < 300 && (got == null || got.getIntValue("type") != 9059); i++) {
            ImTestServer.tick();
            got = bobFrames.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals("hello bob", got.getString("content"));
        assertEquals(ME, got.getLongValue("sender_id"));

        // Bob's reply uses a fixed uuid so the message can be looked up once the app has stored
        // it.
        bob.send(AesCipher.encrypt("{\"type\":9059,\"message_type\":7001,\"uuid\":\"relay-bob-1\",\"sender_id\":" + BOB
                + ",\"receiver_id\":" + ME + ",\"is_troop\":0,\"content\":\"hi me\",\"user_type\":1,"
                + "\"nickname\":\"Bob\",\"headicon\":\"http://127.0.0.1/bob.png\"}", ChatConfig.CHAT_AES_KEY));
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().getSlothMsgByUuid("relay-bob-1") != null);
        assertEquals("hi me", ImDbOpera.getInstance().getSlothMsgByUuid("relay-bob-1").getContent());
        bob.closeBlocking();
    }

    @Test
    public void twoAppRoomClientsExchangeAChatLineThroughTheRelay() throws Exception {
        StandIns.start();
        ChatConfig.ROOM_CHAT_DOMAIN = NetworkAccessManager.getWs1Url();
        BlockingQueue<String> heardByB = new LinkedBlockingQueue<>();
        app.websocket.RoomWebSocketClient a = new app.websocket.RoomWebSocketClient(listener(null));
        app.websocket.RoomWebSocketClient b = new app.websocket.RoomWebSocketClient(listener(heardByB));
        long room = 9301;
        // Each row pairs a client with its user id. A client must be connected before it logs in
        // and joins room 9301.
        for (Object[] c : new Object[][]{{a, 7201L}, {b, 7202L}}) {
            app.websocket.RoomWebSocketClient client = (app.websocket.RoomWebSocketClient) c[0];
            client.connectToServer();
            ImTestServer.waitFor(client::isConnected);
            client.login((Long) c[1], "cookie");
            client.joinInOutRoom(1, (Long) c[1], room, true);
        }
        java.util.HashMap<String, Object> line = new java.util.HashMap<>();
        line.put("content", "hello room");
        String got = null;
        // The line is sent at rounds 0, 50, 100 and so on, at most six times, so a line sent
        // before B can receive it need not fail the test. The loop ends once B hears any line.
        for (int i = 0; i < 300 && got == null; i++) {
            if (i % 50 == 0) {
                a.sendWithExtras(11011, 1, room, 0, line);
            }
            ImTestServer.tick();
            got = heardByB.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals("hello room", got);
    }

    /** A room screen's listener; chat lines heard go to the queue. */
    private static app.call.CinemaSignalListener listener(BlockingQueue<String> heard) {
        // A dynamic proxy implements every listener method. Only onMessageReceived with a non-null
        // queue records anything, taking its fourth argument as the line text. Methods returning
        // boolean get false and all others get null.
        return (app.call.CinemaSignalListener) java.lang.reflect.Proxy.newProxyInstance(RelayChatTest.class.getClassLoader(),
                new Class<?>[]{app.call.CinemaSignalListener.class}, (proxy, method, args) -> {
                    if (heard != null && method.getName().equals("onMessageReceived")) {
                        heard.add(String.valueOf(args[3]));
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }
}
