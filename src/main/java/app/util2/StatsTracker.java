package app.util2;

import com.fenvirel.base.AnalyticsUtils;

/**
 * Usage events for the statistics: an entry of a numbered feature, a song played, a video
 * played. They go to the analytics events (AnalyticsUtils).
 */
public abstract class StatsTracker {

    public static void record(int type) {
        AnalyticsUtils.trackEventWithValue("stats_record", "type", type);
    }

    public static void recordPlay(long musicId) {
        AnalyticsUtils.trackEventWithValue("stats_music_play", "id", musicId);
    }

    public static void recordVideoPlay(long videoId) {
        AnalyticsUtils.trackEventWithValue("stats_video_play", "id", videoId);
    }
}
