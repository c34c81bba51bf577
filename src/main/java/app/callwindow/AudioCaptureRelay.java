/*
 * Starts and stops the AudioCapture service and relays each captured buffer, and the stop event,
 * to every listener registered under a long id. All state is static. The recording flag and the
 * time of the last buffer decide, through isIdle, whether a new capture may start, so startCapture
 * is refused while buffers keep arriving.
 */
package app.callwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.audio.AudioCapture;
import com.fenvirel.manager.SessionManager;

import java.util.Hashtable;
import java.util.Iterator;

public abstract class AudioCaptureRelay {

	public static long lastStartTime;
	private static boolean recording;
	/**
	 * Listeners are keyed by a caller-chosen id. A Hashtable rejects null keys and values, so
	 * adding a null listener throws a NullPointerException, and adding under an existing id
	 * replaces that listener.
	 */
	private static Hashtable recordListeners = new Hashtable();
	private static long lastRecordTime;

	/**
	 * Returns true once the start request is sent and the record callback is installed, not when
	 * audio actually flows. Returns false when capture still looks active, when no context exists,
	 * or when starting the service throws.
	 */
	public static boolean startCapture(Intent data) {
		if (isIdle()) {
			try {
				Context context = AudioCaptureRelay.getContext();
				if (context == null) {
					return false;
				}

				Intent intent = new Intent(context, AudioCapture.class)
						.setAction(AudioCapture.ACTION_START_SYNCH_VOICE)
						.putExtra(AudioCapture.EXTRA_RESULT_DATA, data);
				context.startForegroundService(intent);

				// Each listener call is wrapped in its own try, so a listener that throws does not
				// keep the others from getting the buffer or the stop event.
				AudioCapture.setRecord(new AudioCapture.IAudioRecord() {

					@Override
					public void onRecord(byte[] data, int length) {
						recording = true;
						lastRecordTime = System.currentTimeMillis();

						if (recordListeners != null && !recordListeners.isEmpty()) {
							Iterator it = recordListeners.values().iterator();

							while (it.hasNext()) {
								AudioDataListener listener = (AudioDataListener) it.next();

								if (listener != null) {
									try {
										listener.onAudio(data, length);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					@Override
					public void onStop() {
						// Clearing both values makes isIdle true at once, instead of after the
						// 3000 ms window.
						recording = false;
						lastRecordTime = 0;

						if (recordListeners != null && !recordListeners.isEmpty()) {
							Iterator it = recordListeners.values().iterator();

							while (it.hasNext()) {
								AudioDataListener listener = (AudioDataListener) it.next();

								if (listener != null) {
									try {
										listener.onStop();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					@Override
					public void onAudioInfo() {
					}
				});

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isRecentlyStarted() {
		return System.currentTimeMillis() - lastStartTime < 3000;
	}

	public static boolean isIdle() {
		// Capture counts as busy only while buffers keep coming. With recording true, a buffer
		// 2500 ms ago means busy, while one 3500 ms ago means idle even if onStop never arrived.
		if (recording && System.currentTimeMillis() - lastRecordTime < 3000) {
			return false;
		} else {
			return true;
		}
	}

	private static Context getContext() {
		Activity act = SessionManager.getInstance().getTopActivity();
		if (act != null) {
			return act;
		} else {
			return VideoHomeApplication.getInstance();
		}
	}

	public static void stopCapture() {
		try {
			Context context = AudioCaptureRelay.getContext();
			if (context != null) {
				context.startService(new Intent(context, AudioCapture.class)
						.setAction(AudioCapture.ACTION_STOP));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void addListener(long id, AudioDataListener listener) {
		if (recordListeners != null) {
			recordListeners.put(id, listener);
		}
	}

	public static void removeListener(long id) {
		try {
			if (recordListeners != null && recordListeners.containsKey(id)) {
				recordListeners.remove(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface AudioDataListener {
		void onAudio(byte[] data, int length);

		void onStop();
	}
}
