/*
 * Drives IMFragment.ConversationUpdateReceiver directly with five hand-made intents. Each of its
 * three actions is replaced by a counter, so the test checks how often each action ran rather than
 * any screen change.
 */
package com.fenvirel.im.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The conversation-update broadcast that MainActivity registers: type 991188 brings up the
 * call screen, 6666 and the message types reload the list, 1000 only redraws it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationUpdateReceiverTest {

    @Test
    public void eachBroadcastTypeRunsItsAction() {
        // Plain counters, one per action; the lambdas below only increment them.
        AtomicInteger call = new AtomicInteger();
        AtomicInteger reload = new AtomicInteger();
        AtomicInteger redraw = new AtomicInteger();
        IMFragment.ConversationUpdateReceiver receiver = new IMFragment.ConversationUpdateReceiver();
        receiver.setCallAction(call::incrementAndGet);
        receiver.setListRefreshAction(reload::incrementAndGet);
        receiver.setAdapterRefreshAction(redraw::incrementAndGet);

        // The receiver is called directly, with no broadcast registration, so only its branching
        // on the "type" and "id" extras is tested.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("type", 991188));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("type", 6666));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("type", 8005).putExtra("id", 12L));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("type", 1000).putExtra("id", 12L));
        // This repeats the 8005 broadcast without the "id" extra, so any difference from the
        // earlier 8005 broadcast can come only from that extra.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("type", 8005));
        // Runs anything the receiver posted to the main looper, so that work is counted before the
        // assertions.
        ShadowLooper.idleMainLooper();

        // Five broadcasts are expected to add up to one call, two reloads and one redraw.
        assertEquals(1, call.get());
        assertEquals(2, reload.get());
        assertEquals(1, redraw.get());
    }
}
