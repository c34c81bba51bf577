package com.fenvirel.im.audio;

import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * AAC frames handed to the player (as the voice call's audio relay hands them) are decoded
 * and the PCM is written to the audio track; the first frame only prepares the decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class AacPlayerTest {

    @Test
    public void decodedFramesReachTheAudioTrack() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> played.addAndGet(data.length));
        byte[] frame = new byte[256];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        AacPlayer player = AacPlayer.getInstance();
        for (int i = 0; i < 20 && played.get() == 0; i++) {
            player.decode(frame, 0, frame.length);
            Thread.sleep(100);
        }
        player.stop();
        assertTrue(played.get() > 0);
    }
}
