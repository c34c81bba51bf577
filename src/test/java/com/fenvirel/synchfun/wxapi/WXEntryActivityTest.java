/*
 * Builds the OpenSDK callback activities with Robolectric and hands each a response object through
 * onResp. It then reads what AppBroadcaster delivered to a receiver registered for that test.
 */
package com.fenvirel.synchfun.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import broadcast.AppBroadcaster;

/**
 * WeChat's login and pay answers (as the OpenSDK hands them to the callback
 * activities) go out in-app as "pay_result" with the auth code or the pay error code.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Intents in the order the receiver got them; JUnit makes a new instance, so a new list, for
     * each test.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    @After
    public void unregister() {
        // Unregistering after each test leaves no receiver from one test registered while the next
        // runs.
        AppBroadcaster.getInstance().unregisterReceiver(receiver);
    }

    @Test
    public void aLoginAnswerBroadcastsItsAuthCode() {
        AppBroadcaster.getInstance().registerReceiver(receiver);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-123";
        // onResp is called directly after setup, in place of the SDK's delivery.
        entry.onResp(resp);
        // Idling runs any delivery posted to the main looper before the list is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertEquals("pay_result", received.get(0).getAction());
        assertEquals("auth-123", received.get(0).getStringExtra("result"));
    }

    @Test
    public void aPayAnswerBroadcastsItsErrorCodeAndCloses() {
        AppBroadcaster.getInstance().registerReceiver(receiver);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        pay.onResp(resp);
        ShadowLooper.idleMainLooper();

        // With 0 as the default, a missing extra reads 0 and fails against -2.
        assertEquals(-2, received.get(0).getIntExtra("result", 0));
        assertTrue(pay.isFinishing());
    }
}
