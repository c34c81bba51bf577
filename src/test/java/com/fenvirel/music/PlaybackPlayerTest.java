package com.fenvirel.music;

import static org.junit.Assert.assertEquals;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.fenvirel.music.model.MusicColumnMusicsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * P7-06: the music service's player plays a local song of the playlist (the queue item is built
 * the way the service builds its queue from the global playlist) and reports the duration.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPlayerTest {

    @Test
    public void aLocalSongOfThePlaylistPlays() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicColumnMusicsModel track = new MusicColumnMusicsModel();
        track.setId(7);
        track.setMusicName("song");
        track.setMusicPath(song.getAbsolutePath());
        List<MediaSessionCompat.QueueItem> queue = MusicUtils.toQueueItems(Collections.singletonList(track));

        final int[] state = {PlaybackStateCompat.STATE_NONE};
        final long[] duration = {0};
        PlaybackPlayer player = new PlaybackPlayer(RuntimeEnvironment.getApplication());
        player.setCallback(new PlaybackCallback() {
            @Override
            public void onCompletion() {
            }

            @Override
            public void onPositionChanged(long position) {
            }

            @Override
            public void onDurationKnown(long d) {
                duration[0] = d;
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onStateChanged(int s) {
                state[0] = s;
            }
        });
        player.play(queue.get(0));
        ShadowLooper.idleMainLooper();

        assertEquals(PlaybackStateCompat.STATE_PLAYING, state[0]);
        assertEquals(60000, duration[0]);
    }
}
