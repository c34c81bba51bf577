/*
 * Calls StartCoreServiceReceiver with its wake action and checks that the next service intent
 * recorded by the application shadow targets CoreService.
 */
package com.fenvirel.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The wake broadcast (manifest receiver) starts CoreService when it is not running.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCoreServiceReceiverTest {

    @Test
    public void wakeBroadcastStartsCoreService() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is invoked directly rather than through a sent broadcast, so no manifest
        // registration is involved.
        new StartCoreServiceReceiver().onReceive(app, new Intent(StartCoreServiceReceiver.WAKE_ACTION));
        // Robolectric does not start services here; the shadow queues each started service intent,
        // and this takes the first one.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
    }
}
