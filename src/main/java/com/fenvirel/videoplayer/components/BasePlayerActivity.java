/*
 * Base activity that forwards visibility and synchronized playback commands to a MediaController
 * held in a protected field, which nothing in this class assigns. The show and hide calls do
 * nothing while that field is null.
 */
package com.fenvirel.videoplayer.components;

import android.app.Activity;
import android.os.Bundle;

import com.fenvirel.videoplayer.components.mediacontroller.MediaController;

public abstract class BasePlayerActivity extends Activity {
	
	protected MediaController mediaController;
	
	public Boolean isSync = true;	
	
	public void hiddenMediaController(){
		if(mediaController != null)
			mediaController.hide();
	}
	
	public void hiddenVideoChat() {
		if(mediaController != null) 
			mediaController.hiddenVideoChat();
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public void showMediaController(){
		if(mediaController != null)
			mediaController.show();
	}
    
    public void showVideoChat() {
        if(mediaController != null)
            mediaController.showVideoChat();
    }
    
    /**
     * The sync methods pass straight through to the controller, so mediaController must be set
     * before any of them is called.
     */
    public void syncSeekTo(long sec) {
    	mediaController.syncSeekTo(sec);
    }
    
    public void syncStart() {
    	mediaController.syncStartPlayer();
    }
    
    public void syncStop() {
    	mediaController.syncStopPlayer();
    }
    
    /**
     * Contract for players that accept seek, start and stop commands during synchronized playback;
     * each command returns a boolean result.
     */
    public interface SyncPlayer {
		boolean  syncSeekTo(final long time);
		boolean  syncStartPlayer();
		boolean  syncStopPlayer();
	}
    
}
