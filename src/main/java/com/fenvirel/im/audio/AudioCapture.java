/*
 * Captures audio in a foreground service and streams it as 16-bit mono PCM at 44100 Hz. A start
 * intent posts the notification, builds a MediaProjection from the screen-capture result if one
 * was passed, and starts an AudioRecord. With a projection the AudioRecord captures playback;
 * without one it uses the microphone. A worker thread reads buffers while capturing is true and
 * passes copies to the static listener set by setRecord. The stop intent or onDestroy clears the
 * flag, joins the thread, and releases the recorder and projection.
 */
package com.fenvirel.im.audio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.Log;

/**
 * Foreground service that records the phone's playback audio (with the screen-capture permission
 * result in EXTRA_RESULT_DATA) or, without it, the microphone, and hands each PCM buffer to the
 * IAudioRecord set with setRecord. ACTION_STOP ends it.
 */
public class AudioCapture extends Service {
    private static final String TAG = "AudioCapture";
    public static final String ACTION_START = "AudioCaptureService:Start";
    public static final String ACTION_START_SYNCH_VOICE = "AudioCaptureService:StartSynchVoice";
    public static final String ACTION_STOP = "AudioCaptureService:Stop";
    public static final String EXTRA_RESULT_DATA = "AudioCaptureService:Extra:ResultData";
    private static final String CHANNEL_ID = "audio_capture";
    private static final int NOTIFICATION_ID = 991199;
    /**
     * Sample rate for both capture sources.
     */
    private static final int SAMPLE_RATE = 44100;

    public interface IAudioRecord {
        void onRecord(byte[] audioBuff, int len);

        void onStop();

        void onAudioInfo();
    }

    /**
     * Static and volatile because callers set it without a service instance and the capture thread
     * reads it for every buffer; it may be null, and then buffers are dropped.
     */
    private static volatile IAudioRecord record;

    private MediaProjection mediaProjection;
    private AudioRecord audioRecord;
    private Thread captureThread;
    /**
     * True from a successful start until stopCapture; the capture thread loops while it holds, and
     * a second start request returns at once.
     */
    private volatile boolean capturing;

    public static void setRecord(IAudioRecord audioRecord) {
        record = audioRecord;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, so nothing starts, and START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action) || ACTION_START_SYNCH_VOICE.equals(action)) {
            // The foreground notification is posted before the projection is obtained; the
            // platform requires a running foreground service for media projection.
            startForeground(NOTIFICATION_ID, buildNotification());
            Intent resultData = intent.getParcelableExtra(EXTRA_RESULT_DATA);
            if (resultData != null) {
                MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, resultData);
            }
            startCapture();
            return START_NOT_STICKY;
        }
        if (ACTION_STOP.equals(action)) {
            stopCapture();
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, TAG, NotificationManager.IMPORTANCE_LOW));
        }
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true)
                .build();
    }

    @SuppressWarnings("MissingPermission")
    private void startCapture() {
        if (capturing) {
            return;
        }
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(SAMPLE_RATE)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                .build();
        // getMinBufferSize can return a negative error code, and the floor of 2048 bytes also
        // covers that case. For example, a minimum of 1024 gives 2048-byte reads into a 4096-byte
        // recorder buffer.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        try {
            AudioRecord.Builder builder = new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(bufferSize * 2);
            if (mediaProjection != null) {
                // Only playback tagged as media, game or unknown usage is captured.
                AudioPlaybackCaptureConfiguration config = AudioCaptureConfigFactory.createCaptureConfigBuilder(mediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .build();
                builder.setAudioPlaybackCaptureConfig(config);
            } else {
                builder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            audioRecord = builder.build();
            audioRecord.startRecording();
        } catch (Exception e) {
            Log.e(TAG, "cannot start audio capture", e);
            // On failure capturing stays false, so the listener gets neither onAudioInfo nor
            // buffers, and a later start request may try again.
            audioRecord = null;
            return;
        }
        capturing = true;
        IAudioRecord listener = record;
        if (listener != null) {
            listener.onAudioInfo();
        }
        final int size = bufferSize;
        captureThread = new Thread(() -> {
            byte[] buffer = new byte[size];
            while (capturing) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    IAudioRecord l = record;
                    if (l != null) {
                        // Each chunk is copied, so the listener can keep it while the read buffer
                        // is reused.
                        byte[] out = new byte[read];
                        System.arraycopy(buffer, 0, out, 0, read);
                        l.onRecord(out, read);
                    }
                } else if (read < 0) {
                    // A negative read is an AudioRecord error code and ends the loop, while a read
                    // of 0 just reads again.
                    break;
                }
            }
        }, TAG);
        captureThread.start();
    }

    private void stopCapture() {
        // Returns early when nothing is running, so a second call (ACTION_STOP, then onDestroy)
        // neither repeats the cleanup nor calls onStop again.
        if (!capturing && audioRecord == null) {
            return;
        }
        capturing = false;
        if (captureThread != null) {
            try {
                // Waits up to 500 ms for the loop to see the cleared flag before the recorder it
                // reads from is released.
                captureThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            captureThread = null;
        }
        if (audioRecord != null) {
            try {
                // stop throws IllegalStateException if the recorder is not recording; release
                // still follows.
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        IAudioRecord listener = record;
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        stopCapture();
        super.onDestroy();
    }
}
