/*
 * Drives PlaybackPlayer under Robolectric with a small file in the cache dir, for which the shadow
 * media player has been given a 60000 ms duration. Each test records what the player reports
 * through its PlaybackCallback into one-element arrays, then checks those values after the main
 * looper has run. The first test builds its queue item and callback inline; the other two share
 * localSong and player(state). Where play, pause, stop and ShadowLooper.idleMainLooper fall
 * relative to each other decides whether the asynchronous prepare finishes before or after the
 * user's action, and that is what each test varies.
 */
package com.fenvirel.music;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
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
 * The music service's player plays a local song of the playlist (the queue item is built
 * the way the service builds its queue from the global playlist) and reports the duration.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPlayerTest {

    @Test
    public void aLocalSongOfThePlaylistPlays() throws Exception {
        // Only the path matters to the shadow player, which takes the duration from the media info
        // registered for it below, so three bytes are enough.
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[]{1, 2, 3});
        }
        // MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay, so prepare
        // completes as soon as the main looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicColumnMusicsModel track = new MusicColumnMusicsModel();
        track.setId(7);
        track.setMusicName("song");
        track.setMusicPath(song.getAbsolutePath());
        // The queue item comes from MusicUtils.toQueueItems, the same conversion the service
        // applies to its playlist, so the player sees the queue item shape it gets in use.
        List<MediaSessionCompat.QueueItem> queue = MusicUtils.toQueueItems(Collections.singletonList(track));

        // One-element arrays let the anonymous callback write results that the test reads
        // afterwards, since captured locals must be effectively final.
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
        // Running the main looper lets the shadow player finish its asynchronous prepare and fire
        // the callbacks. Without it, state would only hold what play reported synchronously and
        // duration would still be 0.
        ShadowLooper.idleMainLooper();

        assertEquals(PlaybackStateCompat.STATE_PLAYING, state[0]);
        // 60000 is the duration registered for this path, passed on through onDurationKnown.
        assertEquals(60000, duration[0]);
    }

    // the user pauses while the song still prepares: it must not start once prepared
    @Test
    public void aSongPausedWhilePreparingStaysPaused() throws Exception {
        final int[] state = {PlaybackStateCompat.STATE_NONE};
        PlaybackPlayer player = player(state);
        player.play(localSong());
        // pause runs before the looper idles, so the prepare-completed event arrives after the
        // pause, and the player must not start on it.
        player.pause();
        ShadowLooper.idleMainLooper();

        assertEquals(PlaybackStateCompat.STATE_PAUSED, state[0]);
        // Checks the player itself as well as the last reported state, so a player that starts
        // without reporting it still fails.
        assertEquals(false, player.isPlaying());
    }

    // a duck request that reaches the player after the service stopped it
    @Test
    public void aFocusDuckAfterStopLeavesTheStoppedPlayerAlone() throws Exception {
        final int[] state = {PlaybackStateCompat.STATE_NONE};
        PlaybackPlayer player = player(state);
        player.play(localSong());
        // Idling first lets prepare finish, so the player really plays before it is stopped.
        ShadowLooper.idleMainLooper();
        player.stop(true);
        // The duck request arrives only after stop(true). The last reported state must still be
        // STOPPED, so the focus handler may not report any new state for a stopped player.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);

        assertEquals(PlaybackStateCompat.STATE_STOPPED, state[0]);
    }

    /**
     * Rewrites the same file and media info as the first test and returns the single queue item,
     * so each test sets up its song on its own, whatever order the tests run in.
     */
    private static MediaSessionCompat.QueueItem localSong() throws Exception {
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
        return (MediaSessionCompat.QueueItem) MusicUtils.toQueueItems(Collections.singletonList(track)).get(0);
    }

    /**
     * Only onStateChanged is wired, into the given array; the other callbacks do nothing.
     */
    private static PlaybackPlayer player(final int[] state) {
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
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onStateChanged(int s) {
                state[0] = s;
            }
        });
        return player;
    }
}
