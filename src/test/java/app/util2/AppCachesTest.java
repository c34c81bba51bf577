/*
 * Seeds the API server through plain HTTP form posts, logs a user into the IM layer, and calls
 * each cache, waiting with ImTestServer.waitFor for asynchronous results. Server hits are counted
 * from ApiServer.requests before and after a second call to show that call never reached the
 * network.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.screenwall.model.ChatOrderModel;
import com.fenvirel.screenwall.model.CoinMessageInfoModel;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.ApiServer;
import standin.StandIns;

/**
 * The caches behind the chat screens: anchor info (memory, then the IM settings store, then
 * api/synchos/anchor_info), chat orders (api/account/get_chat_order2, filtered by role) and the
 * free coin-message quota (api/room/get_free_coin_code, counted down per message sent).
 */
@RunWith(RobolectricTestRunner.class)
public class AppCachesTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Posts the form body and fails unless the server answers 200, so a test never starts without
     * its seed data.
     */
    private static void store(String path, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(ApiServer.baseUrl() + path).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes());
        assertEquals(200, post.getResponseCode());
    }

    /**
     * Counts logged requests to one path, copying the log first because the server may append
     * while the stream runs.
     */
    private static long requestsTo(String path) {
        return new ArrayList<>(ApiServer.requests).stream().filter(r -> path.equals(r.get("path"))).count();
    }

    /**
     * Each test logs in a different user and opens that user's database, so settings rows from one
     * test are not seen by another.
     */
    private static void login(long userId) {
        ImTestServer.login(userId);
        GreenDaoManager.setDbName(userId);
    }

    @Test
    public void anchorInfoComesFromTheServerOnceThenFromMemoryAndTheStore() throws Exception {
        login(5301);
        store("api/synchos/modify_anchor_info", "user_id=8801&username=Ann");
        AtomicReference<SSAnchorInfoModel> got = new AtomicReference<>();

        assertTrue(AnchorInfoCache.getAnchorInfo(8801, false, (good, model) -> got.set(model)));
        ImTestServer.waitFor(() -> got.get() != null);
        assertEquals("Ann", got.get().getUserName());
        long asked = requestsTo("api/synchos/anchor_info");

        got.set(null);
        AnchorInfoCache.getAnchorInfo(8801, false, (good, model) -> got.set(model));
        // Checked right after the call with no wait, so the second answer must come synchronously
        // from memory.
        assertEquals("Ann", got.get().getUserName());
        assertEquals(asked, requestsTo("api/synchos/anchor_info"));
        // The store write can land after the callback, so the test waits for the setting to be
        // filled before parsing it.
        ImTestServer.waitFor(() -> !ImDbOpera.getInstance().getStringSetting("anchor_info_8801", "").isEmpty());
        assertEquals("Ann", JSON.parseObject(ImDbOpera.getInstance().getStringSetting("anchor_info_8801", ""),
                SSAnchorInfoModel.class).getUserName());
    }

    @Test
    public void chatOrdersAreLoadedOnceAndFilteredByRole() throws Exception {
        login(5302);
        store("api/account/add_chat_order", "id=71&anchor_uid=5302&user_id=9001&status=1");
        store("api/account/add_chat_order", "id=72&anchor_uid=9002&user_id=5302&status=1");
        // Clearing drops orders cached earlier, so the first query has to go to the server.
        ChatOrderCache.clearOrders();
        AtomicReference<List<ChatOrderModel>> got = new AtomicReference<>();

        ChatOrderCache.queryChatOrders(1, 5302, (ok, data) -> got.set(data));
        ImTestServer.waitFor(() -> got.get() != null);
        // Role 1 keeps only order 71, where 5302 is the anchor, so the other party 9001 is
        // reported. Role 3 later returns both orders from the cache.
        assertEquals(1, got.get().size());
        assertEquals(9001, got.get().get(0).getUser_id());

        long asked = requestsTo("api/account/get_chat_order2");
        got.set(null);
        ChatOrderCache.queryChatOrders(3, 5302, (ok, data) -> got.set(data));
        assertEquals(2, got.get().size());
        assertEquals(asked, requestsTo("api/account/get_chat_order2"));
    }

    @Test
    public void freeCoinMessagesRunOutAtTheTotalLimit() throws Exception {
        login(5303);
        // The first check starts the quota fetch, and the stored coin_msg_info_v1 setting appears
        // once the server has answered.
        assertTrue(CoinMessageCache.hasValidFreeNum());
        ImTestServer.waitFor(() -> !ImDbOpera.getInstance().getStringSetting("coin_msg_info_v1", "").isEmpty());
        assertTrue(requestsTo("api/room/get_free_coin_code") > 0);

        // Each send is awaited until the stored total_num equals the count so far, so the counts
        // never race. After maxTotalNum sends the quota is spent.
        for (int i = 1; i <= CoinMessageCache.maxTotalNum; i++) {
            assertTrue(CoinMessageCache.hasValidFreeNum());
            CoinMessageCache.incrementCoinCount();
            int sent = i;
            ImTestServer.waitFor(() -> sent == JSON.parseObject(ImDbOpera.getInstance()
                    .getStringSetting("coin_msg_info_v1", ""), CoinMessageInfoModel.class).getTotal_num());
        }

        assertFalse(CoinMessageCache.hasValidFreeNum());
    }
}
