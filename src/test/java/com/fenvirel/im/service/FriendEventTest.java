/*
 * Logs CoreService in to an ImTestServer, pushes a server-side friend request and waits for it to
 * appear in the database and on the badge counter. A second test fills ManagerGetAsyncMsg's static
 * map of queued async updates and checks that one handler call leaves it empty.
 */
package com.fenvirel.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerGetAsyncMsg;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.FriendRecommend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A friend request pushed by the server (8003) is stored as a pending request and counted
 * on the contacts badge.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendEventTest {

    private final ImTestServer server = new ImTestServer();

    @After
    public void tearDown() throws Exception {
        // Stops the test server after each test, with 100 passed to stop.
        server.stop(100);
    }

    @Test
    public void pushedFriendRequestIsStoredAndCounted() throws Exception {
        // Logs CoreService in as user 5108 before anything is pushed.
        server.loginCoreService(5108);
        server.send("{\"type\":8003,\"request_user_id\":6004,\"request_user_name\":\"Dan\","
                + "\"request_user_headicon\":\"http://127.0.0.1/d.png\"}");

        // The push is handled asynchronously, so the test polls the recommend table for user 6004.
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().loadRecommendFri(6004) != null);
        FriendRecommend request = ImDbOpera.getInstance().loadRecommendFri(6004);
        assertEquals("Dan", request.getDisplayName());
        // The pushed request is stored with state 5.
        assertEquals(5, (int) request.getState());
        // The contacts badge count read from SlothChat is 1 after this single request.
        assertEquals(1, SlothChat.getInstance().getmLinkManMsg());
    }

    @Test
    public void everyQueuedAsyncUpdateIsHandled() {
        // Two entries under different keys. The map is static, so these entries are visible to the
        // handler without any service running.
        ManagerGetAsyncMsg.asyncGetMsg.put("async-1", new SlothGet());
        ManagerGetAsyncMsg.asyncGetMsg.put("async-2", new SlothGet());
        ManagerGetAsyncMsg.handlerAsyncUpdateCache();
        assertTrue(ManagerGetAsyncMsg.asyncGetMsg.isEmpty());
    }
}
