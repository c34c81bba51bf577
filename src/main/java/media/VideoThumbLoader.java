/*
 * A single instance scans the media store on one worker thread into private lists, then copies
 * them into fields that the synchronized getters copy out again, so callers never hold the live
 * lists. load always asks for a new scan, while setCallback reuses a finished one. Both keep only
 * the latest callback. A scan already running is not restarted; its results go to whichever
 * callback is set when they arrive. Thumbnail lookups share the same worker, so they wait behind a
 * running scan.
 */
package media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.picker.photopicker.LocalImageHelper.LocalVideoFile;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.BitmapUtil;

/**
 * Index of the device's videos (MediaStore), newest first, grouped by folder. Scans on a worker
 * thread and reports on the main thread: onResult(true, true) after the first part, then
 * onResult(true, false) when the scan is complete; onResult(false, false) if it fails. Also
 * looks up video thumbnails.
 */
public final class VideoThumbLoader {

    /** Gets the thumbnail file path of a video, "" when the media store has none. */
    public interface ThumbCallback {
        /**
         * Called on the worker thread, not the main thread.
         */
        void onThumbReady(String path);
    }

    /** A first result is delivered after this many videos. */
    private static final int PARTIAL_COUNT = 50;

    /**
     * Column order is fixed because scanVideos reads by index, from 0 the id through 7 the display
     * name; moving or adding a column needs those reads changed too.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DISPLAY_NAME,
    };

    private static VideoThumbLoader instance;

    /**
     * One thread runs scans and thumbnail queries in submit order, so two scans never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<LocalVideoFile> videos = new ArrayList<>();
    private final Map<String, List<LocalVideoFile>> albums = new LinkedHashMap<>();
    private NetWorkManager.ResultCallback callback;
    /**
     * loaded is true only after a full scan succeeded; scanning blocks a second scan while one is
     * queued or running. Both are read and written under this object's lock.
     */
    private boolean loaded;
    private boolean scanning;

    public static synchronized VideoThumbLoader getInstance() {
        if (instance == null) {
            instance = new VideoThumbLoader();
        }
        return instance;
    }

    private VideoThumbLoader() {
    }

    /** Starts a new scan; the callback gets its results. */
    public synchronized void load(NetWorkManager.ResultCallback callback) {
        this.callback = callback;
        // If a scan is already running, this only swaps the callback; an index that has already
        // finished is scanned again.
        scan();
    }

    /**
     * Keeps the callback for the results; a finished index is reported at once, otherwise a scan
     * is started.
     */
    public synchronized void setCallback(NetWorkManager.ResultCallback callback) {
        this.callback = callback;
        if (loaded) {
            // Cached results go out without a new scan, still posted through deliver.
            deliver(true, false);
        } else {
            scan();
        }
    }

    /** Videos no larger than maxSize bytes (0: all). */
    public synchronized List<LocalVideoFile> getVideos(long maxSize) {
        List<LocalVideoFile> result = new ArrayList<>();
        for (LocalVideoFile video : videos) {
            // Zero or a negative limit means no limit, e.g. getVideos(0) returns every video.
            if (maxSize <= 0 || video.getSize() <= maxSize) {
                result.add(video);
            }
        }
        return result;
    }

    /** Folder name to its videos. */
    public synchronized Map<String, List<LocalVideoFile>> getVideoAlbums() {
        Map<String, List<LocalVideoFile>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<LocalVideoFile>> entry : albums.entrySet()) {
            // The lists are copied, but the LocalVideoFile objects are shared with the index.
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    /** Looks the video's thumbnail up in the media store on the worker thread. */
    public void loadThumbnail(final long videoId, final ThumbCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String path = "";
                Context context = VideoHomeApplication.getInstance();
                try (Cursor c = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                        new String[]{String.valueOf(videoId)}, null)) {
                    // A path is used only if the row has one and the file still exists; otherwise
                    // the callback gets "".
                    if (c != null && c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).exists()) {
                        path = c.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after errors too, so the callback is told in every case.
                callback.onThumbReady(path);
            }
        });
    }

    private void scan() {
        if (scanning) {
            return;
        }
        scanning = true;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The query runs outside the lock; the flags change under it only after the query
                // ends.
                boolean success = scanVideos();
                synchronized (VideoThumbLoader.this) {
                    scanning = false;
                    // A failed scan leaves loaded false so the next setCallback scans again,
                    // though a partial index published earlier stays visible to the getters.
                    loaded = success;
                }
                deliver(success, false);
            }
        });
    }

    private boolean scanVideos() {
        Context context = VideoHomeApplication.getInstance();
        Uri base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        List<LocalVideoFile> found = new ArrayList<>();
        Map<String, List<LocalVideoFile>> foundAlbums = new LinkedHashMap<>();
        try (Cursor c = context.getContentResolver().query(base, PROJECTION, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            if (c == null) {
                return false;
            }
            while (c.moveToNext()) {
                String path = c.getString(1);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                LocalVideoFile video = new LocalVideoFile();
                video.setId(c.getLong(0));
                video.setFilePath(path);
                // Content address of the row: the base address with the id appended as its last
                // path segment.
                video.setUri(base.buildUpon().appendPath(Long.toString(c.getLong(0))).build().toString());
                video.setSize(c.getLong(2));
                video.setDuration(c.getLong(3));
                video.setWidth(c.getInt(4));
                video.setHeight(c.getInt(5));
                video.setMimeType(c.getString(6));
                video.setFileName(c.getString(7));
                found.add(video);
                // Albums are grouped by the parent folder's name only, so two folders with the
                // same name in different places share one album; the key is "" when the path has
                // no parent.
                String folder = file.getParentFile() == null ? "" : file.getParentFile().getName();
                List<LocalVideoFile> list = foundAlbums.get(folder);
                if (list == null) {
                    list = new ArrayList<>();
                    foundAlbums.put(folder, list);
                }
                list.add(video);
                // Fires once, when the 50th kept video is added. With fewer videos no partial
                // result is sent; for example, 30 videos give only the final onResult(true,
                // false).
                if (found.size() == PARTIAL_COUNT) {
                    publish(found, foundAlbums);
                    deliver(true, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Published again after the loop so the final lists replace the partial ones; a scan with
        // no rows still publishes empty lists.
        publish(found, foundAlbums);
        return true;
    }

    /**
     * Replaces the index and the albums together under the lock, so getters never see one updated
     * without the other. The lists are copied because the scan keeps adding to found.
     */
    private synchronized void publish(List<LocalVideoFile> found, Map<String, List<LocalVideoFile>> foundAlbums) {
        videos.clear();
        videos.addAll(found);
        albums.clear();
        for (Map.Entry<String, List<LocalVideoFile>> entry : foundAlbums.entrySet()) {
            albums.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    private void deliver(final boolean success, final boolean partial) {
        final NetWorkManager.ResultCallback target;
        synchronized (this) {
            // The callback is fixed when deliver runs, so one set afterwards does not get this
            // result; posting happens outside the lock.
            target = callback;
        }
        if (target != null) {
            BitmapUtil.postToMain(new Runnable() {
                @Override
                public void run() {
                    target.onResult(success, partial);
                }
            });
        }
    }
}
