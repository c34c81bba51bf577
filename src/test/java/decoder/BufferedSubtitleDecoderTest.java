/*
 * Tests BufferedSubtitleDecoder through a minimal subclass that logs each decoded buffer's time
 * and turns it into a one-cue subtitle. Input is taken with dequeueInputBuffer, stamped and
 * queued. setPositionUs then moves playback, and dequeueOutputBuffer returns a buffer only once
 * the position has passed its time, lowest time first. A buffer flagged end of stream must give a
 * flagged output without any decode.
 */
package decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pooled subtitle decoder as a caption decoder subclasses it: queued input is decoded in
 * timestamp order once playback reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BufferedSubtitleDecoderTest {

    /** Each decoded buffer makes one cue whose text is the buffer's time. */
    private static final class TimeCaptionDecoder extends BufferedSubtitleDecoder {
        /**
         * Times in the order decode saw them. The first test compares this with the queue order to
         * show sorting; the second expects it to stay empty.
         */
        private final List<Long> decoded = new ArrayList<>();

        @Override
        public String getName() {
            return "time";
        }

        @Override
        protected StaticSubtitle createSubtitle() {
            // Builds the cue from the most recent decode, so it must follow a decode of the buffer
            // this subtitle belongs to; after decoding 1000, the cue text is "1000".
            long t = decoded.get(decoded.size() - 1);
            return new StaticSubtitle(Collections.singletonList(new Cue.Builder().setText(String.valueOf(t)).build()));
        }

        @Override
        protected void decode(SubtitleInputBuffer inputBuffer) {
            decoded.add(inputBuffer.timeUs);
        }

        @Override
        protected boolean isOutputReady() {
            // Always ready, so readiness never holds output back in these tests.
            return true;
        }
    }

    /**
     * Takes a free input buffer, stamps it with the given time and hands it back to the decoder.
     */
    private static void queue(TimeCaptionDecoder decoder, long timeUs) {
        SubtitleInputBuffer in = decoder.dequeueInputBuffer();
        in.timeUs = timeUs;
        decoder.queueInputBuffer(in);
    }

    @Test
    public void decodesDueInputInTimestampOrder() {
        TimeCaptionDecoder decoder = new TimeCaptionDecoder();
        // Queued out of order: 2000 before 1000.
        queue(decoder, 2000);
        queue(decoder, 1000);

        // At 1500 only the 1000 buffer is due, and it comes out first even though it was queued
        // second.
        decoder.setPositionUs(1500);
        SubtitleOutputBuffer first = decoder.dequeueOutputBuffer();
        assertEquals(1000, first.timeUs);
        assertEquals("1000", first.getCues(1000).get(0).text.toString());
        assertNull("the 2000 buffer is not due yet", decoder.dequeueOutputBuffer());

        // Moving to 2500 releases the 2000 buffer. The decode log then shows that 1000 was decoded
        // before 2000.
        decoder.setPositionUs(2500);
        assertEquals(2000, decoder.dequeueOutputBuffer().timeUs);
        assertEquals(List.of(1000L, 2000L), decoder.decoded);
    }

    @Test
    public void endOfStreamGivesAnEndOfStreamOutput() {
        TimeCaptionDecoder decoder = new TimeCaptionDecoder();
        SubtitleInputBuffer in = decoder.dequeueInputBuffer();
        // The buffer carries only the end-of-stream flag. The empty decode log shows that such a
        // buffer is not passed to decode.
        in.setFlags(com.google.android.exoplayer2.C.BUFFER_FLAG_END_OF_STREAM);
        decoder.queueInputBuffer(in);
        decoder.setPositionUs(0);
        assertTrue(decoder.dequeueOutputBuffer().isEndOfStream());
        assertTrue(decoder.decoded.isEmpty());
    }
}
