/*
 * Decodes ADTS-framed AAC audio with a MediaCodec decoder and plays the resulting PCM through a
 * PcmAudioTrack. Every public operation except setIgnore and getCount posts its work to one static
 * single-thread executor, so preparing, decoding, volume changes and stopping run one at a time in
 * submission order. The decoder and track are prepared lazily by the first decode after a stop.
 * Input arriving within 600 ms of a stop is dropped. stop also clears the singleton, while
 * isPrepared and lastStopTime are static and outlive it.
 */
package com.fenvirel.im.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import app.util2.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * 功能：AAC解码并播放
 */
public class AacPlayer {

    private static final String TAG = "sloth-->>AacPlayer";
    private static final int KEY_CHANNEL_COUNT = 1;
    private static final int KEY_SAMPLE_RATE = 44100;

    /**
     * Being static, this worker is shared by every instance that getInstance creates after a stop,
     * so work queued by an old instance still runs before work from the new one.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counts decode tasks that found no decoded output ready at once; it is written on the worker
     * thread and read by getCount without locking.
     */
    private int count = 0;

    private MediaCodec mDecoder;
    private PcmAudioTrack mPlayer;

    private volatile boolean ignore = false;

    private static AacPlayer instance = null;

    public static synchronized AacPlayer getInstance() {
        if (instance == null) {
            instance = new AacPlayer();
        }
        return instance;
    }

    /**
     * Reset by stop so that the next accepted decode triggers a fresh prepare.
     */
    private static volatile boolean isPrepared = false;

    /**
     * Time of the last stop in milliseconds; decode skips frames while less than 600 ms have
     * passed since it.
     */
    private static volatile long lastStopTime = 0;

    /**
     * Creates the track at 44100 Hz mono 16-bit, then configures the decoder for AAC LC with ADTS
     * headers; returns false only if creating the codec throws IOException, and start ignores the
     * result.
     */
    private boolean prepare() {
        mPlayer = new PcmAudioTrack(KEY_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mPlayer.init();
        try {
            mDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, KEY_CHANNEL_COUNT);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, KEY_SAMPLE_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
            mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            byte[] data = new byte[]{(byte) 0x11, (byte) 0x90};
            ByteBuffer csd_0 = ByteBuffer.wrap(data);
            // The two bytes are handed to the decoder as codec-specific data under the "csd-0"
            // key.
            mediaFormat.setByteBuffer("csd-0", csd_0);
            mDecoder.configure(mediaFormat, null, null, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (mDecoder == null) {
            return false;
        }
        mDecoder.start();
        return true;
    }


    public void changeVolume(int volume) {
        executor.execute(() -> {
            if (mPlayer != null) {
                mPlayer.changeVolume(volume);
            }
        });
    }

    /**
     * The frame is read from buffer at offset sampledSize for size bytes; the array is used later
     * on the worker thread, not copied first.
     */
    public synchronized void decode(byte[] buffer, int sampledSize, int size) {
        executor.execute(() -> {
            if (ignore) {
                return;
            }
            if (System.currentTimeMillis() - lastStopTime < 600) {
                return;
            }
            if (!isPrepared) {
                // start only queues prepare behind this task, so on a fresh instance mDecoder is
                // still null here and this frame returns below; setting the flag now stops later
                // frames from queuing prepare again.
                start();
                isPrepared = true;
            }
            if (mDecoder == null) {
                return;
            }
            try {
                ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
                ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
                // A timeout of 0 never waits: when no input buffer is free this frame is skipped,
                // but ready output is still drained.
                int index = mDecoder.dequeueInputBuffer(0);
                if (index >= 0) {
                    ByteBuffer inBuffer = inputBuffers[index];
                    inBuffer.clear();
                    inBuffer.put(buffer, sampledSize, size);
                    mDecoder.queueInputBuffer(index, 0, size, 0, 0);
                }

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int outIndex = mDecoder.dequeueOutputBuffer(info, 0);

                if (outIndex < 0) {
                    count++;
                }
                // Drains every output buffer that is ready now; any negative index, including
                // format or buffer-change codes, ends the loop.
                while (outIndex >= 0) {
                    ByteBuffer outBuffer = outputBuffers[outIndex];
                    byte[] outData = new byte[info.size];
                    outBuffer.get(outData);
                    outBuffer.clear();
                    mPlayer.playAudioTrack(outData, 0, info.size);
                    // The buffer goes back to the codec only after its bytes were copied and
                    // written to the track.
                    mDecoder.releaseOutputBuffer(outIndex, false);
                    outIndex = mDecoder.dequeueOutputBuffer(info, 0);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        });
    }

    public int getCount() {
        return count;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public synchronized void start() {
        executor.execute(() -> {
            Logger.info("AAC start");
            prepare();
        });
    }

    public void stop() {
        executor.execute(() -> {
            Logger.info("AAC stop");
            try {
                isPrepared = false;
                lastStopTime = System.currentTimeMillis();
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                if (mDecoder != null) {
                    mDecoder.stop();
                    mDecoder.release();
                }
                // The next getInstance call builds a new player, which prepares again on its first
                // accepted decode.
                AacPlayer.instance = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info("AAC stop isPrepared:" + isPrepared);
        });
    }


}
