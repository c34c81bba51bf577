package com.fenvirel.chatroom.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvirel.manager.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.StandIns;

/**
 * P4-12: the cinema room id for a friend, as ImFriChooseActivity and BaseFlutterActivity ask for
 * it: had once from api/room/generate_cinema_room, then from the local cache; a reset asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaRoomHelperTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static long room(long target) throws InterruptedException {
        AtomicLong id = new AtomicLong();
        CinemaRoomHelper.getCinemaRoom(1, target, true, new CinemaRoomHelper.RoomCallback() {
            @Override
            public void onGetRoomId(long roomId) {
                id.set(roomId);
            }

            @Override
            public void onGetError() {
                id.set(-1);
            }
        });
        await(() -> id.get() != 0);
        return id.get();
    }

    private static int asked() {
        int n = 0;
        synchronized (ApiServer.requests) {
            for (Map<String, Object> r : ApiServer.requests) {
                if ("api/room/generate_cinema_room".equals(r.get("path"))) {
                    n++;
                }
            }
        }
        return n;
    }

    // P4-12
    @Test
    public void roomIdIsAskedOnceThenCachedUntilReset() throws Exception {
        AtomicBoolean signedUp = new AtomicBoolean();
        SessionManager.getInstance().register(1, "secret4", null, null, "13600000404", null, r -> signedUp.set(true));
        await(signedUp::get);
        int before = asked();
        long first = room(9404L);
        assertTrue(first > 0);
        assertEquals(first, room(9404L));
        assertEquals("the second time comes from the cache", before + 1, asked());
        CinemaRoomHelper.resetRoomId(9404L);
        assertEquals("the server keeps the friend's room", first, room(9404L));
        assertEquals(before + 2, asked());
    }
}
