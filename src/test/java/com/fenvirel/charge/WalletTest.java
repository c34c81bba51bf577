/*
 * Drives the wallet screens under Robolectric against ApiServer: each test registers its own phone
 * number, opens WalletActivity through wallet(), and then goes on to recharge, pay, bills, VIP
 * details or withdrawing. Screens are chained by reading the Intent each screen starts and
 * building the next activity from it. Results are checked through toasts, view state and the
 * static ApiServer.requests log that lastRequest searches by path, newest first.
 */
package com.fenvirel.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.AppSteps;
import com.fenvirel.charge.model.OrderCheckInfoModel;
import com.fenvirel.charge.pay.PayActivity;
import com.fenvirel.charge.pay.PayHelper;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.dialog.VerifyCodeDialog;
import standin.ApiServer;

/**
 * The wallet as Flutter "walletPage" opens it and the screens behind
 * it: recharge, the order's pay page (billing answers unpaid), the bills, withdrawing; VIP details.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppSteps {

    /**
     * Answers the params map of the newest logged request to path, or null if there is none. It
     * walks the log backwards, so a test that repeats a call, such as two generate_order_info
     * posts, sees the later one.
     */
    static Map<?, ?> lastRequest(String path) {
        // Holds the list's own monitor while reading, as PushWallTest does, so the scan does not
        // interleave with other code that synchronizes on the same list.
        synchronized (ApiServer.requests) {
            for (int i = ApiServer.requests.size() - 1; i >= 0; i--) {
                if (path.equals(ApiServer.requests.get(i).get("path"))) {
                    return (Map<?, ?>) ApiServer.requests.get(i).get("params");
                }
            }
        }
        return null;
    }

    /**
     * Registers the phone number, builds WalletActivity and waits until the activity has set
     * result code 1. The idle afterwards runs what was posted to the main looper, so later reads
     * see the updated views.
     */
    private static WalletActivity wallet(String phone) throws InterruptedException {
        register(phone, "secret1");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).setup().get();
        await(() -> shadowOf(wallet).getResultCode() == 1);
        ShadowLooper.idleMainLooper();
        return wallet;
    }

    /** Recharges 500 coins from the wallet's recharge screen; returns the pay page it opens. */
    private static PayActivity order(ChargeSaleActivity sale) throws InterruptedException {
        GridView coins = sale.findViewById(R.id.e3);
        // Clicks the preset at position 1, using a view taken from the adapter; the recharge test
        // expects this to order 500 coins.
        coins.performItemClick(coins.getAdapter().getView(1, null, coins), 1, 1);
        sale.findViewById(R.id.d3).performClick();
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in a
        // one-slot array instead of asking twice, since a lambda cannot assign a local.
        Intent[] pay = new Intent[1];
        await(() -> (pay[0] = shadowOf(sale).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, pay[0]).setup().get();
    }

    /**
     * Clicks each visible row whose title text equals the label string. Rows without a title view
     * are skipped, and if no title matches, no row is clicked before paying.
     */
    private static void payWith(PayActivity pay, int labelRes) {
        ListView ways = pay.findViewById(R.id.tk).findViewById(R.id.list);
        for (int i = 0; i < ways.getChildCount(); i++) {
            View row = ways.getChildAt(i);
            TextView title = row.findViewById(R.id.yk);
            if (title != null && title.getText().toString().equals(pay.getString(labelRes))) {
                row.performClick();
            }
        }
        // Lets work posted by the row click run before the pay button is pressed.
        ShadowLooper.idleMainLooper();
        pay.findViewById(R.id.tk).findViewById(R.id.pay_charge).performClick();
    }

    @Test
    public void walletShowsTheBalanceAndOpensRecharge() throws Exception {
        WalletActivity wallet = wallet("13100000031");
        assertEquals("0", ((TextView) wallet.findViewById(R.id.o1)).getText().toString());
        assertEquals(1, shadowOf(wallet).getResultCode());

        tap(wallet, R.id.p1, ChargeSaleActivity.class);
    }

    @Test
    public void rechargeBelowTheMinimumIsRefusedAndAPresetMakesAnOrder() throws Exception {
        ChargeSaleActivity sale = tap(wallet("13100000032"), R.id.p1, ChargeSaleActivity.class);
        ((EditText) sale.findViewById(R.id.f3)).setText("50");
        // 50 is below the 100-coin minimum named in the expected toast, so this click is refused.
        sale.findViewById(R.id.d3).performClick();
        assertEquals("充值金币最低100枚(1元)", ShadowToast.getTextOfLatestToast());

        PayActivity pay = order(sale);
        // String.valueOf lets the check pass whether the param was logged as a number or as a
        // string.
        assertEquals("500", String.valueOf(lastRequest("api/account/generate_order_info").get("vcoin")));
        assertEquals(500, pay.getIntent().getIntExtra("vCoin", 0));
    }

    @Test
    public void anOrderIsPaidAtMostWithinHalfAnHourAndAlipayLeavesItUnpaid() throws Exception {
        PayActivity pay = order(tap(wallet("13100000033"), R.id.p1, ChargeSaleActivity.class));
        TextView countdown = pay.findViewById(R.id.Dk);
        await(() -> countdown.getText().length() > 0);
        // Both strings are mm:ss with two digits each, so text order matches time order: "29:59"
        // passes against "30:00", while "30:01" fails. The regex keeps an unpadded or longer form
        // from slipping past the comparison.
        assertTrue(countdown.getText().toString().compareTo("30:00") <= 0);
        assertTrue(countdown.getText().toString().matches("[0-3]\\d:\\d\\d"));

        payWith(pay, R.string.pay_label_alipay);
        // The pay answer arrives asynchronously, so the test waits for the failure toast. The
        // Alipay choice is expected to send type "2" to sure_pay.
        await(() -> pay.getString(R.string.ne).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", String.valueOf(lastRequest("api/account/sure_pay").get("type")));
        assertEquals(pay.getString(R.string.ne), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void theOrderCheckReportsAnUnpaidOrder() throws Exception {
        // The order id travels in the pay page's "id" extra, and checkOrderInfo is then called
        // directly, outside any screen.
        String orderId = order(tap(wallet("13100000034"), R.id.p1, ChargeSaleActivity.class)).getIntent().getStringExtra("id");
        AtomicReference<OrderCheckInfoModel> state = new AtomicReference<>();
        // Only a finished request fills state; on failure it stays null and the await below never
        // sees a result.
        PayHelper.checkOrderInfo(orderId, new ApiRequest.RequestCallback2() {
            public void requestFailed(ApiRequest r, int c, String m) { }
            public void requestFinished(ApiRequest r) { state.set((OrderCheckInfoModel) r.getDataModel()); }
        });
        await(() -> state.get() != null);
        assertEquals(1, state.get().getState());
    }

    @Test
    public void vipDetailsOfANonVipUserLeadToBuyingVip() throws Exception {
        wallet("13100000036");
        VIPDetailsActivity details = Robolectric.buildActivity(VIPDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VIPDetailsActivity.class)).setup().get();
        // Waits until the VIP info request has reached ApiServer, then idles so the view updates
        // from its answer land before the button is clicked.
        await(() -> lastRequest("api/vip/get_vip_info") != null);
        ShadowLooper.idleMainLooper();
        details.findViewById(R.id.UD).performClick();

        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(VIPMealActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
    }

    @Test
    public void theRechargeOrderIsListedInTheBills() throws Exception {
        ChargeSaleActivity sale = tap(wallet("13100000037"), R.id.p1, ChargeSaleActivity.class);
        // Exactly one order is made, so the new user's bill list is expected to hold exactly one
        // entry.
        order(sale);
        sale.findViewById(R.id.title_right_text).performClick();
        Intent toBills = shadowOf(sale).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), toBills.getComponent().getClassName());
        BillActivity bills = Robolectric.buildActivity(BillActivity.class, toBills).setup().get();
        ListView list = bills.findViewById(R.id.V1);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());

        // Clicking the first row must start BillDetailsActivity. Building it with setup only
        // checks that it opens from that intent without throwing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(bills).getNextStartedActivity();
        assertEquals(BillDetailsActivity.class.getName(), detail.getComponent().getClassName());
        Robolectric.buildActivity(BillDetailsActivity.class, detail).setup();
    }

    // Mend BillFragment.java: the recreated bill tabs keep their bill types
    @Test
    public void theBillTabsKeepTheirTypesWhenTheScreenIsRecreated() throws Exception {
        WalletActivity wallet = wallet("13100000039");
        wallet.findViewById(R.id.gE).performClick();
        ActivityController<BillActivityCopy> bills = Robolectric.buildActivity(BillActivityCopy.class,
                shadowOf(wallet).getNextStartedActivity()).setup();
        // recreate tears the activity down and rebuilds it from its saved state, so the fragments
        // read here are the restored ones. The set collapses tabs that share an adapter class, and
        // both bill adapters must still be present.
        bills.recreate();
        ShadowLooper.idleMainLooper();
        java.util.Set<Class<?>> adapters = new java.util.HashSet<>();
        for (androidx.fragment.app.Fragment tab : bills.get().getSupportFragmentManager().getFragments()) {
            adapters.add(((ListView) tab.getView().findViewById(R.id.V1)).getAdapter().getClass());
        }
        assertTrue(adapters.contains(ConsumeBillAdapter.class) && adapters.contains(RewardBillAdapter.class));
    }

    @Test
    public void withdrawingNeedsABoundAccountAndAtMostTheIncome() throws Exception {
        WithDrawActivity withdraw = tap(wallet("13100000038"), R.id.r1, WithDrawActivity.class);
        // Requests logged before this point are left out of the check at the end.
        int before = ApiServer.requests.size();
        ((EditText) withdraw.findViewById(R.id.CE)).setText("100");
        // With no account bound yet, the first withdraw click must show the R.string.gt toast.
        withdraw.findViewById(R.id.pE).performClick();
        assertEquals(withdraw.getString(R.string.gt), ShadowToast.getTextOfLatestToast());

        withdraw.findViewById(R.id.oE).performClick();
        VerifyCodeDialog bind = (VerifyCodeDialog) ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.et_call_cost)).setText("Li Lei");
        ((EditText) bind.findViewById(R.id.et_verify_code)).setText("13100000038");
        // The bind answer arrives asynchronously; the bind button becoming disabled is taken as
        // the sign that it has finished.
        bind.findViewById(R.id.btn_call).performClick();
        await(() -> !withdraw.findViewById(R.id.oE).isEnabled());
        assertFalse(withdraw.findViewById(R.id.oE).isEnabled());

        await(() -> {
            // The withdraw button is clicked again on every poll, so the attempt repeats until the
            // toast shows R.string.ft.
            withdraw.findViewById(R.id.pE).performClick();
            return withdraw.getString(R.string.ft).equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(withdraw.getString(R.string.ft), ShadowToast.getTextOfLatestToast());
        // No withdraw request may appear among the requests sent since the count was taken.
        for (Map<String, Object> r : ApiServer.requests.subList(before, ApiServer.requests.size())) {
            assertFalse("api/account/withdraw".equals(r.get("path")));
        }
    }
}
