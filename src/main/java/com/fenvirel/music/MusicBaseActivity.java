/*
 * Base screen for playback: it starts and binds MusicPlayerService and, once connected, hands the
 * binder's session token to the MusicDataManager singleton. While resumed it registers itself with
 * the manager (setActivity(this), then show), and on pause it clears that registration.
 * refreshPlaylist keeps a local copy of the manager's playlist and current index, and uses them to
 * decide whether to start playback or to toggle pause and play.
 */
package com.fenvirel.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.session.PlaybackState;
import android.os.IBinder;

import com.fenvirel.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *  MusicBaseActivity 类<br/>
 *  1.有播放界面的activity的基类,和播放器保持数据连接<br/>
 *  2.有控制播放,更换播放等操作 <br/>
 */
public abstract class MusicBaseActivity extends BaseActivity{
    /**
     * Null until onServiceConnected runs, so anything that uses it must wait for the connection.
     */
    protected  MusicPlayerService.LocalBinder playerBinder;
    /**
     * Snapshot of the manager's playlist, compared with equals to tell whether the list changed
     * since the last refresh.
     */
    protected List playlist = new ArrayList();
    /**
     * Manager index seen at the last refresh; as an int field it starts at 0.
     */
    protected int currentSourceId;
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // Cast assumes the bound service returns a MusicPlayerService.LocalBinder.
            playerBinder = (MusicPlayerService.LocalBinder) arg1;
            MusicDataManager.getInstance().connect(playerBinder.getSessionToken());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    /**
     * A changed index always means play, copying the list first if it differs; the same index with
     * a new list also copies and plays; the same index with the same list toggles. Example:
     * currentSourceId 2, manager index 2, lists equal, state STATE_PLAYING gives pause.
     */
    protected void refreshPlaylist() {
        MusicDataManager.getInstance().show();
        if(currentSourceId != MusicDataManager.getInstance().getCurrentIndex()) {
            if (playlist.equals(MusicDataManager.getInstance().getPlaylist())) {
                currentSourceId = MusicDataManager.getInstance().getCurrentIndex();
                MusicDataManager.getInstance().play();
            } else {
                currentSourceId = MusicDataManager.getInstance().getCurrentIndex();
                playlist.clear();
                playlist.addAll(MusicDataManager.getInstance().getPlaylist());
                MusicDataManager.getInstance().play();
            }
        } else {
            if (playlist.equals(MusicDataManager.getInstance().getPlaylist())) {
                // A null playback state counts as not playing, so the else branch starts playback.
                if(MusicDataManager.getInstance().getPlaybackState() != null&&MusicDataManager.getInstance().getPlaybackState().getState() == PlaybackState.STATE_PLAYING){
                    MusicDataManager.getInstance().pause();
                }else {
                    MusicDataManager.getInstance().play();
                }
            } else {
                playlist.clear();
                playlist.addAll(MusicDataManager.getInstance().getPlaylist());
                MusicDataManager.getInstance().play();
            }
        }
    }

    protected void startService() {
        Intent musicIntent = new Intent(this,
                MusicPlayerService.class);
        startService(musicIntent);

    }

    protected void bindService() {
        Intent intent = new Intent(this, MusicPlayerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected  void onDestroy () {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the manager from holding a paused screen; onResume registers it again.
        MusicDataManager.getInstance().setActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicDataManager.getInstance().setActivity(this);
        MusicDataManager.getInstance().show();
    }

    protected void stopService(){
        Intent intent = new Intent(this,
                MusicPlayerService.class);
        stopService(intent);
    }

    protected void unbindService(){
        unbindService(serviceConnection);
    }


}
