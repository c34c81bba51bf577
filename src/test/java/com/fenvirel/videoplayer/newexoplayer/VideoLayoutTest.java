/*
 * Plays a tiny local file through VideoLayout under Robolectric and checks playback on the
 * VideoView among the layout's direct children. Each test writes a small cache file and registers
 * MediaInfo for its path with ShadowMediaPlayer, giving a 10000 ms duration and no preparation
 * delay. The second test then runs the activity through pause, stop and destroy and checks that
 * playback has ended.
 */
package com.fenvirel.videoplayer.newexoplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.videoplayer.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The player widget plays a local video file (local files go to its ijk-based view).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLayoutTest {

    @Test
    public void aLocalVideoPlaysInTheWidget() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Four bytes are written here; the shadowed player's behaviour for this path comes
            // from the MediaInfo registered next.
            out.write(new byte[]{0, 0, 0, 1});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoLayout layout = new VideoLayout(activity);
        activity.setContentView(layout, new ViewGroup.LayoutParams(640, 360));
        // Only this test calls setActivity; the second test plays without it.
        layout.setActivity(activity);

        layout.setVideoUrl(clip.getAbsolutePath(), null, false, true);
        // The first idle runs the work already queued; the second advances the clock by 500 ms so
        // that delayed start-up steps also run.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        VideoView videoView = null;
        // Scans direct children only; if several VideoView children exist, the last one found is
        // kept.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof VideoView) {
                videoView = (VideoView) child;
            }
        }
        assertTrue(videoView != null && videoView.isPlaying());
    }

    @Test
    public void closingTheScreenStopsTheVideo() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 1});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoLayout layout = new VideoLayout(activity);
        activity.setContentView(layout, new ViewGroup.LayoutParams(640, 360));
        layout.setVideoUrl(clip.getAbsolutePath(), null, false, true);
        // A single 500 ms advance here both runs queued work and lets delayed start-up steps run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        VideoView videoView = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof VideoView) {
                videoView = (VideoView) layout.getChildAt(i);
            }
        }
        assertTrue(videoView.isPlaying());

        // Drives the activity lifecycle down to destroy; the layout is expected to stop its
        // VideoView along the way.
        screen.pause().stop().destroy();
        assertFalse(videoView.isPlaying());
    }
}
