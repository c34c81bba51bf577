package com.cyvirex.audio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native LAME encoder (libffmpeg/libivideo, reached through LameMp3Encoder), which
 * this host can't load; registered for every run in robolectric.properties. It encodes nothing:
 * each block of samples comes out as its 16-bit little-endian bytes. The host's recorder hands over
 * samples at once, so a block takes its own playing time to encode, as a microphone takes it to
 * record.
 */
@Implements(LameMp3Encoder.class)
public class LameMp3EncoderStandIn {
    private static int sampleRate = 44100;

    @Implementation
    protected static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        sampleRate = inSampleRate;
    }

    @Implementation
    protected static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        try {
            Thread.sleep(samples * 1000L / sampleRate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int n = Math.min(samples, mp3buf.length / 2);
        for (int i = 0; i < n; i++) {
            mp3buf[2 * i] = (byte) bufferLeft[i];
            mp3buf[2 * i + 1] = (byte) (bufferLeft[i] >> 8);
        }
        return 2 * n;
    }

    @Implementation
    protected static int flush(byte[] mp3buf) {
        return 0;
    }

    @Implementation
    protected static void close() {
    }
}
