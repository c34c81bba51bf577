/*
 * Drives one MediaPlayer for one track at a time and reports to a PlaybackCallback using
 * PlaybackStateCompat constants. play requests audio focus and registers a receiver for the
 * becoming-noisy broadcast. It then either resumes a paused player on the same track or resets the
 * player and prepares the URI asynchronously. onPrepared, focus changes and resumes all go through
 * updatePlayerState, which starts playback when resumeOnFocus is set and focus allows it. Seeks
 * move the state to BUFFERING, and onSeekComplete starts the player. seekPosition holds the
 * position to return to across pause, stop and a missing player, and a Timer reports the position
 * every 500 ms while playing.
 */
package com.fenvirel.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import app.util2.CommonUtils;
import app.util2.Logger;

/**
 * preparePlayer registers this object with the MediaPlayer, and requestAudioFocus registers it
 * with the AudioManager.
 */
public class PlaybackPlayer  implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,MediaPlayer.OnSeekCompleteListener{

    /**
     * Set through setCallback; every notification checks it for null first.
     */
    private PlaybackCallback callback;

    private final Context context;

    private final WifiManager.WifiLock wifiLock;

    // current playback state (Same as PlaybackState)
    private int playbackState;

    /**
     * The one task scheduled on progressTimer. startProgressTimer cancels it before replacing it,
     * so at most one task reports at a time.
     */
    private TimerTask progressTask;
    private Timer progressTimer;

    /**
     * True while playback is wanted but not running. play and a no-duck focus loss during playback
     * set it; pause and updatePlayerState clear it once they act on it.
     */
    private boolean resumeOnFocus;

    /**
     * Lets registerNoisyReceiver register at most once and unregisterNoisyReceiver act only after
     * a registration.
     */
    private volatile boolean receiverRegistered = false;

    /**
     * Holds AUDIO_NO_FOCUS_NO_DUCK (0), AUDIO_NO_FOCUS_CAN_DUCK (1) or AUDIO_FOCUS_GAINED (2), and
     * starts with no focus.
     */
    private int audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;

    private final IntentFilter noisyFilter = new IntentFilter(
            AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /*
     * keep track of the current playing position in the song when the player
     * connect.
     */
    private volatile int seekPosition;

    /**
     * Identify the last track given to play, so play can tell a new track from the same one.
     */
    private volatile String currentMediaId;
    private volatile String currentMediaUri;

    /** Media player */
    private MediaPlayer mediaPlayer;

    /**
     * AudioManager
     */
    private final AudioManager audioManager;


    private long lastEventTime = 0;

    /**
     * Pauses through MusicDataManager, not through this object directly. It acts only when
     * isPlaying, which includes a start that is still pending.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPlaying()) {
                    MusicDataManager.getInstance().pause();
                }
            }
        }
    };

    /**
     * Creates the Wi-Fi lock once; play and updatePlayerState acquire it, and releasePlayer lets
     * it go. The MediaPlayer itself is created later by preparePlayer.
     */
    public PlaybackPlayer(Context context){
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
        playbackState = PlaybackStateCompat.STATE_NONE;
    }

    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;


    /**
     * For example, a transient loss while playing sets resumeOnFocus and NO_DUCK, and
     * updatePlayerState pauses. A later AUDIOFOCUS_GAIN sets GAINED, and updatePlayerState
     * restarts playback. A can-duck loss only lowers the volume.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusState = AUDIO_FOCUS_GAINED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocusState = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            if (playbackState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                // If we don't have audio focus and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                resumeOnFocus = true;
            }
        }
        updatePlayerState();
    }

    private static final int AUDIO_FOCUS_GAINED = 2;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;


    /**
     * Without focus and without ducking, it pauses a playing track. Otherwise it sets the volume
     * to 0.2 or 1.0 and, if resumeOnFocus is set, starts the player or first seeks to
     * seekPosition.
     */
    private void updatePlayerState() {

        /* Update the volume level or pause based on the current audio focus state.*/
        if(audioFocusState == AUDIO_NO_FOCUS_NO_DUCK){
            if(playbackState == PlaybackStateCompat.STATE_PLAYING){
                // pause() clears resumeOnFocus, so the flag is saved and restored here to let a
                // regained focus resume playback.
                boolean resume = resumeOnFocus;
                pause();
                resumeOnFocus = resume;
            }
        }else {
            if(audioFocusState == AUDIO_NO_FOCUS_CAN_DUCK){
                // We're permitted to play, but only if we 'duck', ie: play softly
                if(mediaPlayer != null) mediaPlayer.setVolume(VOLUME_DUCK, VOLUME_DUCK);
            }else{
                if(mediaPlayer != null){
                    mediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL);
                }
            }
            if(resumeOnFocus){
                if(mediaPlayer != null && !mediaPlayer.isPlaying()){
                    if(!wifiLock.isHeld()) wifiLock.acquire();
                    // A player already at seekPosition starts at once; otherwise it seeks and
                    // stays in BUFFERING until onSeekComplete starts it. After a pause at 42000 ms
                    // the positions match. After a stop, replaying the same track gives a fresh
                    // player at 0 against the stored position, so it seeks first.
                    if(seekPosition == mediaPlayer.getCurrentPosition()){
                        mediaPlayer.start();
                        playbackState = PlaybackStateCompat.STATE_PLAYING;
                    }else{
                        mediaPlayer.seekTo(seekPosition);
                        playbackState = PlaybackStateCompat.STATE_BUFFERING;
                    }
                }
                // Cleared even when the player was missing or already playing, so a later focus
                // change does not start it again.
                resumeOnFocus = false;
            }
        }

        if(callback != null){
            /* Inform the client of what the player is doing now.*/
            if(playbackState == PlaybackStateCompat.STATE_PLAYING){
                // The duration, which MediaPlayer gives in milliseconds, is sent before the state,
                // so listeners have it when playback starts.
                callback.onDurationKnown(mediaPlayer.getDuration());
            }

            callback.onStateChanged(playbackState);
            // Repeated calls leave a single task running, because startProgressTimer cancels the
            // previous one.
            if(playbackState == PlaybackStateCompat.STATE_PLAYING)
                startProgressTimer();
        }
    }


    private static final float VOLUME_DUCK = 0.2f;
    private static final float VOLUME_NORMAL = 1.0f;

    /**
     * Reached after prepareAsync in play while the state is BUFFERING. updatePlayerState starts
     * the track when resumeOnFocus is set and focus is not lost without ducking. Otherwise the
     * prepared player waits for an AUDIOFOCUS_GAIN in onAudioFocusChange.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        updatePlayerState();
    }


    /**
     * Creates the player on first use, with a partial wake lock and this object as listener. Later
     * calls only reset it, so the listeners are registered once and the player is reused across
     * tracks.
     */
    private void preparePlayer(){
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(context.getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.

            // we want the media player to notify us when it's ready preparing,
            // and when it's done playing:
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        }else{
            mediaPlayer.reset();
        }
    }

    /**
     * Gives up only focus that is held, and keeps the state when the system does not grant the
     * abandon request.
     */
    private void abandonAudioFocus() {
        if (audioFocusState == AUDIO_FOCUS_GAINED) {
            int result = audioManager.abandonAudioFocus(this);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
    }

    /**
     * Registers for ACTION_AUDIO_BECOMING_NOISY as exported; the flag stops repeated play calls
     * from registering twice.
     */
    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(
                    noisyReceiver,
                    noisyFilter,
                    Context.RECEIVER_EXPORTED
            );
            receiverRegistered = true;
        }
    }

    /**
     * With clear false, only the Wi-Fi lock is released and the player is kept for a resume or a
     * reset. With clear true, the player is released and dropped, so the next play creates a new
     * one.
     */
    private void releasePlayer(boolean clear) {
        if(clear && mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if(wifiLock.isHeld()){
            wifiLock.release();
        }
    }

    /**
     * Reports at once and then every 500 ms on the Timer's own thread, so onPositionChanged runs
     * off the calling thread. The Timer is created once and kept.
     */
    private void startProgressTimer(){
        if(progressTimer == null){
            progressTimer = new Timer();
        }
        if(progressTask != null){
            progressTask.cancel();
        }

        progressTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if(callback != null){
                        callback.onPositionChanged(getCurrentPosition());
                    }
                } catch (IllegalStateException e) {
                    Logger.warn("progress position unavailable");
                }
            }
        };

        progressTimer.schedule(progressTask, 0, 500);
    }

    /**
     * Cancels only the task; the Timer and its thread stay alive for the next startProgressTimer.
     */
    private void stopProgressTimer(){
        if(progressTask != null){
            progressTask.cancel();
        }
    }

    /**
     * Asks for lasting focus on the music stream. The state changes only if the request is
     * granted; otherwise focus has to arrive later through onAudioFocusChange.
     */
    private void requestAudioFocus(){
        if(audioFocusState != AUDIO_FOCUS_GAINED){
            int result = audioManager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                audioFocusState = AUDIO_FOCUS_GAINED;
            }
        }
    }

    /**
     * The flag is cleared even if unregistering throws, so the next play registers again.
     */
    private void unregisterNoisyReceiver() {
        if(receiverRegistered){
            try {
                context.unregisterReceiver(noisyReceiver);
            }catch (Exception e){
                Logger.warn("unregisterAudioNoisyReceiver error ");
            }
            receiverRegistered = false;
        }

    }

    /**
     * Return the media player's current position, or seekPosition when
     * there is no media player.
     */
    public int getCurrentPosition() {
        // Reading the field once into a local means the null check and the call use the same
        // player while stop may clear the field from another thread.
        MediaPlayer player = mediaPlayer;
        if(player != null)
            return player.getCurrentPosition();
        else
            return seekPosition;
    }

    /**
     * Counts a requested but not yet started playback as playing, for example while a track is
     * still preparing after play.
     */
    public boolean isPlaying(){
        return resumeOnFocus || (mediaPlayer!=null && mediaPlayer.isPlaying());
    }

    /**
     * Only a track in STATE_PLAYING has its position saved, the Wi-Fi lock released and focus
     * abandoned, and the player is kept. The state becomes PAUSED in every case. With
     * resumeOnFocus false, a pause during preparation stops onPrepared from starting the track.
     */
    public void pause(){
        resumeOnFocus = false;
        if(playbackState == PlaybackStateCompat.STATE_PLAYING){
            if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                seekPosition = mediaPlayer.getCurrentPosition();
            }
            releasePlayer(false);
            abandonAudioFocus();
        }
        playbackState = PlaybackStateCompat.STATE_PAUSED;
        stopProgressTimer();
        if(callback != null){
            callback.onStateChanged(playbackState);
        }
        unregisterNoisyReceiver();
    }

    /**
     * Starts or resumes the track in queueItem. A paused player on the same track resumes through
     * updatePlayerState; anything else resets the player and prepares the URI, and onPrepared
     * starts it.
     */
    public void play(MediaSessionCompat.QueueItem queueItem){
        resumeOnFocus = true;
        requestAudioFocus();
        registerNoisyReceiver();

        String mediaId = queueItem.getDescription().getMediaId();
        String mediaUri = queueItem.getDescription().getMediaUri() != null ? queueItem.getDescription().getMediaUri().toString() : null;
        Logger.warn("play mediaId %s current MediaId = %s", mediaId, currentMediaId);
        // Ids above zero are compared by id, others by URI. For example, "17" against "17" is the
        // same track, while tracks with id -2 from MusicUtils are matched by their URI.
        boolean mediaHasChanged = !(CommonUtils.parseInt(mediaId) > 0 ? TextUtils.equals(mediaId, currentMediaId) : TextUtils.equals(mediaUri, currentMediaUri));
        if(mediaHasChanged){
            // A new track starts from 0. The same track keeps seekPosition, so after stop it is
            // prepared and then sought back to where it was.
            seekPosition = 0;
            currentMediaId = mediaId;
            currentMediaUri = mediaUri;
            Logger.warn("playback same music id");
        }

        if (playbackState == PlaybackStateCompat.STATE_PAUSED
                && !mediaHasChanged && mediaPlayer != null) {
            updatePlayerState();
        }else{
            playbackState = PlaybackStateCompat.STATE_STOPPED;

            // Releases only the Wi-Fi lock; preparePlayer then resets the existing player or
            // creates one.
            releasePlayer(false);

            try {
                preparePlayer();
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                if(queueItem.getDescription().getMediaUri() != null){
                    mediaPlayer.setDataSource(queueItem.getDescription().getMediaUri().toString());
                }
                // Starts preparing the player in the background. When the player is
                // prepared it will fire an event to OnPrepared.
                mediaPlayer.prepareAsync();

                // If we are streaming from the internet, we want to hold a Wifi lock, which
                // prevents the Wifi radio from going to sleep while the song is playing.
                wifiLock.acquire();

                if(callback != null){
                    callback.onStateChanged(playbackState);
                }
            } catch (IOException e) {
                // setDataSource failures arrive here and go to the callback while the state stays
                // BUFFERING.
                if(callback != null)
                    callback.onError(e.getMessage());
            }
        }

    }

    /**
     * Without a player, the position is only stored for the next start. For a playing player, the
     * state becomes BUFFERING so that onSeekComplete restarts it. A paused player keeps its state,
     * and onSeekComplete only records the new position.
     */
    public void seekTo(int position) {
        if(mediaPlayer == null){
            seekPosition = position;
        }else{
            if(mediaPlayer.isPlaying()){
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
            }

            mediaPlayer.seekTo(position);
            if(callback != null){
                callback.onStateChanged(playbackState);
            }
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * For the same paused track, the zero makes updatePlayerState find the player away from 0, so
     * it seeks back before starting. For a new track, play resets seekPosition anyway.
     */
    public void playFromStart(MediaSessionCompat.QueueItem queueItem) {
        seekPosition = 0;
        play(queueItem);
    }

    /**
     * Follows the same steps as playFromStart.
     */
    public void replay(MediaSessionCompat.QueueItem queueItem) {
        seekPosition = 0;
        play(queueItem);
    }

    /**
     * The next play of this track starts from the beginning; playbackState is not changed here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        seekPosition = 0;
        if(callback != null){
            callback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(callback != null)
            callback.onError("MediaPlayer error " + what +
                    " (" + extra + ")");
        // Returning true also stops MediaPlayer from calling onCompletion after the error.
        return true; // true indicates we handled the error
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // The position reached becomes the new resume point.
        seekPosition = mp.getCurrentPosition();
        // Only seeks made while playing, or from updatePlayerState's resume, are in BUFFERING, and
        // they finish here by starting the player.
        if(playbackState == PlaybackStateCompat.STATE_BUFFERING){
            mediaPlayer.start();
            playbackState = PlaybackStateCompat.STATE_PLAYING;
            startProgressTimer();
        }
        if(callback != null){
            callback.onStateChanged(playbackState);
        }
    }

    /**
     * The position is read before releasePlayer(true) drops the player, so a later play of the
     * same track seeks back to it. Focus is abandoned without checking whether it was held and is
     * then marked lost.
     */
    public void stop(boolean notifyListeners) {
        playbackState = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && callback != null) {
            callback.onStateChanged(playbackState);
        }
        // Remember the current position
        seekPosition = getCurrentPosition();
        audioManager.abandonAudioFocus(this);
        audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        unregisterNoisyReceiver();
        stopProgressTimer();
        releasePlayer(true);
    }

}
