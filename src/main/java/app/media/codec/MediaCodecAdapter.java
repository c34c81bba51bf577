/*
 * Wraps a MediaCodec behind index-based calls, with separate steps to configure, start, dequeue
 * and queue buffers, flush, and shut down. Encrypted input is queued with an ExoPlayer CryptoInfo
 * instead of MediaCodec's own type.
 */
package app.media.codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.google.android.exoplayer2.decoder.CryptoInfo;

public interface MediaCodecAdapter {
    void configure(MediaFormat mediaFormat, Surface surface, MediaCrypto mediaCrypto, int flags);

    void flush();

    MediaCodec getCodec();

    int dequeueInputBufferIndex();

    int dequeueOutputBufferIndex(MediaCodec.BufferInfo info);

    MediaFormat getOutputFormat();

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    /**
     * Takes no size argument, unlike queueInputBuffer.
     */
    void queueSecureInputBuffer(int index, int offset, CryptoInfo cryptoInfo, long presentationTimeUs, int flags);

    void shutdown();

    void start();
}
