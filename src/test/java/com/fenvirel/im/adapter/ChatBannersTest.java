/*
 * Drives two chat banner adapters through their click paths. Each test creates and binds one
 * holder by hand, clicks its button, confirms the MessageDialog3 that opens, then polls the main
 * looper until the asynchronous result appears. The first test signs up a caller with a balance of
 * 30 and logs in. It picks a type 9 rule priced 30 and checks the intent that opens CallActivity.
 * The second test binds a waiting order as user 6300. It checks the action code handed to the
 * listener and the parameters ApiServer recorded for the cancel request.
 */
package com.fenvirel.im.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;

import com.fenvirel.AppSteps;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.screenwall.model.ChatOrderModel;
import com.fenvirel.screenwall.model.ChatRuleModel;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.manager.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import standin.ApiServer;

import app.dialog.MessageDialog3;

/**
 * The banners of a chat with an anchor (ImChatActivity shows them): picking the timed video rule
 * asks the server for a paid session (the caller holding its price) and then rings the anchor in a
 * charged video call; a waiting paid chat order can be cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBannersTest {
    /**
     * Anchor id shared by both tests. The anchor model, the rule adapter and the order's
     * anchor_uid all use it, and the first test expects it back as the call intent's conversation
     * extra.
     */
    private static final long ANCHOR = 6301L;

    @Test
    public void timedVideoRuleStartsAChargedCall() throws Exception {
        // a caller holding the price, bought before (the test's own call: no payment reaches the stand-in)
        AppSteps.post("api/user/signup", "telephone=13600000305&password=call305&balance=30");
        java.util.concurrent.atomic.AtomicBoolean in = new java.util.concurrent.atomic.AtomicBoolean();
        // loginWithPassword reports through its callback; the await below blocks until the flag is
        // set, so a session exists before the rule is clicked.
        SessionManager.getInstance().loginWithPassword("13600000305", "call305", in::set);
        AppSteps.await(in::get);
        // Camera and microphone permissions are granted before the click, because the test expects
        // the call screen to start straight from the confirmation.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        SSAnchorInfoModel anchor = new SSAnchorInfoModel();
        anchor.setUserId(ANCHOR);
        anchor.setUserName("Zoe");
        ChatRuleModel rule = new ChatRuleModel();
        rule.setType(9);
        // The price equals the balance of 30 given at signup.
        rule.price = 30;
        ImChatRuleAdapter adapter = new ImChatRuleAdapter(chat, ANCHOR, Collections.singletonList(rule), anchor, null);
        // The holder is made and bound as a list would do it: position 0 of a one-item list.
        ImChatRuleAdapter.ChatRuleViewHolder holder = adapter.onCreateHolder(new FrameLayout(chat), 0);
        adapter.onBindView(holder, rule, 0, 1);

        // The click only opens a confirmation dialog; pressing its positive button is what starts
        // the request.
        holder.actionView.performClick();
        MessageDialog3 confirm = (MessageDialog3) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent started = null;
        // The result arrives asynchronously. Each round idles the main looper and sleeps 50 ms,
        // for up to 100 rounds (about 5 s), until the activity records a started intent. If none
        // arrives, started stays null and the next assertion fails.
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            started = Shadows.shadowOf(chat).getNextStartedActivity();
        }
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ANCHOR, started.getLongExtra("com.fenvirel.im.CONVID", 0));
        assertTrue(started.getBooleanExtra("com.fenvirel.im.CHARGE", false));
        // The paid session's history id is kept in a static field of VideoCallManager and must
        // start with "h".
        assertTrue(VideoCallManager.historyId.startsWith("h"));
    }

    @Test
    public void waitingOrderIsCancelled() throws Exception {
        standin.StandIns.start();
        // Logs in as 6300, the same id the order names as its user.
        com.fenvirel.im.ImTestServer.login(6300);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ChatOrderModel order = new ChatOrderModel();
        order.setId(6377L);
        order.setStatus(1);
        order.setType(1);
        order.setAnchor_uid(ANCHOR);
        order.setUser_id(6300L);
        // The listener writes its code into a one-slot array so the lambda can change it; 0 means
        // nothing has been reported yet.
        int[] action = {0};
        ImChatOrderAdapter adapter = new ImChatOrderAdapter(chat, new ArrayList<>(Collections.singletonList(order)), (code, model) -> action[0] = code);
        ImChatOrderAdapter.OrderViewHolder holder = adapter.onCreateHolder(new FrameLayout(chat), 0);
        adapter.onBindView(holder, order, 0, 1);

        // On a waiting order the secondary button is the cancel action, and it also asks for
        // confirmation first.
        holder.secondaryButton.performClick();
        MessageDialog3 confirm = (MessageDialog3) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Same polling as above: up to 100 rounds of 50 ms until the listener has reported a
        // nonzero code.
        for (int i = 0; i < 100 && action[0] == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, action[0]);
        Map<?, ?> asked = null;
        // The request log is copied before iterating because it may still grow while being read.
        // The last matching cancel request wins; if there is none, asked stays null and the final
        // line throws.
        for (Map<String, Object> r : new ArrayList<>(ApiServer.requests)) {
            if ("api/account/cancel_chat_order".equals(r.get("path"))) {
                asked = (Map<?, ?>) r.get("params");
            }
        }
        // String.valueOf lets the check pass whether the order id was recorded as a number or a
        // string.
        assertEquals("6377", String.valueOf(asked.get("order")));
    }
}
