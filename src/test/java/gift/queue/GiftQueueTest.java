package gift.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Gift banners: a gift slides in on a free slot, the same sender's same gift sent again
 * while it shows adds to its combo count, another sender's gift takes the next slot.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftQueueTest {

    @Test
    public void combosMergeAndOtherSendersTakeTheNextSlot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftQueue queue = new GiftQueue();
        GiftItemView first = new GiftItemView(activity);
        GiftItemView second = new GiftItemView(activity);
        queue.addView(first);
        queue.addView(second);

        queue.enqueue(new GiftModel(2, "rose", "", "alice", "sends a rose"));
        assertTrue(first.isRunning());
        queue.enqueue(new GiftModel(3, "rose", "", "alice", "sends a rose"));
        queue.enqueue(new GiftModel(1, "car", "", "bob", "sends a car"));

        assertEquals("alice", first.getNick());
        assertEquals(5, first.getRepeatCount());
        assertEquals("bob", second.getNick());
        assertTrue(second.isRunning());
    }

    @Test
    public void waitingCombosMergeWhenTheTypeComesFromAnotherMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftQueue queue = new GiftQueue();
        queue.addView(new GiftItemView(activity));
        queue.enqueue(new GiftModel(1, "car", "", "bob", "sends a car"));

        // each message's text is its own String, as when parsed
        queue.enqueue(new GiftModel(2, new String("rose"), "", "alice", "sends a rose"));
        queue.enqueue(new GiftModel(3, new String("rose"), "", "alice", "sends a rose"));

        assertEquals(5, queue.pending.poll().getCount());
        assertNull(queue.pending.poll());
    }
}
