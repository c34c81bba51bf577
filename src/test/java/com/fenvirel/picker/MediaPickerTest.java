/*
 * Runs the photo, music and video pickers against a fake media index: MediaIndex is registered as
 * the MediaStore provider before each test and answers every query from static row lists that the
 * tests fill. Each test adds rows, opens a picker or LocalImageHelper, and waits with await until
 * the asynchronous scan has filled an adapter or the index. It then taps through the UI and checks
 * the result code and extra the caller would receive. device() empties the rows, clears the flag
 * and resets the VideoThumbLoader and LocalImageHelper singletons, because a singleton kept from
 * an earlier test would hold that test's scan. find walks a view tree to reach lists and grids
 * that have no id in the test.
 */
package com.fenvirel.picker;

import static com.fenvirel.AppSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.fenvirel.AppSteps;
import com.fenvirel.picker.musicpicker.MusicPickerActivity;
import com.fenvirel.picker.photopicker.AlbumActivity;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.photopicker.PhotoPickerActivity;
import com.fenvirel.picker.videopicker.VideoPickerActivity;

import media.VideoThumbLoader;
import com.fenvirel.synchfun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picking photos and music from the device (the device's media index is a provider the test fills).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /** The device's image index: rows of id, path, orientation. */
    static final List<Object[]> images = new ArrayList<>();
    /** The device's audio index: rows of display name, duration, artist, path, album. */
    static final List<Object[]> songs = new ArrayList<>();
    /** The device's video index: rows of id, path, size, duration, width, height, mime type, name. */
    static final List<Object[]> videos = new ArrayList<>();
    /** The device's image index answers without a cursor (as a busy media provider may). */
    static volatile boolean noImageCursor;

    /**
     * Audio and video queries get a cursor with the caller's own projection, and the rows are
     * added as they are. So every row array must list its values in the same order as the columns
     * the picker asks for, or values land in the wrong columns.
     */
    public static class MediaIndex extends AppSteps.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) || uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // The video uri takes the video rows; the only other uri reaching this branch is
                // the audio one, which takes the songs.
                for (Object[] row : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos : songs) {
                    cursor.addRow(row);
                }
                return cursor;
            }
            // The flag works once: the first image query after it is set gets null and clears the
            // flag, so the next scan sees the rows. Tests poll the flag to learn that the null
            // answer has been handed out.
            if (noImageCursor && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                noImageCursor = false;
                return null;
            }
            // Image queries always get these three fixed columns. Any other uri gets the same
            // header with no rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "orientation"});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (Object[] row : images) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
    }

    /**
     * Writes a one-byte file at cache/folder/name, creating its folders, and returns the absolute
     * path. Song and video paths use it too, so every path the index lists points at a file that
     * exists.
     */
    static String image(String folder, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        return file.getAbsolutePath();
    }

    @Before
    public void device() {
        images.clear();
        songs.clear();
        videos.clear();
        noImageCursor = false;
        // Clearing the singletons' static instance means this test's first getInstance call starts
        // a new scan of this test's provider.
        ReflectionHelpers.setStaticField(VideoThumbLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalImageHelper.class, "instance", null);
        // A fresh provider instance is bound to the MediaStore authority for every test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(MediaIndex.class));
    }

    @Test
    public void aPhotoPickedInAnAlbumGoesBackToTheCaller() throws Exception {
        String first = image("Camera", "a.jpg");
        // Rows are id, path and orientation. Both files sit in the Camera folder, and the second
        // has orientation 90.
        images.add(new Object[]{1, first, 0});
        images.add(new Object[]{2, image("Camera", "b.jpg"), 90});
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("max_count", 2);
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
        ListView albumList = find(albums.getWindow().getDecorView(), ListView.class);
        // Albums load in the background, so the test polls until the list has entries before
        // reading it.
        await(() -> albumList.getAdapter().getCount() > 0);

        // Adapter items are album names. The loop keeps the index of the "Camera" entry, or -1 if
        // there is none.
        int camera = -1;
        for (int i = 0; i < albumList.getAdapter().getCount(); i++) {
            if ("Camera".equals(albumList.getAdapter().getItem(i))) {
                camera = i;
            }
        }
        albumList.performItemClick(null, camera, 0);
        // Tapping an album starts PhotoPickerActivity for a result. The test takes that intent and
        // builds the picker itself, because Robolectric does not launch started activities.
        ShadowActivity.IntentForResult pick = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        // Selects the first cell through its R.id.Zk view; the title's right text then confirms
        // the selection.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.Zk).performClick();
        picker.findViewById(R.id.title_right_text).performClick();
        // Hands the picker's result code and intent back to the album screen, as the system would
        // when the picker closes.
        shadowOf(albums).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertTrue(albums.isFinishing());
        // The album screen forwards the choice with result code 10 and finishes. Its "images"
        // extra must hold just the one picked LocalFile.
        assertEquals(10, shadowOf(albums).getResultCode());
        List<?> chosen = (List<?>) shadowOf(albums).getResultIntent().getSerializableExtra("images");
        assertEquals(1, chosen.size());
        assertEquals(first, ((LocalImageHelper.LocalFile) chosen.get(0)).getFilePath());
    }

    @Test
    public void imagesAreIndexedByFolderNameAndMissingFilesAreLeftOut() throws Exception {
        // Two folders named Trip under different parents: albums are keyed by folder name alone,
        // so both images land in one "Trip" album of two. The third path is never written, so it
        // names a missing file.
        images.add(new Object[]{1, image("one/Trip", "a.jpg"), 0});
        images.add(new Object[]{2, image("two/Trip", "b.jpg"), 0});
        images.add(new Object[]{3, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone/c.jpg").getAbsolutePath(), 0});
        LocalImageHelper index = LocalImageHelper.getInstance();
        await(index::isLoaded);

        Map<?, ?> albums = index.getAlbums();
        assertEquals(2, ((List<?>) albums.get("Trip")).size());
        assertFalse(albums.containsKey("gone"));
        // The album named by R.string.Ag also holds exactly the two files that exist; the missing
        // one is not counted.
        assertEquals(2, index.getFilesInAlbum(RuntimeEnvironment.getApplication().getString(R.string.Ag)).size());
    }

    // A scan that got no cursor does not stop later scans
    @Test
    public void imagesAreIndexedOnTheNextChangeAfterAScanWithoutCursor() throws Exception {
        noImageCursor = true;
        LocalImageHelper index = LocalImageHelper.getInstance();
        // Waits until the provider has actually handed out the null answer before adding a row, so
        // the first scan surely saw no cursor.
        await(() -> !noImageCursor);
        images.add(new Object[]{1, image("Trip", "a.jpg"), 0});
        // The change notification on the images uri must start a new scan. This test requires that
        // the index still watches for changes after a scan that got no cursor.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        await(index::isLoaded);

        assertEquals(1, ((List<?>) index.getAlbums().get("Trip")).size());
    }

    @Test
    public void aLocalSongIsPreviewedThenChosen() throws Exception {
        String path = image("Music", "tune.mp3");
        // Columns are display name, duration in ms, artist, path and album. The later count of 1
        // shows the picker leaves the second row, under /system/media with no artist or album, out
        // of the list.
        songs.add(new Object[]{"tune.mp3", 185000, "Band", path, "Album"});
        songs.add(new Object[]{"ring.ogg", 3000, null, "/system/media/ring.ogg", null});
        // Registers a duration for the song's path so the preview player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(185000, 0));
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.Li);
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());

        android.view.View row = list.getAdapter().getView(0, null, list);
        // R.id.Ni on the row starts the preview. The picker's private mediaPlayer field is read to
        // confirm it is playing.
        row.findViewById(R.id.Ni).performClick();
        MediaPlayer player = ReflectionHelpers.getField(picker, "mediaPlayer");
        assertTrue(player.isPlaying());
        // Tapping the row itself picks the song: result code 16 with a MusicModel in the "music"
        // extra carrying the path and the artist.
        row.performClick();

        assertEquals(16, shadowOf(picker).getResultCode());
        MusicModel chosen = (MusicModel) shadowOf(picker).getResultIntent().getSerializableExtra("music");
        assertEquals(path, chosen.getUrl());
        assertEquals("Band", chosen.getSingerName());
    }

    @Test
    public void aLocalVideoPickedWithoutEditingGoesBackToTheCaller() throws Exception {
        String path = image("Movies", "trip.mp4");
        // Columns are id 5, path, size 2048, duration 8000 ms, width 640, height 360, mime type
        // and display name.
        videos.add(new Object[]{5L, path, 2048L, 8000L, 640, 360, "video/mp4", "trip.mp4"});
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPickerActivity.class)
                .putExtra(VideoPickerActivity.editVideoKey, false);
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, open).setup().get();
        GridView grid = picker.findViewById(R.id.sC);
        await(() -> grid.getAdapter().getCount() > 0);

        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.title_right_text).performClick();

        // Result code 11 with a LocalVideoFile in the "video" extra, whose duration is taken from
        // the index row.
        assertEquals(11, shadowOf(picker).getResultCode());
        LocalImageHelper.LocalVideoFile chosen = (LocalImageHelper.LocalVideoFile) shadowOf(picker).getResultIntent().getSerializableExtra("video");
        assertEquals(path, chosen.getFilePath());
        assertEquals(8000L, chosen.getDuration());
    }

    @Test
    public void aVideoLongerThanTheCallersLimitIsRefused() throws Exception {
        String path = image("Movies", "long.mp4");
        videos.add(new Object[]{6L, path, 4096L, 8000L, 640, 360, "video/mp4", "long.mp4"});
        // Every data source reports 8000 ms to the shadow media player, whatever its path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPickerActivity.class)
                .putExtra(VideoPickerActivity.editVideoKey, false).putExtra("max_duration", 5);
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, open).setup().get();
        GridView grid = picker.findViewById(R.id.sC);
        await(() -> grid.getAdapter().getCount() > 0);

        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.title_right_text).performClick();

        assertFalse(picker.isFinishing());
        assertEquals(String.format(picker.getString(R.string.Qj), "5"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search: returns the view itself when it is of the type, otherwise the first
     * match among its children in child order, and null when nothing in the tree matches.
     */
    @SuppressWarnings("unchecked")
    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
