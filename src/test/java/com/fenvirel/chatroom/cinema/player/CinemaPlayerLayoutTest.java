/*
 * Drives CinemaPlayerLayout inside the inflated activity_cinema layout of a plain Activity,
 * opening a small file from the cache. One test takes a file through open, pause, play and
 * release, checking hasPlayer and isPlaying at each step. The other sets a start position before
 * open and checks the position reported afterwards.
 */
package com.fenvirel.chatroom.cinema.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The cinema's player as the room drives it: a local movie file is opened and played, and
 * the room's pause and play reach the player. A start position set before opening holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaPlayerLayoutTest {

    @Test
    public void localFilePlaysAndPauses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CinemaPlayerLayout player = playerIn(activity);
        File movie = movie(activity);
        assertFalse(player.hasPlayer());
        // The third argument is true here, and the player reports playing right after open; the
        // other test passes false.
        player.open("file://" + movie.getAbsolutePath(), "", true);
        assertTrue(player.hasPlayer());
        assertEquals("file://" + movie.getAbsolutePath(), player.getVideoUrl());
        assertTrue("playing once ready", player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.play();
        assertTrue(player.isPlaying());
        player.release();
        assertFalse(player.hasPlayer());
    }

    @Test
    public void openStartsAtTheRequestedPosition() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only this test grants READ_EXTERNAL_STORAGE before it opens the file.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CinemaPlayerLayout player = playerIn(activity);
        File movie = movie(activity);
        // The position is set before open, and open is told not to play, so the position read back
        // is the 5000 given here.
        player.setStartPosition(5000);
        player.open("file://" + movie.getAbsolutePath(), "", false);
        assertEquals(5000, player.getCurrentPosition());
        player.release();
    }

    /** The room screen's player, shown in the activity. */
    private static CinemaPlayerLayout playerIn(Activity activity) {
        // The layout is inflated without a parent and then made the content view, so the player is
        // attached to the activity's window; it is handed the activity before any open.
        View room = LayoutInflater.from(activity).inflate(R.layout.activity_cinema, null);
        activity.setContentView(room);
        CinemaPlayerLayout player = room.findViewById(R.id.cinema_player);
        player.setActivity(activity);
        return player;
    }

    /** A local movie file in the activity's cache. */
    private static File movie(Activity activity) throws Exception {
        // Both tests write the same file name, so each run overwrites it with 2048 zero bytes.
        File movie = new File(activity.getCacheDir(), "room.mp4");
        try (FileOutputStream out = new FileOutputStream(movie)) {
            out.write(new byte[2048]);
        }
        return movie;
    }
}
