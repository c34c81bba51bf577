/*
 * Exercises GiftSelectFragment and MemberSelectFragment added into a container with id K9 inside a
 * bare FragmentActivity, plus the gift banner of MusicPrivateActivity. Gifts are first added on
 * the server through its add_gift path, and the fragment's grid then fills from the server. The
 * tests click gift cells, the send button and the wallet button. They check toasts, the requests
 * ApiServer recorded, listener calls and preview visibility. The last test calls onGiftReceived
 * directly and looks for the banner slot showing the sender's nick.
 */
package com.fenvirel.view;

import static com.fenvirel.AppSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.fenvirel.AppSteps;
import com.fenvirel.charge.WalletActivity;
import com.fenvirel.chatroom.music.MusicPrivateActivity;
import gift.queue.GiftItemView;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.gift.svga.GiftSelectFragment;
import com.fenvirel.view.gift.svga.MemberSelectFragment;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.ApiServer;
import standin.StandIns;

/**
 * The gift and member panels as the private music room shows them (reset with the room's members,
 * added to the panel container).
 */
@RunWith(RobolectricTestRunner.class)
public class GiftWidgetsTest {

    /**
     * StandIns.start runs once before any test in the class, ahead of all server calls below.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Builds a member with only an id and a name set.
     */
    private static RoomMemberModel member(long id, String name) {
        RoomMemberModel m = new RoomMemberModel();
        m.setUserId(id);
        m.setUserName(name);
        return m;
    }

    /**
     * The FrameLayout with id K9 is the container each fragment below is committed into.
     */
    private static FragmentActivity room() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout panel = new FrameLayout(activity);
        panel.setId(R.id.K9);
        activity.setContentView(panel);
        return activity;
    }

    /** A gift the server offers, stored the way the admin side would add it. */
    private static void offerGift(String name, int price) throws Exception {
        // Posts a form-encoded gift of type 1 with a picture URL on the same server. Reading the
        // whole response makes sure the request has finished before the test goes on.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.baseUrl() + "api/synch/add_gift").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("name=" + name + "&price=" + price + "&type=1&gift_url=" + ApiServer.baseUrl() + "files/none.png")
                    .getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().readAllBytes();
    }

    @Test
    public void giftPanelListsGiftsRefusesWithoutCoinsAndOffersTheWallet() throws Exception {
        offerGift("Rose", 5);
        FragmentActivity activity = room();
        GiftSelectFragment gifts = new GiftSelectFragment();
        // reset is called before the fragment is attached, with 10 and one member; that member's
        // name is expected in the ja label.
        gifts.reset(10, Arrays.asList(member(61, "Ann")));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.K9, gifts, "FRAGMENT_TAG").commitNow();
        View root = gifts.getView();
        GridView grid = root.findViewById(R.id.ga);
        // Gifts arrive from the server, so await polls until the grid has items.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Other gifts added by earlier tests may also be listed, so Rose is located by name; its
        // price and URL must come back as posted.
        int rose = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            GiftDataModel gift = (GiftDataModel) grid.getAdapter().getItem(i);
            if ("Rose".equals(gift.getName())) {
                rose = i;
                assertEquals(5, gift.getPrice());
                assertTrue(gift.getGiftUrl().endsWith("files/none.png"));
            }
        }
        assertTrue(rose >= 0);
        assertEquals("Ann", ((TextView) root.findViewById(R.id.ja)).getText().toString());

        // getView builds a fresh cell for Rose's position. Clicking its gift_container selects the
        // gift, which shows its name in ka.
        grid.getAdapter().getView(rose, null, grid).findViewById(R.id.gift_container).performClick();
        assertEquals("Rose", ((TextView) root.findViewById(R.id.ka)).getText().toString());
        // Recording the request count before sending means only requests made after the send are
        // checked.
        int before = ApiServer.requests.size();
        root.findViewById(R.id.da).performClick();
        ShadowLooper.idleMainLooper();
        // an unpaid account has no coins: nothing is sent
        assertEquals(activity.getString(R.string.yn), ShadowToast.getTextOfLatestToast());
        // No request made after the send may have gone to a reward_resource path.
        for (int i = before; i < ApiServer.requests.size(); i++) {
            assertFalse(String.valueOf(ApiServer.requests.get(i).get("path")).contains("reward_resource"));
        }
        // The ea button must start WalletActivity.
        root.findViewById(R.id.ea).performClick();
        Intent wallet = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
    }

    // GiftSelectFragment: the panel is reset while the gift is on its way
    @Test
    public void aGiftSentBeforeTheNextResetIsReportedWithItsRecipient() throws Exception {
        offerGift("Tulip", 5);
        // Creates an account with a balance of 30 and logs into it, so the ba balance label must
        // read 30 before anything is sent.
        AppSteps.post("api/user/signup", "telephone=13600000811&password=gift811&balance=30");
        AtomicBoolean in = new AtomicBoolean();
        // loginWithPassword reports through a callback; the flag it sets is what await waits on.
        SessionManager.getInstance().loginWithPassword("13600000811", "gift811", in::set);
        await(in::get);
        try {
            GiftSelectFragment gifts = new GiftSelectFragment();
            List<Object> sent = new ArrayList<>();
            gifts.setListener(new GiftSelectFragment.GiftSelectListener() {
                @Override
                public void onMembersClicked() {
                }

                @Override
                public void onGiftSent(GiftDataModel gift, RoomMemberModel member) {
                    sent.add(gift);
                    sent.add(member);
                }

                @Override
                public void onCloseClick() {
                }
            });
            gifts.reset(10, Arrays.asList(member(61, "Ann")));
            // The fragment goes into a fresh room activity that the test does not keep.
            room().getSupportFragmentManager().beginTransaction().add(R.id.K9, gifts, "FRAGMENT_TAG").commitNow();
            View root = gifts.getView();
            GridView grid = root.findViewById(R.id.ga);
            await(() -> "30".contentEquals(((TextView) root.findViewById(R.id.ba)).getText()) && grid.getAdapter().getCount() > 0);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if ("Tulip".equals(((GiftDataModel) grid.getAdapter().getItem(i)).getName())) {
                    grid.getAdapter().getView(i, null, grid).findViewById(R.id.gift_container).performClick();
                }
            }
            // Sends, then immediately resets with a different member. The listener must still
            // report the gift with member 61, the one chosen at send time.
            root.findViewById(R.id.da).performClick();
            gifts.reset(10, Arrays.asList(member(62, "Bob")));
            // onGiftSent adds the gift first and the member second, which is the order the asserts
            // read them in.
            await(() -> !sent.isEmpty());
            assertEquals("Tulip", ((GiftDataModel) sent.get(0)).getName());
            assertEquals(61, ((RoomMemberModel) sent.get(1)).getUserId());
        } finally {
            // Logging out in finally clears the session whether or not the asserts passed.
            SessionManager.getInstance().logoutLocal();
        }
    }

    // GiftSelectFragment: a preview whose animation cannot be fetched
    @Test
    public void aPreviewWhoseAnimationFailsToLoadIsHiddenAgain() throws Exception {
        // Adds a type 3 gift whose URL points at an .svga file, the preview this test expects to
        // fail loading.
        AppSteps.post("api/synch/add_gift", "name=Lily&price=5&type=3&gift_url=" + ApiServer.baseUrl() + "files/none.svga");
        // No reset is called, so the panel is shown without members.
        GiftSelectFragment gifts = new GiftSelectFragment();
        room().getSupportFragmentManager().beginTransaction().add(R.id.K9, gifts, "FRAGMENT_TAG").commitNow();
        View root = gifts.getView();
        GridView grid = root.findViewById(R.id.ga);
        await(() -> grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("Lily".equals(((GiftDataModel) grid.getAdapter().getItem(i)).getName())) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.gift_container).performClick();
            }
        }
        // The ha preview must be visible right after the click, then become GONE again once its
        // animation fails to load.
        View preview = root.findViewById(R.id.ha);
        assertEquals(View.VISIBLE, preview.getVisibility());
        await(() -> preview.getVisibility() == View.GONE);
    }

    @Test
    public void memberPanelReportsThePickedMember() {
        FragmentActivity activity = room();
        MemberSelectFragment panel = new MemberSelectFragment();
        // Members are set before the fragment is attached.
        panel.setMembers(Arrays.asList(member(61, "Ann"), member(62, "Bob")));
        final List<RoomMemberModel> picked = new ArrayList<>();
        panel.setListener(new MemberSelectFragment.MemberSelectListener() {
            @Override
            public void onMemberSelected(RoomMemberModel memberModel) {
                picked.add(memberModel);
            }

            @Override
            public void onConfirm() {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(R.id.K9, panel, "FRAGMENT_TAG").commitNow();
        ListView list = panel.getView().findViewById(R.id.Pg);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 with id 62 selects the second member; the listener must be called exactly
        // once, with that member.
        list.performItemClick(null, 1, 62);
        assertEquals(1, picked.size());
        assertEquals(62, picked.get(0).getUserId());
    }

    /**
     * Searches the view tree depth first and returns the first GiftItemView whose nick is "Cara",
     * or null if none is found.
     */
    private static GiftItemView slotOfCara(View view) {
        if (view instanceof GiftItemView && "Cara".equals(((GiftItemView) view).getNick())) {
            return (GiftItemView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GiftItemView found = slotOfCara(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aGiftSentInTheRoomRunsOnTheBanner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPrivateActivity.class).putExtra("room_id", 8814L);
        MusicPrivateActivity screen = Robolectric.buildActivity(MusicPrivateActivity.class, intent).setup().get();
        // Builds the gift model from JSON with id 3, price 5, type 1 and a picture URL.
        GiftDataModel rose = JSON.parseObject("{\"id\":\"3\",\"name\":\"Rose\",\"price\":5,\"type\":1,\"gift_url\":\"http://127.0.0.1/none.png\"}", GiftDataModel.class);

        // Calls the room's receive handler directly with the sender Cara and the gift built above.
        screen.onGiftReceived(1, member(63, "Cara"), rose);

        // the room's banner (the gift panel's own banner, when it was opened, holds the same id)
        GiftItemView slot = slotOfCara(screen.getWindow().getDecorView());
        assertNotNull(slot);
        // The slot's parent, the banner row, must be visible, and the slot must show the sender's
        // nick.
        assertEquals(View.VISIBLE, ((View) slot.getParent()).getVisibility());
        assertEquals("Cara", slot.getNick());
    }
}
