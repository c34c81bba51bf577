/*
 * Sends ApiRequest calls to the server started by StandIns.start() and turns their asynchronous
 * callbacks into one value a test can assert on. send installs a callback that stores either the
 * reply data or a code-and-message string, then polls with await until that value is set. The
 * success test also searches ApiServer.requests to see which parameters reached the server.
 */
package com.fenvirel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.ApiServer;
import standin.StandIns;

/**
 * An API call goes over HTTP to the server (here the stand-in), with the common values
 * (area, os, lang); status 0 comes back as requestFinished with the reply's data, another status
 * as requestFailed with its code and message.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Polls at most 200 times at 50 ms, about ten seconds, idling the main looper each round so
     * callbacks posted to it can run. If nothing arrives, the reference stays null and the
     * caller's assertions fail.
     */
    static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Both outcomes share one reference, so success yields the data object and failure a string
     * such as 1102 wrong account or password.
     */
    private static AtomicReference<Object> send(ApiRequest request, int type) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest r, int code, String message) {
                outcome.set(code + " " + message);
            }

            @Override
            public void requestFinished(ApiRequest r) {
                outcome.set(r.getDataObject());
            }
        }).sendRequest(type);
        await(outcome);
        return outcome;
    }

    @Test
    public void postReachesTheServerWithCommonValuesAndReturnsItsData() throws Exception {
        Object out = send(new ApiRequest("api/note/add_note").addParam("text", "hello"), 1).get();

        JSONObject data = (JSONObject) out;
        assertEquals("hello", data.getString("text"));
        Map<String, Object> last = null;
        // Iterates a copy so that requests recorded during the loop cannot disturb it. The last
        // add_note is kept, since earlier calls to the same path may also be recorded.
        for (Map<String, Object> request : new java.util.ArrayList<>(ApiServer.requests)) {
            if ("api/note/add_note".equals(request.get("path"))) {
                last = request;
            }
        }
        Map<?, ?> params = (Map<?, ?>) last.get("params");
        assertTrue(params.containsKey("area") && params.containsKey("os") && params.containsKey("lang"));
    }

    @Test
    public void aFailingStatusReachesRequestFailedWithCodeAndMessage() throws Exception {
        Object out = send(new ApiRequest("api/user/login").addParam("phone", "nobody").addParam("password", "x"), 1).get();

        assertEquals("1102 wrong account or password", out);
    }
}
