/*
 * Wraps a fixed cue list as a subtitle with one event at time zero: the cues show from zero
 * onward, and negative times get an empty list.
 */
package decoder;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

final class StaticSubtitle implements Subtitle {
    private final List cues;

    public StaticSubtitle(List cues) {
        this.cues = cues;
    }

    @Override
    public List getCues(long timeUs) {
        return timeUs >= 0L ? this.cues : Collections.emptyList();
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index == 0);
        return 0L;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Before zero the next event is index 0; from zero on there are no more events, hence -1.
        return timeUs < 0L ? 0 : -1;
    }
}
