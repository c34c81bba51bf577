/*
 * Pools ten input buffers and two output buffers for a subtitle decoder that decodes each sample
 * only once playback reaches it. A caller takes an input buffer with dequeueInputBuffer, fills it
 * and hands it back with queueInputBuffer, which stamps a sequence number and adds it to a
 * priority queue. dequeueOutputBuffer takes due buffers off that queue in order, passes each to
 * the subclass decode step and returns an output once isOutputReady allows it. Input buffers go
 * back to the pool when consumed or flushed, and output buffers when their owner releases them.
 */
package decoder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

abstract class BufferedSubtitleDecoder implements SubtitleDecoder {
    /**
     * Free input buffers, filled to ten in the constructor and refilled by releaseInputBuffer.
     */
    private final ArrayDeque availableInputBuffers = new ArrayDeque();
    /**
     * Free output buffers; with only two, dequeueOutputBuffer returns null until the caller
     * releases one.
     */
    private final ArrayDeque availableOutputBuffers;
    /**
     * Counter stamped onto each queued buffer; flush resets it to zero.
     */
    private long nextSequenceNumber;
    /**
     * Pending samples ordered by QueuedInputBuffer.compareTo, so the head is the earliest normal
     * buffer.
     */
    private final PriorityQueue queuedInputBuffers;
    /**
     * The buffer currently lent out by dequeueInputBuffer; at most one may be outstanding.
     */
    private QueuedInputBuffer dequeuedInputBuffer;
    /**
     * Playback position in microseconds; samples later than this stay queued.
     */
    private long positionUs;
    private static final class QueuedInputBuffer extends SubtitleInputBuffer implements Comparable {
        // Keeps buffers with equal timestamps in queueing order
        private long sequenceNumber;

        @Override
        public int compareTo(Object other) {
            return compareTo((QueuedInputBuffer) other);
        }

        public int compareTo(QueuedInputBuffer queuedInputBuffer) {
            // End-of-stream buffers sort after every normal buffer, whatever their timestamp.
            if (isEndOfStream() != queuedInputBuffer.isEndOfStream()) {
                return isEndOfStream() ? 1 : -1;
            }
            // Example: times 2000 and 1000 give diff 1000, so this buffer sorts later; equal times
            // fall back to the sequence number, so the buffer queued first comes first.
            long diff = this.timeUs - queuedInputBuffer.timeUs;
            if (diff == 0) {
                diff = this.sequenceNumber - queuedInputBuffer.sequenceNumber;
                if (diff == 0) {
                    return 0;
                }
            }
            // The long difference is reduced to its sign instead of being cast to int, which could
            // overflow.
            return diff > 0 ? 1 : -1;
        }
    }

    private static final class ReleasableOutputBuffer extends SubtitleOutputBuffer {
        private com.google.android.exoplayer2.decoder.OutputBuffer.Owner owner;

        public ReleasableOutputBuffer(com.google.android.exoplayer2.decoder.OutputBuffer.Owner owner) {
            this.owner = owner;
        }

        @Override
        public final void release() {
            // Returns the buffer through its owner, which the constructor wires to
            // releaseOutputBuffer.
            this.owner.releaseOutputBuffer(this);
        }
    }

    /**
     * Called only after isOutputReady returns true, to build the subtitle from what decode has
     * gathered.
     */
    protected abstract Subtitle createSubtitle();

    /**
     * The input buffer is cleared right after this returns, so the subclass must copy anything it
     * keeps.
     */
    protected abstract void decode(SubtitleInputBuffer inputBuffer);

    protected abstract boolean isOutputReady();

    public BufferedSubtitleDecoder() {
        // Pool sizes are fixed at ten inputs and two outputs; nothing else allocates buffers.
        for(int i = 0; i < 10; ++i) {
            this.availableInputBuffers.add(new QueuedInputBuffer());
        }

        this.availableOutputBuffers = new ArrayDeque();

        for(int j = 0; j < 2; ++j) {
            // Each output buffer's owner is a lambda, so calling release() on it puts it back in
            // this decoder's pool.
            this.availableOutputBuffers.add(new ReleasableOutputBuffer((outputBuffer) -> {
                this.releaseOutputBuffer((SubtitleOutputBuffer)outputBuffer);
            }));
        }

        this.queuedInputBuffers = new PriorityQueue();
    }

    @Override
    public SubtitleInputBuffer dequeueInputBuffer() {
        // A second dequeue before queueInputBuffer fails this state check.
        Assertions.checkState(this.dequeuedInputBuffer == null);
        // Null means all ten buffers are queued or lent out.
        if (this.availableInputBuffers.isEmpty()) {
            return null;
        }
        this.dequeuedInputBuffer = (QueuedInputBuffer) this.availableInputBuffers.pollFirst();
        return this.dequeuedInputBuffer;
    }

    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() {
        // With no free output buffer nothing is decoded, so the pollFirst calls below always find
        // a buffer.
        if (this.availableOutputBuffers.isEmpty()) {
            return null;
        }
        // Example: at position 5000 with queued times 3000 and 7000, only the 3000 sample is
        // handled; the other waits for a later setPositionUs.
        while(!this.queuedInputBuffers.isEmpty() && Util.castNonNull((QueuedInputBuffer) this.queuedInputBuffers.peek()).timeUs <= this.positionUs) {
            QueuedInputBuffer inputBuffer = Util.castNonNull((QueuedInputBuffer)this.queuedInputBuffers.poll());
            SubtitleOutputBuffer outputBuffer;
            // End of stream yields an empty output flagged END_OF_STREAM without calling decode.
            if (inputBuffer.isEndOfStream()) {
                outputBuffer = Util.castNonNull((SubtitleOutputBuffer)this.availableOutputBuffers.pollFirst());
                outputBuffer.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
                this.releaseInputBuffer(inputBuffer);
                return outputBuffer;
            }

            // A decoded sample that does not complete a subtitle is released, and the loop moves
            // on to the next due buffer.
            this.decode(inputBuffer);
            if (this.isOutputReady()) {
                Subtitle subtitle = this.createSubtitle();
                outputBuffer = Util.castNonNull((SubtitleOutputBuffer)this.availableOutputBuffers.pollFirst());
                // The output is stamped with the time of the sample that made the subtitle ready.
                outputBuffer.setContent(inputBuffer.timeUs, subtitle, Long.MAX_VALUE);
                this.releaseInputBuffer(inputBuffer);
                return outputBuffer;
            } else {
                this.releaseInputBuffer(inputBuffer);
            }
        }

        // Null when no due sample produced output.
        return null;
    }

    /**
     * Lets subclasses take an output buffer directly; returns null when both are in use.
     */
    protected final SubtitleOutputBuffer getAvailableOutputBuffer() {
        return (SubtitleOutputBuffer) this.availableOutputBuffers.pollFirst();
    }

    protected final long getPositionUs() {
        return this.positionUs;
    }

    @Override
    public void flush() {
        // Resets the ordering counter and the position, then returns every queued and lent input
        // buffer to the pool; output buffers the caller holds are left alone.
        this.nextSequenceNumber = 0L;
        this.positionUs = 0L;

        while(!this.queuedInputBuffers.isEmpty()) {
            this.releaseInputBuffer(Util.castNonNull((QueuedInputBuffer)this.queuedInputBuffers.poll()));
        }

        if (this.dequeuedInputBuffer != null) {
            this.releaseInputBuffer(this.dequeuedInputBuffer);
            this.dequeuedInputBuffer = null;
        }

    }

    @Override
    public void release() {
    }

    @Override
    public void setPositionUs(long positionUs) {
        this.positionUs = positionUs;
    }

    private void releaseInputBuffer(QueuedInputBuffer inputBuffer) {
        // Cleared before pooling so the next dequeue does not see old data or flags.
        inputBuffer.clear();
        this.availableInputBuffers.add(inputBuffer);
    }

    protected void releaseOutputBuffer(SubtitleOutputBuffer outputBuffer) {
        outputBuffer.clear();
        this.availableOutputBuffers.add(outputBuffer);
    }

    public void queueInputBuffer(SubtitleInputBuffer inputBuffer) {
        // Only the buffer handed out by dequeueInputBuffer may be queued.
        Assertions.checkArgument(inputBuffer == this.dequeuedInputBuffer);
        QueuedInputBuffer queuedInputBuffer = (QueuedInputBuffer)inputBuffer;
        // Decode-only buffers are dropped at once and never reach decode.
        if (queuedInputBuffer.isDecodeOnly()) {
            this.releaseInputBuffer(queuedInputBuffer);
        } else {
            // Post-increment numbers buffers 0, 1, 2 and so on in the order they are queued, which
            // breaks timestamp ties.
            queuedInputBuffer.sequenceNumber = this.nextSequenceNumber++;
            this.queuedInputBuffers.add(queuedInputBuffer);
        }

        this.dequeuedInputBuffer = null;
    }
}
