/*
 * Tests the music picker. The first test posts a music entry named Rain over HTTP, reads back its
 * id and writes a file at the path the picker expects for that id. It then opens the picker, polls
 * until the first fragment's ListView has rows, clicks Rain's row and expects a RESULT_OK whose
 * MusicModel points to that file. The second test schedules a playback error for one path, plays
 * an item with that path from the second fragment's list, plays it again after the error and
 * pauses. It expects the item's state to remain 3.
 */
package com.fenvirel.material;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import standin.StandIns;

/**
 * The online tab lists the server's music; a piece already downloaded into the material
 * folder is chosen at once and returned to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialChooseMusicActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void aDownloadedPieceIsChosenAndReturned() throws Exception {
        // The port comes from the system property standin.port and falls back to 18080.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("standin.port", 18080)
                + "/api/material/add_music").openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The body is a form-encoded name and an escaped url. Closing the stream finishes the
            // body before the response is read.
            out.write("name=Rain&url=http%3A%2F%2F127.0.0.1%2Frain.mp3".getBytes());
        }
        // The new entry's id is read from the JSON response at data.id.
        String id = JSON.parseObject(new String(post.getInputStream().readAllBytes())).getJSONObject("data").getString("id");
        // For an id of 7 the path is MUSIC_DIR + "m_7.mp3". With a file there, the row counts as
        // already downloaded, so a click returns it at once.
        File local = new File(MaterialChooseMusicActivity.MUSIC_DIR + "m_" + id + ".mp3");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[]{1, 2, 3});

        MaterialChooseMusicActivity picker = Robolectric.buildActivity(MaterialChooseMusicActivity.class).setup().get();
        ListView list = null;
        // The rows arrive asynchronously after the HTTP call. Each round idles the main looper and
        // sleeps 50 ms, for up to 200 rounds, or about 10 seconds.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // getFragments is empty until the first fragment is attached, and index 0 is the
            // online tab.
            Fragment net = picker.getSupportFragmentManager().getFragments().isEmpty() ? null : picker.getSupportFragmentManager().getFragments().get(0);
            list = net != null && net.getView() instanceof ListView ? (ListView) net.getView() : null;
            if (list != null && list.getAdapter().getCount() > 0) {
                break;
            }
        }
        // If no row is named Rain, row stays -1. If several rows share the name, the last one
        // wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Rain".equals(((MusicModel) list.getAdapter().getItem(i)).getName())) {
                row = i;
            }
        }
        // getView builds a fresh row, and performClick fires that row view's own click listener,
        // not the ListView's item-click listener.
        list.getAdapter().getView(row, null, list).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        MusicModel chosen = (MusicModel) shadowOf(picker).getResultIntent().getSerializableExtra("music");
        assertEquals(local.getPath(), chosen.getLocalPath());
    }

    // An error while playing must leave the player usable for the next play and pause
    @Test
    public void aPlaybackErrorLeavesThePlayerUsable() {
        // The media lasts 10000 ms and prepares with no delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // The error is scheduled to fire 100 ms into playback.
        info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The info is registered under exactly the path set on the model below, because the shadow
        // player looks it up by data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/storm.mp3"), info);
        ActivityController<MaterialChooseMusicActivity> picker = Robolectric.buildActivity(MaterialChooseMusicActivity.class).setup();
        // Fragment index 1 is cast to LocalMusicFragment.
        LocalMusicFragment local = (LocalMusicFragment) picker.get().getSupportFragmentManager().getFragments().get(1);
        MusicModel storm = new MusicModel();
        storm.setName("Storm");
        storm.setState(3);
        storm.setLocalPath("/sdcard/storm.mp3");
        local.getAdapter().setItems(Collections.singletonList(storm));
        ListView list = (ListView) local.getView();
        // The first click on the row's Ni view starts playback. Idling one second passes the 100
        // ms offset, so the error callback runs.
        list.getAdapter().getView(0, null, list).findViewById(R.id.Ni).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A second click after the error, followed by the activity pause, must leave storm's state
        // at 3.
        list.getAdapter().getView(0, null, list).findViewById(R.id.Ni).performClick();
        picker.pause();
        assertEquals(3, storm.getState());
    }
}
