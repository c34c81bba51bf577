/*
 * Runs music playback as a bound, sticky service around a MediaSessionCompat. Session callbacks
 * for play, pause, stop, seek and skip drive a PlaybackPlayer over a queue of QueueItems built
 * from MusicDataManager's playlist. Player callbacks flow back as session playback state, session
 * events, and position updates to MusicDataManager. Playlist changes arrive through a
 * PlaylistListener that either replaces the queue or only moves the index. currentMetadata doubles
 * as a "published" flag: it is cleared whenever the track may change, and updateMetadata publishes
 * only while it is null. Skips follow MusicDataManager's cycle mode and refresh the notification.
 */
package com.fenvirel.music;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.Logger;

public class MusicPlayerService extends Service {

    /**
     * Created in onCreate and nulled in onDestroy; updateNotification needs it non-null.
     */
    private MusicNotificationManager notificationManager;

    private MediaSessionCompat mediaSession;
    private PlaybackPlayer player;
    /**
     * Set once together with the session; handed to MusicDataManager.connect and to bound clients
     * through LocalBinder.
     */
    private MediaSessionCompat.Token sessionToken;

    /**
     * Also acts as a flag: null means the metadata for queue[queueIndex] has not yet been sent to
     * the session and MusicDataManager.
     */
    private MediaMetadataCompat currentMetadata;

    public class LocalBinder extends Binder {
        public MediaSessionCompat.Token getSessionToken() {
            return sessionToken;
        }
    }

    private LocalBinder binder = new LocalBinder();

    /**
     * Mirrors the playlist as QueueItems, with queueIndex as the current position; only
     * updateQueue, setQueueIndex and the skip helpers change them.
     */
    private List queue = new ArrayList();
    private int queueIndex = 0;

    private PlaybackStateCompat playbackState;

    public void updateNotification() {
        notificationManager.startNotification();
    }

    private MusicDataManager.PlaylistListener dataListener = new MusicDataManager.PlaylistListener() {
        @Override
        public void onPlaylistChanged(List items, int index) {
            // Null items means only the selection moved, so the existing queue is kept and only
            // the index changes.
            if (items == null) {
                setQueueIndex(index);
                return;
            }
            updateQueue(MusicUtils.toQueueItems(items), index);
        }
    };

    /**
     * Metadata is cleared so the next play publishes the new track. An index of -1 keeps the old
     * queueIndex even though the queue changed; for example, replacing a 3-item queue with 5 items
     * at -1 leaves queueIndex at its previous value.
     */
    private void updateQueue(List items, int index) {
        currentMetadata = null;
        queue.clear();
        queue.addAll(items);
        mediaSession.setQueue(queue);
        setQueueIndex(index);
    }

    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            // Play is ignored when both the queue and the playlist are empty.
            if (!ensureQueue())
                return;
            player.play((MediaSessionCompat.QueueItem) queue.get(queueIndex));
            // Metadata and the notification are sent only on the first play after a change;
            // resuming a paused, unchanged track skips both.
            if (currentMetadata == null) {
                updateMetadata();
                updateNotification();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            // The long position is converted to int through CommonUtils.parseIntObjectOr with 0 as
            // the fallback.
            player.seekTo(CommonUtils.parseIntObjectOr(pos, 0));
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            super.onSkipToQueueItem(id);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
        }

        @Override
        public void onPause() {
            super.onPause();
            player.pause();
        }

        @Override
        public void onStop() {
            super.onStop();
            player.stop(false);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if (!ensureQueue())
                return;
            // SINGLE replays the current item. RANDOM may pick any index, including the current
            // one. CYCLE_IN_LIST wraps at either end.
            switch (MusicDataManager.getInstance().getCycleMode()) {
                case CYCLE_IN_LIST:
                    skipInList(true);
                    break;
                case SINGLE:
                    playSingle();
                    break;
                case RANDOM:
                    playRandom();
                    break;
            }
            updateNotification();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if (!ensureQueue())
                return;
            switch (MusicDataManager.getInstance().getCycleMode()) {
                case CYCLE_IN_LIST:
                    skipInList(false);
                    break;
                case SINGLE:
                    playSingle();
                    break;
                case RANDOM:
                    playRandom();
                    break;
            }
            updateNotification();
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public void onRewind() {
            super.onRewind();
        }

        @Override
        public boolean onMediaButtonEvent(Intent intent) {
            return super.onMediaButtonEvent(intent);
        }

        @Override
        public void onSetRating(RatingCompat rating) {
            super.onSetRating(rating);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            super.onPlayFromUri(uri, extras);
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
        }
    };

    /**
     * queueIndex is passed as the position argument with speed 1. Any state code not listed yields
     * a builder with no state set.
     */
    private PlaybackStateCompat buildPlaybackState(int state) {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
                builder.setState(PlaybackStateCompat.STATE_STOPPED, queueIndex, 1); // 播放速度
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                builder.setState(PlaybackStateCompat.STATE_PAUSED, queueIndex, 1);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                builder.setState(PlaybackStateCompat.STATE_PLAYING, queueIndex, 1);
                break;
            case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                builder.setState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, queueIndex, 1);
                break;
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                builder.setState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, queueIndex, 1);
                break;
        }
        return builder.build();
    }

    private PlaybackCallback playerListener = new PlaybackCallback() {
        @Override
        public void onStateChanged(int state) {
            // Kept in a field as well as pushed, so the last state stays available to this
            // service.
            playbackState = buildPlaybackState(state);
            mediaSession.setPlaybackState(playbackState);
        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void onPositionChanged(long position) {
            MusicDataManager.getInstance().notifyPositionChanged(position);
        }

        @Override
        public void onDurationKnown(long duration) {
            Bundle data = new Bundle();
            data.putLong("value", duration);
            // The event name carries the number too; for example, duration 215000 sends
            // "audio_duration215000" with 215000 under "value".
            mediaSession.sendSessionEvent("audio_duration" + duration, data);
        }

        @Override
        public void onCompletion() {
            // End of track reuses the skip-next path, so playback continues according to the cycle
            // mode, e.g. SINGLE repeats the same item.
            currentMetadata = null;
            sessionCallback.onSkipToNext();
        }
    };

    /**
     * When the queue is empty but the playlist is not, the queue is rebuilt from the playlist and
     * current index, then checked again.
     */
    private boolean ensureQueue() {
        if (queue.size() == 0) {
            if (MusicDataManager.getInstance().getPlaylist().size() != 0) {
                updateQueue(MusicUtils.toQueueItems(MusicDataManager.getInstance().getPlaylist()),
                        MusicDataManager.getInstance().getCurrentIndex());
                return ensureQueue();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps at both ends: with 4 items, forward from 3 goes to 0 and back from 0 goes to 3.
     * MusicDataManager is told the new index before playback, forward uses playFromStart and
     * backward uses replay.
     */
    private void skipInList(boolean forward) {
        if (forward) {
            if (queueIndex < queue.size() - 1) {
                queueIndex ++;
            } else {
                queueIndex = 0;
            }
            MusicDataManager.getInstance().selectIndex(queueIndex);
            currentMetadata = null;
            player.playFromStart((MediaSessionCompat.QueueItem) queue.get(queueIndex));
            updateMetadata();
        } else {
            if (queueIndex == 0) {
                queueIndex = queue.size() - 1;
            } else {
                queueIndex --;
            }
            MusicDataManager.getInstance().selectIndex(queueIndex);
            currentMetadata = null;
            player.replay((MediaSessionCompat.QueueItem) queue.get(queueIndex));
            updateMetadata();
        }
    }

    private void playRandom() {
        currentMetadata = null;
        // Picks an index from 0 to size-1; for example, size 4 and a random value of 0.9 give
        // floor(3.6) = 3.
        queueIndex = (int) Math.floor(Math.random() * queue.size());
        MusicDataManager.getInstance().selectIndex(queueIndex);
        player.play((MediaSessionCompat.QueueItem) queue.get(queueIndex));
        updateMetadata();
    }

    private void playSingle() {
        currentMetadata = null;
        player.play((MediaSessionCompat.QueueItem) queue.get(queueIndex));
        updateMetadata();
    }

    /**
     * Metadata is always built from the current item, but it is sent to the session and to
     * MusicDataManager only when currentMetadata was cleared, so repeated calls for the same track
     * publish once.
     */
    private void updateMetadata() {
        MediaMetadataCompat metadata = MusicUtils.buildMetadata(((MediaSessionCompat.QueueItem) queue
                .get(queueIndex)).getDescription());
        if (currentMetadata == null) {
            currentMetadata = metadata;
            mediaSession.setMetadata(currentMetadata);
            MusicDataManager.getInstance().setMetadata(metadata);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Looping is enabled on every service creation, before any session exists.
        MusicDataManager.getInstance().setLooping(true);

        // The session, token and player are created once per instance; callbacks and the listener
        // below are attached on every onCreate.
        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(getApplicationContext(), "com.fenvirel.music.musicplayer", null, null);
            sessionToken = mediaSession.getSessionToken();
            player = new PlaybackPlayer(getApplicationContext());
            MusicDataManager.getInstance().connect(sessionToken);
            Logger.warn("startservice %s token %s mediaSessionCompat %s", this, sessionToken, mediaSession);
        }

        mediaSession.setCallback(sessionCallback);
        player.setCallback(playerListener);

        MusicDataManager.getInstance().addPlaylistListener(dataListener);

        notificationManager = new MusicNotificationManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The notification is stopped before the listener is removed. The player is then stopped
        // and the session released.
        notificationManager.stopNotification();
        notificationManager = null;
        MusicDataManager.getInstance().removePlaylistListener(dataListener);
        player.stop(false);
        mediaSession.release();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is ignored.
        return START_STICKY;
    }

    /**
     * -1 means no selection, so both the index and the metadata flag are left untouched.
     */
    private void setQueueIndex(int index) {
        if (index == -1)
            return;
        currentMetadata = null;
        queueIndex = index;
    }
}
