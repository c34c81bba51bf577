/*
 * Checks that AudioStreamHub.startCapture asks for the AudioCapture service with the start action,
 * that audio from that service reaches the listener, and that stopCapture then sends the stop
 * action. Under Robolectric, started services are only recorded, so the test builds AudioCapture
 * itself from each recorded intent.
 */
package com.fenvirel.chatroom.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvirel.im.audio.AudioCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sharing the phone's audio in the music room: the hub starts the capture service, and the
 * audio the capture delivers reaches the room's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioStreamHubTest {

    @Test
    public void capturedAudioReachesTheListener() throws Exception {
        // RECORD_AUDIO is granted before startCapture, which must return true.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        CountDownLatch heard = new CountDownLatch(1);
        assertTrue(AudioStreamHub.startCapture(42L, new AudioStreamHub.AudioListener() {
            @Override
            public void onAudioData(byte[] data, int length) {
                heard.countDown();
            }

            @Override
            public void onStop() {
            }
        }));
        // This intent is taken from the recorded starts; the service runs only once it is built
        // from this intent below.
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioCapture.ACTION_START_SYNCH_VOICE, start.getAction());
        org.robolectric.android.controller.ServiceController<AudioCapture> capture =
                Robolectric.buildService(AudioCapture.class, start).create().startCommand(0, 1);
        // The latch opens on the first onAudioData call; five seconds bounds the wait.
        assertTrue("audio delivered", heard.await(5, TimeUnit.SECONDS));
        AudioStreamHub.stopCapture();
        Intent stop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioCapture.ACTION_STOP, stop.getAction());
        // The stop intent goes to the same service with start id 2, and then the service is
        // destroyed.
        capture.withIntent(stop).startCommand(0, 2).destroy();
    }
}
