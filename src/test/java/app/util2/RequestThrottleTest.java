package app.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A login (or SMS code) request within 60 s of the last one is refused, also after a
 * restart (the time is kept in preferences).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestThrottleTest {

    @Test
    public void loginWithinAMinuteIsThrottledAndTheTimeSurvivesARestart() {
        RequestThrottle.lastLoginTime = 0;
        RequestThrottle.lastSmsTime = 0;
        assertFalse(RequestThrottle.isLoginThrottled());
        assertFalse(RequestThrottle.isSmsThrottled());

        RequestThrottle.recordLogin();
        assertTrue(RequestThrottle.isLoginThrottled());
        assertFalse(RequestThrottle.isSmsThrottled());

        // A new process starts with nothing in memory and reads the stored time.
        RequestThrottle.lastLoginTime = 0;
        assertTrue(RequestThrottle.isLoginThrottled());

        RequestThrottle.lastLoginTime = System.currentTimeMillis() - 61_000;
        assertFalse(RequestThrottle.isLoginThrottled());
    }
}
