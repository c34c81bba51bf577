/*
 * Checks that a friend's cinema room id is asked of the API once, served from the cache on the
 * next call, and asked again after resetRoomId. The request log is shared by the whole run, so the
 * test first reads how many generate_cinema_room requests it already holds and compares each later
 * count against that baseline rather than against zero.
 */
package com.fenvirel.chatroom.cinema;

import static com.fenvirel.AppSteps.register;
import static com.fenvirel.chatroom.RoomSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import standin.ApiServer;
import standin.StandIns;

/**
 * The cinema room id for a friend, as ImFriChooseActivity and BaseFlutterActivity ask for
 * it: had once from api/room/generate_cinema_room, then from the local cache; a reset asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaRoomHelperTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Blocks until getCinemaRoom answers. A 0 in the AtomicLong means no answer yet, and an error
     * stores -1, so a failure also ends the wait and then fails the first > 0 check.
     */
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
        // The log is locked while it is walked, because ApiServer adds to this same list.
        synchronized (ApiServer.requests) {
            for (Map<String, Object> r : ApiServer.requests) {
                if ("api/room/generate_cinema_room".equals(r.get("path"))) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void roomIdIsAskedOnceThenCachedUntilReset() throws Exception {
        register("13600000404", "secret4");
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
