/*
 * Creates HelperService, sends it one start command, and then polls the shadow until the service
 * has stopped itself. It then checks the foreground notification id and that foreground was left.
 */
package com.fenvirel.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowService;

/**
 * HelperService enters the foreground with a notification, then leaves it and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperServiceTest {

    @Test
    public void entersForegroundThenStopsItself() throws Exception {
        // The service is created, then given one start command with flags 0 and start id 1.
        HelperService service = Robolectric.buildService(HelperService.class, new Intent()).create().startCommand(0, 1).get();
        ShadowService shadow = Shadows.shadowOf(service);
        // Polls every 20 ms for up to 5 seconds for the service to stop itself.
        long end = System.currentTimeMillis() + 5000;
        while (!shadow.isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(shadow.isStoppedBySelf());
        // The shadow records the id of the last notification passed to startForeground.
        assertEquals(1225886, shadow.getLastForegroundNotificationId());
        // Checks that the service also left the foreground, not only that it stopped.
        assertTrue(shadow.isForegroundStopped());
    }
}
