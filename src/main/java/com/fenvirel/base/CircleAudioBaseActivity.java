/*
 * An activity base that plays and pauses audio through MusicDataManager once it is bound to
 * MusicPlayerService. A playback call made before the binder arrives registers this activity as a
 * playback listener, binds the service and records a pending action. onServiceConnected replays
 * that action after it connects the manager to the service's session token. playerBinder doubles
 * as the bound flag and is cleared on disconnect, on unbind and in onDestroy. The listener
 * callbacks are left empty for subclasses to override.
 */
package com.fenvirel.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.MusicPlayerService;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.social.model.BaseContentModels;

import app.util2.Logger;

public class CircleAudioBaseActivity extends BaseActivity implements MusicDataManager.PlaybackListener
{
    MusicDataManager musicManager = MusicDataManager.getInstance();

    protected MusicPlayerService.LocalBinder playerBinder;

    public enum AUDIO_NEXT_ACTION
    {
        PLAY,
        PAUSE
    }

    protected ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            Logger.warn("bindService onServiceConnected");
            playerBinder = (MusicPlayerService.LocalBinder) binder;
            // The manager is connected before the pending action is replayed, so play or pause
            // reaches a manager that already holds the session.
            MusicDataManager.getInstance().connect(playerBinder.getSessionToken());
            if (pendingAction != null)
            {
                if (pendingAction == AUDIO_NEXT_ACTION.PAUSE)
                {
                    pausePlayback();
                }
                else if (pendingAction == AUDIO_NEXT_ACTION.PLAY)
                {
                    startPlayback();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // The listener is removed here, and the next playback call adds it back and binds
            // again through ensureServiceBound.
            playerBinder = null;
            MusicDataManager.getInstance().removePlaybackListener(CircleAudioBaseActivity.this);
            Logger.warn("onServiceDisconnected !!!!");
        }
    };

    private AUDIO_NEXT_ACTION pendingAction;

    /**
     * Returns true only when a binder is present. Otherwise it starts binding, records the action
     * and returns false, so the caller skips its manager call. A later call made before the
     * connection arrives overwrites the pending action, so only the last requested action runs.
     */
    private boolean ensureServiceBound(AUDIO_NEXT_ACTION action)
    {
        if (playerBinder == null)
        {
            MusicDataManager.getInstance().addPlaybackListener(this);
            bindService();
            pendingAction = action;
            return false;
        }
        return true;
    }

    public void pausePlayback()
    {
        if (ensureServiceBound(AUDIO_NEXT_ACTION.PAUSE))
        {
            MusicDataManager.getInstance().pause();
        }
    }

    public void startPlayback()
    {
        if (ensureServiceBound(AUDIO_NEXT_ACTION.PLAY))
        {
            MusicDataManager.getInstance().play();
        }
    }

    /**
     * The playlist is set even while the service is unbound. Example: with no binder, PLAY is
     * recorded, setPlaylist stores the one-item list at index 0 and play is skipped;
     * onServiceConnected then calls startPlayback, which calls play.
     */
    public void playSocialAudio(BaseContentModels.AudioContentModels model)
    {
        ensureServiceBound(AUDIO_NEXT_ACTION.PLAY);
        MusicDataManager.getInstance().setPlaylist(MusicDataManager.MusicSource.SOCIAL, MusicUtils.audioContentToList(model), 0);
        if (playerBinder != null)
        {
            MusicDataManager.getInstance().play();
        }
    }

    /**
     * The service is started only when the manager is not looping. The bind with BIND_AUTO_CREATE
     * creates the service in any case, and a started service keeps running after this activity
     * unbinds.
     */
    protected void bindService()
    {
        if (!MusicDataManager.getInstance().isLooping())
        {
            startService(new Intent(this, MusicPlayerService.class));
        }
        Logger.warn("bindService !!!!!");
        bindService(new Intent(this, MusicPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Guarded by the binder and then nulled, so a second call does nothing.
     */
    protected void unbindService()
    {
        if (playerBinder != null)
        {
            unbindService(serviceConnection);
            playerBinder = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unbindService();
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata)
    {
        // Empty
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state)
    {
        // Empty
    }

    @Override
    public void onPositionChanged(long position)
    {
        // Empty
    }
}
