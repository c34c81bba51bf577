package app.screenshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start-share agreement tip shows at most three times. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTipCounterTest {

    @Test
    public void startTipShowsThreeTimesThenStops() {
        ScreenShareTipCounter counter = ScreenShareTipCounter.getInstance();
        for (int i = 0; i < 3; i++) {
            // as the Flutter "requestScreenShare" handler asks before each agreement
            assertTrue(counter.shouldShowTip());
            counter.markTipShown();
        }
        assertFalse(counter.shouldShowTip());
        assertEquals(0, counter.getRemainingStartTimes());
    }
}
