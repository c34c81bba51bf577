package com.fenvirel.chatroom.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.dlanmediarender.center.DlnaMediaModel;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.util2.ActivityNavigator;
import standin.StandIns;

/**
 * P4-09: a video cast to the cinema room over DLNA (the renderer hands it to DlnaListener): the
 * room's host plays it in the room; a cast from a private address is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaListenerTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The IM service is not up: what the room sends there (its note to the owner) waits. */
    static void imAway() throws Exception {
        ImTestServer.freshChatManager();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), CoreService.class));
    }

    /** A room another member made with a first movie, opened from the wall; this user hosts it. */
    private static CinemaPrivateActivity hostedRoom(String phone) throws Exception {
        imAway();
        AtomicBoolean signedUp = new AtomicBoolean();
        SessionManager.getInstance().register(1, "secret4", null, null, phone, null, r -> signedUp.set(true));
        await(signedUp::get);
        CinemaPrivateActivityTest.OtherMember maker = new CinemaPrivateActivityTest.OtherMember();
        maker.connectBlocking(5, TimeUnit.SECONDS);
        maker.send("{\"type\":5001,\"user_id\":9410}");
        maker.send("{\"type\":5011,\"b_type\":1,\"permission\":1,\"max_member\":20,\"content\":"
                + JSON.toJSONString("{\"name\":\"First\",\"url\":\"http://127.0.0.1/first.mp4\"}") + "}");
        JSONObject made = null;
        for (int i = 0; i < 100 && (made == null || made.getIntValue("type") != 5012); i++) {
            made = maker.received.poll(50, TimeUnit.MILLISECONDS);
        }
        maker.close();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCinemaRoom(launcher, made.getJSONObject("room").getLongValue("room_id"), 20, "", "");
        CinemaPrivateActivity activity = Robolectric.buildActivity(CinemaPrivateActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        await(() -> activity.playerLayout.getVideoUrl() != null);
        return activity;
    }

    private static DlnaMediaModel cast(String url) {
        DlnaMediaModel model = new DlnaMediaModel();
        model.setTitle("Cast");
        model.setUrl(url);
        return model;
    }

    // P4-09
    @Test
    public void castVideoPlaysInTheRoom() throws Exception {
        CinemaPrivateActivity activity = hostedRoom("13600000410");
        new DlnaListener(activity).onMediaReceived(cast("http://video.example/cast.mp4"));
        await(() -> "http://video.example/cast.mp4".equals(activity.playerLayout.getVideoUrl()));
        assertEquals("http://video.example/cast.mp4", activity.playerLayout.getVideoUrl());
    }

    // P4-09
    @Test
    public void castFromAPrivateAddressIsRefused() throws Exception {
        CinemaPrivateActivity activity = hostedRoom("13600000411");
        new DlnaListener(activity).onMediaReceived(cast("http://192.168.1.20/home.mp4"));
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlna_private_host_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1/first.mp4", activity.playerLayout.getVideoUrl());
    }
}
