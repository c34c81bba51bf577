/*
 * Captures microphone audio and writes it as MP3 on its own thread. start opens the file and the
 * recorder; the thread then reads PCM, encodes it and writes the bytes until recording is cleared.
 * pause only makes the loop drop what it reads. stop clears the flag and waits briefly; the thread
 * flushes the encoder and closes everything itself.
 */
package com.cyvirex.jniapp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.cyvirex.audio.LameMp3Encoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into an MP3 file: 16-bit mono PCM from AudioRecord, encoded with LAME
 * on the recording thread. pause/resume keep the file open; stop ends and closes it.
 */
public class MP3Recorder {
    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_RATE = 32;
    private final File file;
    private volatile boolean recording;
    private volatile boolean paused;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    @SuppressWarnings("MissingPermission")
    public void start() throws IOException {
        // A second start while recording is ignored and does not reopen the file.
        if (recording) {
            return;
        }
        final int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // At least 16000 / 5 * 2 = 6400 bytes, which is 3200 16-bit samples, or 0.2 s of mono
        // audio at 16 kHz.
        final int bufferSize = Math.max(minBuffer, SAMPLE_RATE / 5 * 2);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            audioRecord.release();
            throw e;
        }
        recording = true;
        paused = false;
        thread = new Thread(() -> {
            short[] pcm = new short[bufferSize / 2];
            // Sized by LAME's worst-case rule of 1.25 * samples + 7200 bytes; for 3200 samples
            // that is 11200.
            byte[] mp3 = new byte[(int) (7200 + pcm.length * 1.25)];
            try {
                LameMp3Encoder.init(SAMPLE_RATE, 1, SAMPLE_RATE, BIT_RATE, 7);
                audioRecord.startRecording();
                while (recording) {
                    int read = audioRecord.read(pcm, 0, pcm.length);
                    // While paused, the recorder is still read so its buffer keeps draining, but
                    // those samples are not encoded.
                    if (read > 0 && !paused) {
                        // The same mono buffer is passed for both channel arguments.
                        int encoded = LameMp3Encoder.encode(pcm, pcm, read, mp3);
                        if (encoded > 0) {
                            out.write(mp3, 0, encoded);
                        }
                    }
                }
                // Once the loop ends, the encoder's last buffered frames are written.
                int flushed = LameMp3Encoder.flush(mp3);
                if (flushed > 0) {
                    out.write(mp3, 0, flushed);
                }
            } catch (IOException | RuntimeException | LinkageError e) {
                e.printStackTrace();
            } finally {
                // Also cleared here, so isRecording turns false after an encoder or write failure
                // too.
                recording = false;
                try {
                    // stop throws IllegalStateException if startRecording never ran, for example
                    // when init failed first.
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
                try {
                    LameMp3Encoder.close();
                } catch (RuntimeException | LinkageError ignored) {
                }
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }, "MP3Recorder");
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                // Waits at most 1 s, so the thread may still be flushing and closing after stop
                // returns.
                thread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
