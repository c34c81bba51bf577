package com.fenvirel.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.fenvirel.AppSteps;
import com.fenvirel.charge.pay.PayWayListAdapter;
import com.fenvirel.charge.pay.PayWayView;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * A logged-in user picks a VIP package and pays with Alipay; the order is made, the billing
 * stand-in answers unpaid, so the screen stays open with the failure message and the user is not
 * VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VIPMealActivityTest extends AppSteps {

    /** Logs a new user in, offers a package, opens the VIP screen and picks the pay way at row. */
    private static VIPMealActivity pickPayWay(String phone, int row) throws Exception {
        register(phone, "secret4");
        sendAndWait(new ApiRequest("api/vip/add_vip_meal").addParam("name", "month").addParam("origin", 3000)
                .addParam("vcoin", 2500).addParam("days", 30));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIPMealActivity.class);
        VIPMealActivity vip = Robolectric.buildActivity(VIPMealActivity.class, intent).setup().get();
        ListView meals = vip.findViewById(R.id.cE);
        await(() -> meals.getAdapter().getCount() > 0);
        PayWayView payWays = vip.findViewById(R.id.vk);
        ListView ways = payWays.findViewById(R.id.list);
        await(() -> ways.getChildCount() > 1);
        ways.getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        payWays.findViewById(R.id.pay_charge).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        return vip;
    }

    @Test
    public void alipayPurchaseEndsUnpaid() throws Exception {
        VIPMealActivity vip = pickPayWay("13600000001", 1);

        assertTrue(received("api/account/generate_business_order", null, null));
        assertEquals(vip.getString(R.string.ne), ShadowToast.getTextOfLatestToast());
        assertFalse(vip.isFinishing());
        assertFalse(SessionManager.getInstance().isVip());
    }

    // The coin balance of a new user does not cover a package: refused, still no VIP
    @Test
    public void balancePurchaseWithoutEnoughCoinsIsRefused() throws Exception {
        VIPMealActivity vip = pickPayWay("13600000002", 0);

        assertEquals(vip.getString(R.string.T), ShadowToast.getTextOfLatestToast());
        assertFalse(vip.isFinishing());
        assertFalse(SessionManager.getInstance().isVip());
    }

    // a pay way row that the list recycled for another pay way selects the one it shows
    @Test
    public void aRecycledPayWayRowSelectsThePayWayItShows() throws Exception {
        register("13600000003", "secret4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIPMealActivity.class);
        VIPMealActivity vip = Robolectric.buildActivity(VIPMealActivity.class, intent).setup().get();
        ListView ways = vip.findViewById(R.id.vk).findViewById(R.id.list);
        await(() -> ways.getChildCount() > 1);
        PayWayListAdapter adapter = (PayWayListAdapter) ways.getAdapter();

        adapter.getView(1, adapter.getView(0, null, ways), ways).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(adapter.getItemId(1), adapter.getSelectedId());
    }
}
