/*
 * Builds MyVideoCallService and MyVoiceCallService from the intents that their static
 * startCallService helpers send from an activity, runs create and a start command, and compares
 * each service's last foreground notification id; the action of the video start intent is also
 * checked. Stopping is checked for the video service only, through the component of the next
 * stopped service.
 */
package com.fenvirel.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A call keeps itself alive in the background: starting the call service puts up its
 * foreground notification (video and voice each with their own id); stopping it ends the service.
 */
@RunWith(RobolectricTestRunner.class)
public class CallServicesTest {

    @Test
    public void videoAndVoiceCallServicesRunInTheForegroundUntilStopped() {
        Activity call = Robolectric.buildActivity(Activity.class).setup().get();

        MyVideoCallService.startCallService(call);
        Intent video = shadowOf(call).getNextStartedService();
        assertEquals("MyVideoCallService:Start", video.getAction());
        // startCommand passes flags 0 and a start id, which is 1 for the video service and 2 for
        // voice.
        MyVideoCallService videoService = Robolectric.buildService(MyVideoCallService.class, video).create().startCommand(0, 1).get();
        assertEquals(128780, shadowOf(videoService).getLastForegroundNotificationId());

        MyVoiceCallService.startCallService(call);
        Intent voice = shadowOf(call).getNextStartedService();
        MyVoiceCallService voiceService = Robolectric.buildService(MyVoiceCallService.class, voice).create().startCommand(0, 2).get();
        assertEquals(128779, shadowOf(voiceService).getLastForegroundNotificationId());

        MyVideoCallService.stopCallService(call);
        assertEquals(MyVideoCallService.class.getName(), shadowOf(call).getNextStoppedService().getComponent().getClassName());
    }
}
