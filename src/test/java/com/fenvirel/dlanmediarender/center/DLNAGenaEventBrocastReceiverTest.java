package com.fenvirel.dlanmediarender.center;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.fenvirel.platinum.DlanCoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The DLNA player's state broadcast reaches the renderer core. The core is a native
 * library (platinum-jni); its stand-in (DlanCoreStandIn) keeps what it is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class DLNAGenaEventBrocastReceiverTest {

    @Test
    public void aStoppedPlayerReportsItsStateAndAResetPosition() {
        DlanCoreStandIn.events.clear();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.fenvirel.tocontrolpointer.cmd.intent").setPackage(app.getPackageName())
                .putExtra("get_dlna_renderer_tocontrolpointer.cmd", 256).putExtra("get_param_media_duration", "00:03:10"));
        app.sendBroadcast(new Intent("com.fenvirel.tocontrolpointer.cmd.intent").setPackage(app.getPackageName())
                .putExtra("get_dlna_renderer_tocontrolpointer.cmd", 258).putExtra("get_param_media_playingstate", "STOPPED"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("256 00:03:10", "258 STOPPED", "257 00:00:00"), DlanCoreStandIn.events);
    }
}
