/*
 * Toggles VideoHomeApplication.styleEnabled and counts MobclickAgent.events to check two things.
 * While the flag is false, trackEventWithValue records nothing; once it is true, the event is
 * recorded with its name and its value as a string.
 */
package com.fenvirel.base;

import static org.junit.Assert.assertEquals;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Events with values go to analytics only once the user agreed (styleEnabled); bare events
 * always do.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {

    @Test
    public void eventsWithValuesWaitForConsent() {
        VideoHomeApplication.styleEnabled = false;
        int before = MobclickAgent.events.size();
        AnalyticsUtils.trackEventWithValue("tp_compete", "type", 2);
        assertEquals(before, MobclickAgent.events.size());

        VideoHomeApplication.styleEnabled = true;
        AnalyticsUtils.trackEventWithValue("tp_compete", "type", 2);
        Object[] last = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
        assertEquals("tp_compete", last[0]);
        // The int 2 passed in comes out as the string "2" in the event's map.
        assertEquals("2", ((Map<?, ?>) last[1]).get("type"));
        // The flag is static and outlives this test, so it is set back to false.
        VideoHomeApplication.styleEnabled = false;
    }
}
