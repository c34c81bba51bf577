/*
 * Logs CoreService in to an ImTestServer and then binds GetService through its AIDL stub. It
 * queues a friend search with a callback and answers the outgoing 9003 frame with a 9004 reply
 * that carries the same uuid. The test then waits for that callback to receive the parsed reply.
 */
package com.fenvirel.im.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.IGetInterface;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.recvbodys.get.SearchFriRecv;
import com.fenvirel.im.chat.sendbodys.get.SearchFriSend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A "get" request queued through GetService goes out on the IM socket and the
 * server's reply with the same uuid comes back to that request's callback (an online user search).
 */
@RunWith(RobolectricTestRunner.class)
public class GetServiceTest {

    private final ImTestServer server = new ImTestServer();

    @After
    public void tearDown() throws Exception {
        // Stops the test server after each test, with 100 passed to stop.
        server.stop(100);
    }

    @Test
    public void replyReachesTheRequestsCallback() throws Exception {
        // GetService sends on the IM socket, so CoreService has to be logged in first.
        server.loginCoreService(5106);
        GetService getService = Robolectric.buildService(GetService.class).create().get();
        IGetInterface binder = IGetInterface.Stub.asInterface(getService.onBind(new Intent()));
        // A one-element array holds the reply delivered to the callback so the test thread can
        // read it.
        final SlothGet[] reply = {null};

        binder.sendMsgToGetService(new SlothGet(new SearchFriSend("bo")), new IGetCallBack.Stub() {
            @Override public void onSyncGetMsgRecv(SlothGet get) { reply[0] = get; }
            // Failures are ignored here, so a failed send shows up only as waitFor running out.
            @Override public void onSyncGetMsgSendFailed(int errorCode) { }
        });
        // The search goes out as a 9003 frame. Its search_data and generated uuid are read back
        // from the JSON.
        JSONObject request = server.next(9003);
        assertEquals("bo", request.getString("search_data"));
        // The reply reuses the request's uuid. Matching on that uuid is what routes it back to
        // this callback.
        server.send("{\"type\":9004,\"error\":0,\"page\":1,\"uuid\":\"" + request.getString("uuid")
                + "\",\"content\":{\"count\":1,\"data\":[{\"userId\":6001,\"displayName\":\"Bob\"}]}}");

        ImTestServer.waitFor(() -> reply[0] != null);
        // The reply body is cast to SearchFriRecv. The single entry in data gives one row.
        SearchFriRecv found = (SearchFriRecv) reply[0].getBody();
        assertEquals(1, found.getRealDataList().size());
    }
}
