/*
 * Coordinates one shared audio capture service for many consumers. Callers register an
 * AudioListener under a long id, and startCapture asks the AudioCapture service to start. It also
 * installs a callback that passes each recorded chunk, and the final stop, to every registered
 * listener. All state is static, so every caller shares the same listener table, projection grant
 * and busy flag. A new capture is refused while chunks are still arriving, judged by a 3000 ms
 * window since the last chunk. stopCapture sends the service its stop action, while notifyStopped
 * or removeListener detaches one consumer without stopping the service.
 */
package com.fenvirel.chatroom.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.audio.AudioCapture;
import com.fenvirel.manager.SessionManager;

import java.util.Collection;
import java.util.Hashtable;

public abstract class AudioStreamHub {
    /**
     * Timestamp in milliseconds that hasRecentVoice measures against; this class reads it but does
     * not update it.
     */
    public static long lastVoiceTime = 0;

    public interface AudioListener {
        void onAudioData(byte[] data, int length);

        void onStop();
    }

    /**
     * Set by each delivered chunk and cleared by the stop callback; together with lastRecordTime
     * it decides whether a new capture may start.
     */
    private static boolean recording = false;
    private static long lastRecordTime = 0;

    public static void stopCapture() {
        try {
            Context ctx = getContext();
            if (ctx != null) {
                ctx.startService(new Intent(ctx, AudioCapture.class).setAction(AudioCapture.ACTION_STOP));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static boolean hasRecentVoice() {
        return System.currentTimeMillis() - lastVoiceTime < 3000;
    }

    public static boolean canStartRecording() {
        // Example: the last chunk arrived at 10000 ms; at 12500 the gap is 2500 and starting is
        // refused, at 13000 it is allowed. After onStop, recording is false, so starting is
        // allowed at once.
        return !recording || System.currentTimeMillis() - lastRecordTime >= 3000;
    }

    /**
     * Keyed by caller id, so adding a second listener under the same id replaces the first.
     */
    private static Hashtable<Long, AudioListener> listeners = new Hashtable<Long, AudioListener>();

    public static void addListener(long id,AudioListener audioListener) {
        if (listeners != null) {
            listeners.put(id, audioListener);
        }
    }

    private static Context getContext() {
        // Prefers the session's current activity and falls back to the application object, so null
        // comes back only if both are absent.
        Activity activity = SessionManager.getInstance().getActivity();
        if (activity != null) return activity;
        return VideoHomeApplication.getInstance();
    }

    /**
     * Returns false when the 3000 ms rule refuses, there is no context, or an exception is thrown
     * while starting.
     */
    public static boolean startCapture(Intent dataIntent) {
        // Same test as canStartRecording, repeated inline so a refused start returns before any
        // service request.
        if (recording && System.currentTimeMillis() - lastRecordTime < 3000) {
            return false;
        }
        try {
            Context ctx = getContext();
            if (ctx == null) {
                return false;
            }
            // Foreground service start that carries the projection grant as its result-data extra;
            // true is returned once this request and the callback below are issued, not when audio
            // actually flows.
            ctx.startForegroundService(new Intent(ctx, AudioCapture.class).setAction(AudioCapture.ACTION_START_SYNCH_VOICE)
                    .putExtra(AudioCapture.EXTRA_RESULT_DATA, dataIntent));
            // Each start installs a new callback in place of the previous one; listeners are
            // reached through the shared table, not through this instance.
            AudioCapture.setRecord(new AudioCapture.IAudioRecord() {
                @Override
                public void onAudioInfo() {

                }

                @Override
                public void onRecord(byte[] bs, int length) {
                    recording = true;
                    lastRecordTime = System.currentTimeMillis();
                    // Each listener is called inside its own try, so one throwing listener does
                    // not keep the chunk from the rest.
                    if (listeners != null && !listeners.isEmpty()) {
                        Collection<AudioListener> alis = listeners.values();
                        for (AudioListener al : alis) {
                            try {
                                if (al != null) al.onAudioData(bs, length);
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onStop() {
                    recording = false;
                    // Resetting the timestamp to 0 makes canStartRecording true right after a
                    // stop.
                    lastRecordTime = 0;
                    if (listeners != null && !listeners.isEmpty()) {
                        Collection<AudioListener> alis = listeners.values();
                        for (AudioListener al : alis) {
                            try {
                                if (al != null) al.onStop();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
        return true;
    }

    /** The MediaProjection grant that playback capture needs; kept for later captures. */
    private static Intent projectionIntent;

    public static void setProjectionIntent(Intent data) {
        projectionIntent = data;
    }

    public static boolean needsProjectionPermission() {
        return projectionIntent == null;
    }

    /** Another capture is still delivering audio (see canStartRecording). */
    public static boolean isOccupied() {
        return !canStartRecording();
    }

    /** Registers the listener under id and starts capturing with the kept projection grant. */
    public static boolean startCapture(long id, AudioListener audioListener) {
        addListener(id, audioListener);
        return startCapture(projectionIntent);
    }

    /** The capture for id ended: its listener gets no more audio. */
    public static void notifyStopped(long id) {
        removeListener(id);
    }

    public static void removeListener(long id) {
        try {
            // containsKey boxes the id the same way remove does, so an unknown id is simply a
            // no-op.
            if (listeners != null && listeners.containsKey(id)) {
                listeners.remove(Long.valueOf(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
