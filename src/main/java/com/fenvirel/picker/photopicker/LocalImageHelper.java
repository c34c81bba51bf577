/*
 * Scans the device's external MediaStore images on one background thread. It groups the images
 * that still exist on disk into albums keyed by parent directory name, and adds an extra album
 * holding every image. A ContentObserver on the image store queues a rescan when the store
 * changes. A single callback hears about partial progress and the final result. The running and
 * ready flags decide when a change triggers another scan.
 */
package com.fenvirel.picker.photopicker;

import media.PathUtils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.Logger;

public class LocalImageHelper {
	private static final String[] PATH_PROJECTION = { "_id", "_data" };

	private static final String[] IMAGE_PROJECTION = { "_id", "_data", "orientation" };
	/**
	 * Created lazily by getInstance, whose construction starts the observer and the first scan.
	 */
	private static LocalImageHelper instance = null;

	private ExecutorService executor;
	/**
	 * True while scanImages is working. Together with ready, it limits how many rescans a change
	 * can queue.
	 */
	private volatile boolean running = false;
	/**
	 * Result of the most recent finished scan. setCallback uses it to answer new callbacks at
	 * once.
	 */
	private boolean loaded = false;
	/**
	 * Set by the observer when it queues one follow-up scan during a running scan. It is cleared
	 * when a scan ends.
	 */
	private volatile boolean ready = false;
	private NetWorkManager.BoolResultCallback callback;
	/**
	 * Every kept image, newest first. At the end of a scan the same list is also stored in
	 * albumMap as the all-images album.
	 */
	final List allFiles = new ArrayList();
	final Map albumMap = new HashMap();
	private final List pendingFiles = new ArrayList();
	/**
	 * Counts images kept in the current scan. It drives the progress callbacks.
	 */
	private long scannedCount = 0L;

	/**
	 * Copies the id, size, dimensions, bitrate, duration, name, MIME type, URI, thumbnail, path
	 * and orientation field by field into a new object.
	 */
	public static LocalVideoFile copyVideoFile(LocalVideoFile videoFile) {
		LocalVideoFile lpf = new LocalVideoFile();
		lpf.setId(videoFile.getId());
		lpf.setSize(videoFile.getSize());
		lpf.setWidth(videoFile.getWidth());
		lpf.setHeight(videoFile.getHeight());
		lpf.setBitrate(videoFile.getBitrate());
		lpf.setDuration(videoFile.getDuration());
		lpf.setFileName(videoFile.getFileName());
		lpf.setMimeType(videoFile.getMimeType());
		lpf.setUri(videoFile.getUri());
		lpf.setThumbnail(videoFile.getThumbnail());
		lpf.setFilePath(videoFile.getFilePath());
		lpf.setOrientation(videoFile.getOrientation());
		return lpf;
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized LocalImageHelper getInstance() {
		if (instance == null) {
			instance = new LocalImageHelper();

		}

		return instance;
	}

	public LocalImageHelper() {
		registerObserver();
		scheduleScan();
	}

	private synchronized void scheduleScan() {
		if (this.executor == null) {
			// A single-thread executor runs queued scans one after another, never in parallel.
			this.executor = Executors.newSingleThreadExecutor();
		}

		this.executor.submit(new Runnable() {
			public void run() {
				LocalImageHelper.this.scanImages();
			}
		});
	}

	private synchronized void scanImages() {
		// Returns early if another scan is already running. Because scans are queued serially,
		// this mainly guards direct reentry.
		if (this.running) {
			return;
		}
		this.running = true;
		this.scannedCount = 0L;

		// Each scan rebuilds both collections from scratch. Readers of getAlbums see them emptied
		// and refilled while the scan runs.
		if (this.albumMap.size() > 0) {
			this.albumMap.clear();
		}
		if (this.allFiles.size() > 0) {
			this.allFiles.clear();
		}
		Cursor c = null;

		Context context = VideoHomeApplication.getInstance();
		try {
			c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null,
					null, "datetaken DESC");

			// With no cursor the scan gives up without calling the callback, and loaded keeps its
			// old value.
			if (c == null) {
				this.running = false;
				this.ready = false;
				return;
			}

			while (c.moveToNext()) {
				int id = c.getInt(0);
				String path = c.getString(1);

				File file = new File(path);
				// Rows whose file is gone are skipped and do not count toward scannedCount.
				if (file.exists()) {
					String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
							.appendPath(Integer.toString(id)).build().toString();

					if (PathUtils.isIgnoredPath(uri)) {
						continue;
					}

					// Albums are keyed by directory name only, so two folders with the same name
					// share one album.
					String key = file.getParentFile().getName();

					LocalFile lcf = new LocalFile();
					lcf.setUri(uri);
					lcf.setFilePath(path);

					int orientation = c.getInt(2);
					// A nonzero angle gets 180 added, and the stored value is 360 minus the
					// result. For example, 90 becomes 90, 270 becomes -90, 180 becomes 0, and 0
					// becomes 360.
					if (orientation != 0) {
						orientation += 180;
					}
					lcf.setOrientation(360 - orientation);

					this.allFiles.add(lcf);
					if (this.albumMap.containsKey(key)) {
						((List) this.albumMap.get(key)).add(lcf);
					} else {

						List list = new ArrayList();
						list.add(lcf);
						this.albumMap.put(key, list);
					}

					// report partial results at a few fixed counts while scanning
					this.scannedCount += 1L;
					// These progress calls run on the executor thread, partway through the scan,
					// while the collections are still growing.
					if (this.scannedCount == 100L && this.callback != null) {
						this.callback.onResult(true);
					}
					if (this.scannedCount == 500L && this.callback != null) {
						this.callback.onResult(true);
					}
					if (this.scannedCount == 2000L && this.callback != null) {
						this.callback.onResult(true);
					}
					if (this.scannedCount == 5000L && this.callback != null) {
						this.callback.onResult(true);
					}
				}
			}

			Logger.warn("photos hashMap = %s path size = %s %s", new Object[] { Integer.valueOf(this.albumMap.size()),
					Integer.valueOf(this.allFiles.size()), this.albumMap.keySet() });

			// Adds the all-images album under a string resource name. It therefore appears as one
			// more entry in getAlbums.
			this.albumMap.put(context.getResources().getString(R.string.Ag), this.allFiles);
			c.close();
			notifyResult(true);

		} catch (Exception e) {

			Logger.warnWithException(e, "Init images failed");

			// Any exception, such as a row with a null path, ends the scan with loaded set to
			// false.
			notifyResult(false);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Runs on both the success path and the exception path, so the next change can schedule a
		// scan.
		this.running = false;
		this.ready = false;
	}

	private void registerObserver() {
		// A null Handler means the platform calls onChange on a binder thread.
		ContentObserver observer = new ContentObserver(null) {
			public void onChange(boolean selfChange, Uri uri) {
				Logger.warn("LocalImageHelper onChange selfchange %s uri %s  isRunning %s isReady %s",
						new Object[] { Boolean.valueOf(selfChange), uri, Boolean.valueOf(LocalImageHelper.this.running),
								Boolean.valueOf(LocalImageHelper.this.ready) });

				// Outside a scan, each change queues a scan. During a scan, only the first change
				// queues one more, and further changes are ignored until the flags reset.
				if (!LocalImageHelper.this.running) {
					LocalImageHelper.this.scheduleScan();
				} else if (!LocalImageHelper.this.ready) {
					LocalImageHelper.this.ready = true;
					LocalImageHelper.this.scheduleScan();
				}
			}

			public void onChange(boolean selfChange) {
			}

			public boolean deliverSelfNotifications() {
				return false;
			}
		};
		VideoHomeApplication.getInstance().getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Build.VERSION.SDK_INT > Build.VERSION_CODES.P, observer);
	}

	private void notifyResult(boolean scanSuccess) {
		// Stores the outcome before the callback runs, so a callback set afterwards sees the same
		// state.
		this.loaded = scanSuccess;
		if (this.callback != null) {

			this.callback.onResult(scanSuccess);
		}
	}

	public List getFilesInAlbum(String album) {
		return (List) this.albumMap.get(album);
	}

	public Map getAlbums() {
		// Returns the live map, not a copy. AlbumAdapter.setData copies it.
		return this.albumMap;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public void setCallback(NetWorkManager.BoolResultCallback callback) {
		// A callback set after a successful scan gets true right away, and it replaces any earlier
		// callback.
		if ((isLoaded()) && (callback != null)) {
			callback.onResult(true);
		}
		this.callback = callback;
	}

	public static class LocalFile implements Serializable {
		protected String uri;
		protected String thumbnail = null;
		protected String filePath;
		protected int orientation;

		public String getFilePath() {
			return this.filePath;
		}

		public int getOrientation() {
			return this.orientation;
		}

		public String getUri() {
			return this.uri;
		}

		public String getThumbnail() {
			return this.thumbnail;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public boolean equals(Object obj) {
			if (obj instanceof LocalImageHelper.LocalFile) {
				// Two LocalFile objects are equal when their URI strings match. This assumes uri
				// is set.
				return this.uri.equals(((LocalImageHelper.LocalFile) obj).getUri());
			}
			return super.equals(obj);
		}

		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}
	}

	public static class LocalVideoFile extends LocalImageHelper.LocalFile implements Serializable {
		private long id;
		private long size;
		private int width;
		private int height;
		private long bitrate;
		private long duration;
		private String fileName;
		private String mimeType;

		public boolean equals(Object obj) {
			if (obj instanceof LocalVideoFile) {

				// Videos with a positive id compare by id. Otherwise they compare by URI.
				if (this.id > 0) {
					return this.id == ((LocalVideoFile) obj).getId();
				}
				return this.uri.equals(((LocalImageHelper.LocalFile) obj).getUri());
			}
			return super.equals(obj);
		}

		public long getBitrate() {
			return this.bitrate;
		}

		public String getMimeType() {
			return this.mimeType;
		}

		public long getSize() {
			return this.size;
		}

		public String getFileName() {
			return this.fileName;
		}

		public long getDuration() {
			return this.duration;
		}

		public int getHeight() {
			return this.height;
		}

		public long getId() {
			return this.id;
		}

		public int getWidth() {
			return this.width;
		}

		public void setBitrate(long bitrate) {
			this.bitrate = bitrate;
		}

		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String toString() {
			return String.format(
					"Object [LocalVideoFile]: filename: %s, filesize: %d, width: %d, height: %d, bitrate: %d. filePath: %s",
					new Object[] { this.fileName, Long.valueOf(this.size), Integer.valueOf(this.width),
							Integer.valueOf(this.height), Long.valueOf(this.bitrate), this.filePath });
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setWidth(int width) {
			this.width = width;
		}
	}
}
