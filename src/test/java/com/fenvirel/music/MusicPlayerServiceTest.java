package com.fenvirel.music;

import static org.junit.Assert.assertEquals;

import android.support.v4.media.session.PlaybackStateCompat;

import com.fenvirel.music.model.MusicColumnMusicsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * P7-06 / P7-08: a local song put in the global playlist is played by the music service once it
 * is started.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {

    @Test
    public void aLocalSongInThePlaylistPlaysWhenTheServiceStarts() throws Exception {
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
        MusicDataManager.getInstance().setPlaylist(MusicDataManager.MusicSource.MDHF, Collections.singletonList(track), 0);

        Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(PlaybackStateCompat.STATE_PLAYING, MusicDataManager.getInstance().getPlaybackState().getState());
    }
}
