/*
 * Keeps a foreground notification for MusicPlayerService in step with the MusicDataManager
 * singleton, and turns taps on its custom layout into play, pause and next commands.
 * startNotification reads the current metadata and playback state, builds the notification,
 * subscribes a playback listener, registers this object as a broadcast receiver and calls
 * startForeground with id 412. stopNotification undoes each of these steps. One RemoteViews
 * instance is changed by updateMetadata and buildNotification and is sent again on every rebuild,
 * and isStarted gates both start and stop so repeated calls do nothing. Cover art loads
 * asynchronously, and a successful load after a metadata change reposts the notification.
 */
package com.fenvirel.music;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC;

import app.request.CaptchaImageRequest;

import app.callback.DownloadCallback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.util2.BitmapUtil;
import app.util2.Logger;

import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import java.lang.ref.WeakReference;

/**
 * Keeps track of a notification and updates it automatically for a given
 * MediaSession. This is required so that the music service don't get killed during
 * playback.
 */
public class MusicNotificationManager extends BroadcastReceiver {


    /**
     * Held weakly and read through getService, which casts the raw reference back to
     * MusicPlayerService; it is used only for startForeground and stopForeground.
     */
    private WeakReference serviceRef;

    private final NotificationManagerCompat notificationManager;

    /**
     * The three broadcasts share request code 100 but carry different actions, so each is a
     * distinct PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
     */
    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent nextIntent;

    private final int accentColor;

    /**
     * Last metadata and playback state seen; buildNotification will not build without metadata,
     * and it substitutes a paused state when playbackState is null.
     */
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;

    /**
     * True only between a successful startNotification and the next stopNotification;
     * applyPlaybackTiming also reads it to decide whether foreground may be kept.
     */
    private boolean isStarted = false;

    private Context context;
    /**
     * A single layout object whose texts, cover and button visibility build up across calls, so
     * every rebuilt notification carries the latest values set on it.
     */
    private RemoteViews notificationView;

    public MusicNotificationManager(MusicPlayerService service) {
        serviceRef = new WeakReference(service);
        context = service.getApplicationContext();
        String pkg = context.getPackageName();
        // setPackage limits delivery of these broadcasts to this app's own package.
        pauseIntent = PendingIntent.getBroadcast(context, 100, new Intent("com.example.android.uamp.pause").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        playIntent = PendingIntent.getBroadcast(context, 100, new Intent("com.example.android.uamp.play").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nextIntent = PendingIntent.getBroadcast(context, 100, new Intent("com.example.android.uamp.next").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Xi pauses, Wi skips to the next track and Yi plays; buildNotification keeps exactly one
        // of Xi and Yi visible.
        notificationView = new RemoteViews(pkg, R.layout.N4);
        notificationView.setOnClickPendingIntent(R.id.Xi, pauseIntent);
        notificationView.setOnClickPendingIntent(R.id.Wi, nextIntent);
        notificationView.setOnClickPendingIntent(R.id.Yi, playIntent);

        accentColor = context.getResources().getColor(R.color.R);
        notificationManager = NotificationManagerCompat.from(context);
        // Removes any notification still posted under id 412 before this manager starts using that
        // id.
        notificationManager.cancel(412);
    }

    /**
     * Tapping the notification reopens MusicPlayerActivity; FLAG_ACTIVITY_SINGLE_TOP reuses the
     * activity if it is already on top instead of stacking a new one, and both branches ask for an
     * immutable intent with request code 100.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(context, MusicPlayerActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.putExtra("com.example.android.uamp.EXTRA_START_FULLSCREEN", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 100, openUI, PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 100, openUI, PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Returns null when no metadata is known, and every caller checks for null before posting.
     */
    private Notification buildNotification() {
        if (metadata == null) {
            return null;
        }
        if (playbackState == null) {
            // A missing state is treated as paused at position 0, and this state is also stored in
            // the field for later builds.
            playbackState = new PlaybackStateCompat.Builder().setState(STATE_PAUSED, 0, 0.0f).build();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        MediaDescriptionCompat description = metadata.getDescription();

        // While playing, only the pause button (Xi) is visible; in any other state only the play
        // button (Yi) is, so the shared slot always offers the opposite action.
        if (playbackState.getState() == STATE_PLAYING) {
            notificationView.setViewVisibility(R.id.Yi, View.INVISIBLE);
            notificationView.setViewVisibility(R.id.Xi, View.VISIBLE);
        } else {
            notificationView.setViewVisibility(R.id.Yi, View.VISIBLE);
            notificationView.setViewVisibility(R.id.Xi, View.INVISIBLE);
        }

        // VISIBILITY_PUBLIC shows the full controls on the lock screen; the chronometer flag set
        // here is overridden by applyPlaybackTiming once the manager has started.
        builder.setContent(notificationView).setColor(accentColor).setVisibility(VISIBILITY_PUBLIC).setUsesChronometer(true).setPriority(NotificationCompat.PRIORITY_MIN).setContentIntent(createContentIntent(description)).setContentTitle(description.getTitle()).setContentText(description.getSubtitle()).setSmallIcon(R.drawable.R0);

        // Must run after the content is set, because it may turn the chronometer off and it
        // decides whether the notification is ongoing.
        applyPlaybackTiming(builder);

        return builder.build();

    }

    private MusicPlayerService getService() {
        return ((MusicPlayerService) serviceRef.get());
    }

    /**
     * While startNotification is running, isStarted is still false, so its first build takes this
     * early return: it calls stopForeground(true) and leaves the builder's chronometer setting as
     * it is. startForeground follows right after in startNotification.
     */
    private void applyPlaybackTiming(NotificationCompat.Builder builder) {
        if (playbackState == null || !isStarted) {
            getService().stopForeground(true);
            return;
        }

        if (playbackState.getState() == STATE_PLAYING && playbackState.getPosition() >= 0) {
            // Backdating "when" by the position makes the chronometer show elapsed playback: at
            // position 30000 ms the time is set 30 s in the past, so the counter reads 0:30.
            builder.setWhen(System.currentTimeMillis() - playbackState.getPosition()).setShowWhen(true).setUsesChronometer(true);
        } else {
            // A state other than playing, or a negative position, hides the time and stops the
            // counter.
            builder.setWhen(0).setShowWhen(false).setUsesChronometer(false);
        }
        // Make sure that the notification can be dismissed by the user when we
        // are not playing.
        builder.setOngoing(MusicDataManager.getInstance().getPlaybackState().getState() == STATE_PLAYING);
    }


    /**
     * Fills in title and artist, then requests the album art at 64 dp square. The text changes
     * reach the screen only with the next post, while the image callback posts on its own when
     * notify is true.
     */
    private void updateMetadata(MediaMetadataCompat metadata, boolean notify) {
        String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        notificationView.setTextViewText(R.id.aj, title);
        String des = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        // An empty artist is shown as a fixed fallback label instead of a blank line.
        notificationView.setTextViewText(R.id.bj, des.equals("")?"未知歌手":metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        NetWorkManager.getManager().add(new CaptchaImageRequest(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI), BitmapUtil.dpToPx(64), BitmapUtil.dpToPx(64), new DownloadCallback() {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // A failed download falls back to the bundled default cover but does not repost,
                // so the default cover appears on the next rebuild.
                notificationView.setImageViewResource(R.id.Zi, R.mipmap.k);
            }

            @Override
            public void onSuccess(Bitmap bm) {
                super.onSuccess(bm);
                notificationView.setImageViewBitmap(R.id.Zi, bm);
                // notify is false during startNotification, which posts the notification itself
                // through startForeground.
                if (notify){
                    Notification notification = buildNotification();
                    if (notification != null) {
                        notificationManager.notify(412, notification);
                    }
                }

            }
        }));
    }

    /**
     * Start NotificationManager to manage Music playing progressing bar and notification.
     * <p/>
     * May be called multiple times, all calls after first time will be ignored.
     */
    public void startNotification() {
        // Everything below is skipped once started, so extra calls have no effect.
        if (!isStarted) {
            // grab the initial state for the session & metadata information
            metadata = MusicDataManager.getInstance().getMetadata();
            // Without metadata nothing is registered and isStarted stays false, so a later call
            // can try again.
            if (metadata == null) {
                Logger.info("music startNotification return");
                return;
            }
            // Fires the cover request here; its result updates notificationView later without
            // reposting.
            updateMetadata(metadata, false);
            playbackState = MusicDataManager.getInstance().getPlaybackState();
            // The listener and receiver are registered only if a notification could be built,
            // which keeps registration in step with isStarted.
            Notification notification = buildNotification();
            if (notification != null) {
                MusicDataManager.getInstance().addPlaybackListener(playbackCallback);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.example.android.uamp.next");
                filter.addAction("com.example.android.uamp.pause");
                filter.addAction("com.example.android.uamp.play");
                filter.addAction("com.example.android.uamp.prev");
                // The filter lists the same four actions that onReceive handles, and the receiver
                // is registered as exported.
                context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
                // Uses the same id 412 as the later notify and cancel calls, so updates replace
                // this notification instead of adding new ones.
                getService().startForeground(412, notification);
                // Set only after startForeground succeeds, so stopNotification only ever undoes a
                // start that completed.
                isStarted = true;
            }
        }
    }

    /**
     * Stop progressing bar and notification.
     */
    public void stopNotification() {
        if (isStarted) {
            // Cleared first so that a repeated call falls through the guard.
            isStarted = false;
            MusicDataManager.getInstance().removePlaybackListener(playbackCallback);
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered; the exception is swallowed, and because cancel runs first the
            // notification is removed either way.
            try {
                notificationManager.cancel(412);
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
            }
            // Passing true also removes the foreground notification.
            getService().stopForeground(true);
        }
    }

    /**
     * Added in startNotification and removed in stopNotification, so it fires only while the
     * manager is started.
     */
    private MusicDataManager.PlaybackListener playbackCallback = new MusicDataManager.PlaybackListener() {

        @Override
        public void onPositionChanged(long p) {
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            playbackState = state;
            // A stopped state tears everything down; any other state rebuilds the notification,
            // which refreshes button visibility and timing.
            if (state.getState() == STATE_STOPPED) {
                stopNotification();
            } else {
                Notification notification = buildNotification();
                if (notification != null) {
                    notificationManager.notify(412, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // The field is updated before updateMetadata so that the rebuild in its image callback
            // uses the new description for title, text and content intent.
            MusicNotificationManager.this.metadata = metadata;
            updateMetadata(metadata, true);
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions not listed fall through without effect.
        switch (intent.getAction()) {
            case "com.example.android.uamp.next":
                MusicDataManager.getInstance().next();
                break;
            case "com.example.android.uamp.pause":
                MusicDataManager.getInstance().pause();
                break;
            case "com.example.android.uamp.play":
                MusicDataManager.getInstance().play();
                break;
            case "com.example.android.uamp.prev":
                MusicDataManager.getInstance().previous();
                break;
        }
    }
}
