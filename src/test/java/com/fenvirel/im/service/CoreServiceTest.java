/*
 * Starts an ImTestServer for user ME and then drives CoreService through its AIDL binder. The test
 * steps through the login handshake, one outgoing chat message and one incoming message from BOB.
 * server.next(type) waits for the client's next frame of that type, server.send pushes a frame to
 * the client, and waitFor polls until the service's asynchronous database writes appear.
 */
package com.fenvirel.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.IChatInterface;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.LoginCallBack;
import com.fenvirel.im.chat.LoginData;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * CoreService, driven through its binder as the UI process does, logs in over the
 * IM websocket, sends a text message, and stores (and acknowledges) a message another user sends:
 * a conversation with that user and one unread message.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    /**
     * User ids of the logged-in side and of the peer. They appear as sender and receiver in the
     * JSON frames below.
     */
    private static final long ME = 5104, BOB = 6001;
    private final ImTestServer server = new ImTestServer();

    @After
    public void tearDown() throws Exception {
        // Stops the test server after each test, with 100 passed to stop.
        server.stop(100);
    }

    @Test
    public void logsInSendsAndStoresReceivedMessage() throws Exception {
        server.begin(ME);
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        // Wraps the binder that onBind returns in the generated Stub.asInterface proxy, the same
        // way a client in another process would.
        IChatInterface binder = IChatInterface.Stub.asInterface(service.onBind(new Intent()));
        // A one-element array lets the anonymous callback set a flag that the test thread then
        // reads.
        final boolean[] loggedIn = {false};
        binder.setLoginCallBack(new LoginData(ME, "cookie"), new LoginCallBack.Stub() {
            @Override public void onLoginFailed() { }
            @Override public void onLoginSucceed(int version) { loggedIn[0] = true; }
        });

        // The first frame the service sends is a 9025 login request, and it carries ME as
        // client_user_id.
        assertEquals(ME, server.next(9025).getLongValue("client_user_id"));
        // Answers the login with type 9026, error 0 and version 1. The service should then call
        // onLoginSucceed.
        server.send("{\"type\":9026,\"error\":0,\"content\":{\"version_id\":1}}");
        ImTestServer.waitFor(() -> loggedIn[0]);

        binder.sendChatMsg(SlothMsgFactory.createSendTextSlothMsg(BOB, "hello bob", 0));
        // The outgoing text message goes out as a 9059 frame with the plain content and BOB as
        // receiver_id.
        JSONObject sent = server.next(9059);
        assertEquals("hello bob", sent.getString("content"));
        assertEquals(BOB, sent.getLongValue("receiver_id"));

        // An incoming 9059 from BOB to ME with _id 101 and uuid from-bob-1. Its nickname should
        // become the conversation name.
        server.send("{\"type\":9059,\"_id\":101,\"message_type\":7001,\"uuid\":\"from-bob-1\",\"sender_id\":" + BOB
                + ",\"receiver_id\":" + ME + ",\"is_troop\":0,\"content\":\"hi me\",\"user_type\":1,"
                + "\"nickname\":\"Bob\",\"headicon\":\"http://127.0.0.1/bob.png\"}");
        // The acknowledgement the client sends back echoes the message's _id, 101.
        assertEquals(101, server.next(-1).getIntValue("_id"));
        // Storing the message happens asynchronously, so the test polls for its uuid before
        // reading it back.
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().getSlothMsgByUuid("from-bob-1") != null);
        SlothMsg stored = ImDbOpera.getInstance().getSlothMsgByUuid("from-bob-1");
        assertEquals("hi me", stored.getContent());
        // Waits until the conversation keyed by BOB exists and shows exactly one unread message.
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().loadOneConv(BOB) != null
                && ImDbOpera.getInstance().loadOneConv(BOB).getUnReadCount() == 1);
        Conversation conv = ImDbOpera.getInstance().loadOneConv(BOB);
        assertNotNull(conv);
        assertEquals("Bob", conv.getConvName());
    }
}
