/*
 * Records the local microphone stream of a call to an .aac file. WebRTC calls
 * onWebRtcAudioRecordSamplesReady on its audio thread, which reads the sample values and queues
 * encode on the given executor, where the encoder, the file and the timestamp counter are used.
 * The first encode opens the encoder and the file with that rate and channel count; each later
 * buffer is fed in and every finished AAC frame is written behind its own ADTS header. An encoding
 * error sets failed and stops everything; stop also ends a normal recording.
 */
package app.rtc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import org.webrtc.audio.JavaAudioDeviceModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

/**
 * Saves the microphone input of a call as an AAC (ADTS) file under the app's music folder. The
 * samples WebRTC hands over are encoded on the call's executor; the encoder is made for the format
 * of the first samples.
 */
public class AacAudioRecorder implements JavaAudioDeviceModule.SamplesReadyCallback {
    private static final String TAG = "AacAudioRecorder";
    /**
     * Target of 64 kbit/s for the AAC-LC encoder.
     */
    private static final int BIT_RATE = 64000;
    private final ExecutorService executor;
    private MediaCodec encoder;
    private OutputStream out;
    private int sampleRate;
    private int channelCount;
    /**
     * Running presentation time in microseconds, advanced by the length of each buffer fed in.
     */
    private long presentationUs;
    /**
     * Once set it stays set: later samples are dropped and nothing reopens the encoder.
     */
    private boolean failed;

    public AacAudioRecorder(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
        // The values are read here and handed to the task.
        final byte[] data = samples.getData();
        final int rate = samples.getSampleRate();
        final int channels = samples.getChannelCount();
        executor.execute(() -> encode(data, rate, channels));
    }

    private void encode(byte[] data, int rate, int channels) {
        if (failed) {
            return;
        }
        try {
            // The format is fixed by the first buffer; later buffers are fed with that rate and
            // channel count.
            if (encoder == null) {
                open(rate, channels);
            }
            // Waits up to 10 ms for an input buffer; if none comes this buffer is skipped, but
            // ready output is still drained.
            int inIndex = encoder.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                ByteBuffer in = encoder.getInputBuffer(inIndex);
                in.clear();
                // Only as many bytes as the input buffer can hold are copied.
                in.put(data, 0, Math.min(data.length, in.remaining()));
                encoder.queueInputBuffer(inIndex, 0, data.length, presentationUs, 0);
                // Counts 2 bytes per sample per channel: 960 bytes, mono, 48000 Hz gives
                // 1000000*960/(2*1*48000) = 10000 µs.
                presentationUs += 1000000L * data.length / (2L * channelCount * sampleRate);
            }
            drain();
        } catch (Exception e) {
            Log.e(TAG, "Failed to encode input audio", e);
            // Set before stop so that tasks still queued return at once.
            failed = true;
            stop();
        }
    }

    private void open(int rate, int channels) throws IOException {
        sampleRate = rate;
        channelCount = channels;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        // The millisecond time in the name gives each recording its own file.
        File file = new File(dir, "recorded_audio_" + System.currentTimeMillis() + ".aac");
        out = new FileOutputStream(file);
        Log.d(TAG, "Recording input audio to " + file);
    }

    private void drain() throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outIndex;
        // With a zero timeout only output that is ready now is taken; any negative index ends the
        // loop.
        while ((outIndex = encoder.dequeueOutputBuffer(info, 0)) >= 0) {
            // Codec config buffers and empty buffers are not written, since each frame gets its
            // own ADTS header.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                ByteBuffer buf = encoder.getOutputBuffer(outIndex);
                // Seven bytes in front for the header; the length written into it includes them.
                byte[] packet = new byte[info.size + 7];
                writeAdtsHeader(packet, packet.length);
                buf.position(info.offset);
                buf.get(packet, 7, info.size);
                out.write(packet);
            }
            // Every dequeued output buffer is given back, whether written or not.
            encoder.releaseOutputBuffer(outIndex, false);
        }
    }

    private void writeAdtsHeader(byte[] packet, int length) {
        // Profile 2 is AAC LC; ADTS stores it minus one.
        int profile = 2;
        int freqIdx = frequencyIndex(sampleRate);
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (channelCount >> 2));
        // The 13-bit frame length is split over bytes 3 to 5: for 200, byte 3 gets 200>>11 = 0,
        // byte 4 gets (200&0x7FF)>>3 = 25 and byte 5 gets (200&7)<<5 = 0 in its top bits.
        packet[3] = (byte) (((channelCount & 3) << 6) + (length >> 11));
        packet[4] = (byte) ((length & 0x7FF) >> 3);
        packet[5] = (byte) (((length & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    private static int frequencyIndex(int rate) {
        // The position of a rate in this list is its ADTS sampling-frequency index.
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == rate) {
                return i;
            }
        }
        // A rate not in the list is written as index 4, i.e. 44100.
        return 4;
    }

    /** Ends the file. */
    public void stop() {
        try {
            if (encoder != null) {
                try {
                    // Caught on its own so release and the file close still run.
                    encoder.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Failed to stop the encoder", e);
                }
                encoder.release();
                encoder = null;
            }
            if (out != null) {
                out.close();
                // Nulling the fields makes a second stop do nothing.
                out = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to close the recording", e);
        }
    }
}
