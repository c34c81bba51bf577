/*
 * Registers width, height, rotation and duration for one path with Robolectric's metadata
 * retriever, probes that path through VideoInfoUtils.getVideoInfo, and checks every field of the
 * returned VideoInfo.
 */
package com.cyranor.video.utils;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import com.cyranor.media.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Probing a video gives its size, rotation and duration (in microseconds) as the upload
 * and transcode code reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoInfoUtilsTest {

    @Test
    public void probeReportsSizeRotationAndDurationInMicroseconds() {
        String path = "/sdcard/clip.mp4";
        // The metadata is keyed by a DataSource built from this exact string, so getVideoInfo must
        // open the same path for the values to be found.
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // The retriever reports duration in milliseconds, so 15000 here is 15 seconds.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");

        VideoInfo info = VideoInfoUtils.getVideoInfo(path);

        assertEquals(path, info.path);
        assertEquals(1280, info.width);
        assertEquals(720, info.height);
        assertEquals(90, info.rotation);
        // 15000 ms times 1000 gives 15,000,000 microseconds, so the probe scales the millisecond
        // value by 1000.
        assertEquals(15000L * 1000L, info.duration);
    }
}
