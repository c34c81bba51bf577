/*
 * Starts the AudioCapture service with ACTION_START through a Robolectric ServiceController and
 * waits up to 5 seconds for the listener installed through AudioCapture.setRecord to receive a
 * buffer. It then sends ACTION_STOP to the same controller and waits for onStop. Two latches, each
 * released once, carry the results from the service's callbacks back to the test thread.
 */
package com.fenvirel.im.audio;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The capture service that CallActivity and AudioCaptureRelay start hands recorded audio
 * to the IAudioRecord set by the caller, and tells it when the capture stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioCaptureTest {

    @Test
    public void recordedAudioReachesListenerUntilStopped() throws Exception {
        final CountDownLatch recorded = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        AudioCapture.setRecord(new AudioCapture.IAudioRecord() {
            @Override
            public void onRecord(byte[] audioBuff, int len) {
                // Only a non-empty buffer whose array length equals the reported length counts. A
                // chunk passed inside a larger array would not release the latch.
                if (len > 0 && audioBuff.length == len) {
                    recorded.countDown();
                }
            }

            @Override
            public void onStop() {
                stopped.countDown();
            }

            @Override
            public void onAudioInfo() {
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AudioCapture> controller = Robolectric.buildService(AudioCapture.class,
                new Intent(app, AudioCapture.class).setAction(AudioCapture.ACTION_START)).create().startCommand(0, 1);
        assertTrue(recorded.await(5, TimeUnit.SECONDS));

        controller.withIntent(new Intent(app, AudioCapture.class).setAction(AudioCapture.ACTION_STOP)).startCommand(0, 2);
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }
}
