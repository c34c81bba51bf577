/*
 * Process-wide singleton that keeps the current playlist, selected index, source tag and cycle
 * mode, and relays playback between the app and a media session. After connect(token) builds a
 * MediaControllerCompat, the transport methods (play, pause, next, previous, seekTo) forward to it
 * and the registered callback feeds state, metadata and duration back in. Each callback refreshes
 * a floating control bar, which show and hide add to or remove from the WindowManager. It then
 * fans the change out to the three listener lists. Transport calls made before connect succeeds
 * are dropped, except play, which keeps retrying until a controller exists.
 */
package com.fenvirel.music;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.music.model.MusicColumnMusicsModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.loadingview.LoadingView;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;

public class MusicDataManager {

    /**
     * Created lazily by getInstance; its constructor inflates the floating bar, so the first
     * getInstance call also builds the views.
     */
    private static MusicDataManager instance;
    private boolean looping = false;
    /**
     * Last state delivered by the session callback; null until the first onPlaybackStateChanged
     * arrives.
     */
    private PlaybackStateCompat playbackState;

    /**
     * The application instance rather than an activity, so the controller and the window view
     * outlive any single screen.
     */
    private Context context;
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ProgressBar progressBar;
    /**
     * Plain lists with no duplicate check: a listener added twice is notified twice, and each
     * remove call takes out only the first matching entry.
     */
    private List<DurationListener> durationListeners = new ArrayList<>();
    private List<PlaylistListener> playlistListeners = new ArrayList<>();
    private List<PlaybackListener> playbackListeners = new ArrayList<>();
    /**
     * Set on the first connect call and never cleared, so only the first token is ever used.
     */
    private MediaSessionCompat.Token sessionToken = null;
    /**
     * Filled from the "audio_duration" session event and reset to 0 on skip states; it is used as
     * the progress bar maximum.
     */
    private long duration = 0;
    private PlayCycleMode cycleMode = PlayCycleMode.CYCLE_IN_LIST;
    private MediaMetadataCompat metadata;

    private RelativeLayout floatingView;
    /**
     * Chosen from the playlist by setPlaylist or selectIndex; the floating bar shows this model,
     * not the session metadata.
     */
    private MusicColumnMusicsModel currentMusic;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private LoadingView loadingView;

    private int selectedId = 123456;

    private boolean loading;
    /**
     * True while floatingView is added to the WindowManager; show and hide check it so each acts
     * only once per transition.
     */
    private boolean attached;

    private AppCompatActivity activity;
    /**
     * -1 means nothing is selected yet; setPlaylist keeps the existing value when passed -1, so an
     * index must have been chosen before that call.
     */
    private int currentIndex = -1;
    private MusicSource source = MusicSource.NONE;
    private List<MusicColumnMusicsModel> playlist = new ArrayList<>();

    /**
     * Shared by the bar and its buttons; each id maps to one transport call on the singleton, and
     * the open-player case acts only when a current song exists.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.hi) {
                MusicDataManager.getInstance().previous();
            } else if (id == R.id.ii) {
                MusicDataManager.getInstance().pause();
            } else if (id == R.id.ji) {
                MusicDataManager.getInstance().play();
            } else if (id == R.id.ki) {
                MusicDataManager.getInstance().next();
            } else if (id == R.id.li) {
                // 跳转到播放页面
                if (currentMusic != null) {
                    ActivityNavigator.openMusicPlayer(activity);
                }
            }
        }
    };

    private MusicDataManager() {
        setupViews();
    }

    /**
     * The bar is inflated without a parent because its size and position come from layoutParams
     * when show adds it to the window.
     */
    private void setupViews() {
        context = VideoHomeApplication.getInstance();
        windowManager = (WindowManager) VideoHomeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        floatingView = (RelativeLayout) LayoutInflater.from(VideoHomeApplication.getInstance()).inflate(R.layout.V2, null, false);
        progressBar = (ProgressBar) floatingView.findViewById(R.id.pi);
        playButton = floatingView.findViewById(R.id.ji);
        pauseButton = floatingView.findViewById(R.id.ii);
        loadingView = floatingView.findViewById(R.id.ni);
        floatingView.setOnClickListener(clickListener);
        pauseButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        floatingView.findViewById(R.id.ki).setOnClickListener(clickListener);
        floatingView.findViewById(R.id.hi).setOnClickListener(clickListener);
        layoutParams = new WindowManager.LayoutParams();
        // Picks the window type from the platform level: sdkInt 20 or higher gives TYPE_TOAST, 19
        // or lower gives TYPE_PHONE.
        if (ScreenInfo.sdkInt > 19) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 设置图片格式
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // WindowManager.LayoutParams heights are raw pixels, so the bar is 150 px tall regardless
        // of screen density.
        layoutParams.height = 150;
    }

    /**
     * The long position is narrowed to int for the ProgressBar, so values beyond Integer.MAX_VALUE
     * wrap.
     */
    private void updateProgress(long progress) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) progress);
            }
        });
    }

    /**
     * Maps the session state onto three looks: spinner only, pause button only, or play button
     * only.
     */
    private void updatePlaybackControls(PlaybackStateCompat state) {

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                int playState = state.getState();

                switch (playState) {
                    case PlaybackStateCompat.STATE_PLAYING:
                        // The bar maximum is reapplied on each playing state because the duration
                        // event can arrive after updateFloatingInfo has already set a stale
                        // maximum.
                        progressBar.setMax((int) duration);
                        loadingView.setVisibility(View.GONE);
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                        break;
                    // STATE_NONE is treated like buffering, so before the first real state the bar
                    // shows the loading spinner.
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_BUFFERING:
                        loadingView.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_STOPPED:
                    // Any other state, including error and the skip states, falls through to the
                    // paused look with the play button visible.
                    default:
                        loadingView.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Expects a non-null model; it resets progress to 0 and takes the maximum from whatever
     * duration is stored at that moment.
     */
    private void updateFloatingInfo(MusicColumnMusicsModel model) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                ((WebImageView) floatingView.findViewById(R.id.mi)).setImageUrl(model.getImage());

                progressBar.setMax((int) duration);
                progressBar.setProgress(0);
                ((TextView) floatingView.findViewById(R.id.oi)).setText(model.getMusicName());
                ((TextView) floatingView.findViewById(R.id.qi)).setText(model.getSinger());
            }
        });
    }

    private MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            // Stored before anything else so listeners that call getPlaybackState during
            // notification see the new state.
            playbackState = state;
            Logger.debug("MMM onPlaybackStateChanged  state  %s", state);
            int playState = state.getState();
            // Both skip states clear duration so the next track does not inherit the previous
            // track's length until its own duration event arrives.
            switch(playState){
                case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                    // 重置duration
                    duration = 0;
                    break;
                case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                    // 重置duration
                    duration = 0;
                    break;
            }
            
            updatePlaybackControls(state);
            notifyPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // A null update is logged and ignored, leaving the previously stored metadata in
            // place.
            if (metadata == null) {
                Logger.error("MusicDataManager onMetadataChanged:  metadata == null");
                return;
            }
            notifyMetadataChanged(metadata);
            // The bar text comes from currentMusic, not from the metadata argument, so it reflects
            // the last setPlaylist or selectIndex.
            updateFloatingInfo(currentMusic);
            // Saved only after listeners are notified, so getMetadata called inside a listener
            // still returns the previous value.
            MusicDataManager.this.metadata = metadata;
        }

        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            // The event name carries the value after the 14-character prefix: "audio_duration215"
            // yields "215", which is stored as 215. Text that does not parse falls back to 0, and
            // other events are ignored.
            if (event.startsWith("audio_duration")) {
                String secs = event.substring(14);
                duration = CommonUtils.parseIntOr(secs, 0);
                notifyDurationChanged(duration);
            }
        }
    };

    /**
     * Synchronized so concurrent first calls cannot build two instances, each with its own
     * floating view.
     */
    public static synchronized MusicDataManager getInstance() {
        if (instance == null) {
            instance = new MusicDataManager();
        }
        return instance;
    }

    public PlaybackStateCompat getPlaybackState() {
        return playbackState;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Checks view visibility, not the attached flag, so it can report true while the bar is not in
     * the window.
     */
    public boolean isFloatingViewShown() {
        return floatingView.getVisibility() == View.VISIBLE && floatingView.findViewById(R.id.mi).getVisibility() == View.VISIBLE;
    }


    public boolean isLooping() {
        return looping;
    }

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
        if (transportControls != null) {
            transportControls.pause();
        }
    }

    /**
     * Without a controller it reposts itself every 500 ms with no limit, so a play requested
     * before connect runs once the session connects.
     */
    public void play() {
        if (transportControls != null) {
            transportControls.play();
        } else {
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 500);
        }
    }


    public void addDurationListener(DurationListener listener) {
        durationListeners.add(listener);
    }

    public void addPlaybackListener(PlaybackListener listener) {
        playbackListeners.add(listener);
    }

    public void addPlaylistListener(PlaylistListener listener) {
        playlistListeners.add(listener);
    }

    /**
     * The guard matters because WindowManager.removeView throws IllegalArgumentException for a
     * view that is not attached.
     */
    public void hide() {
        if (!attached) {
            return;
        }
        windowManager.removeView(floatingView);
        attached = false;
    }

    /**
     * Ignored before connect; negative positions are dropped rather than clamped to 0.
     */
    public void seekTo(long position) {
        if (transportControls == null) return;
        if (position >= 0) {
            transportControls.seekTo(position);
        }
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The entries are copied into the manager's own list, so later changes to the caller's list do
     * not affect it. Listeners are notified before currentMusic changes; for example, with
     * selectedIndex 2 they see the new list first, and then currentMusic becomes the third entry.
     */
    public void setPlaylist(MusicSource source, List<MusicColumnMusicsModel> playlist, int selectedIndex) {
        this.source = source;
        this.playlist.clear();
        this.playlist.addAll(playlist);
        if (selectedIndex != -1) {
            this.currentIndex = selectedIndex;
        }
        notifyPlaylistChanged(false);
        currentMusic = playlist.get(this.currentIndex);
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    public void setLoading(boolean value) {
        loading = value;
    }

    public void setCycleMode(PlayCycleMode mode) {
        cycleMode = mode;
    }

    /**
     * There is no bounds check, so index must fall inside the current playlist; listeners get a
     * null list, which means only the index moved.
     */
    public void selectIndex(int index) {
        this.currentIndex = index;
        currentMusic = playlist.get(index);
        notifyPlaylistChanged(true);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * sessionToken is recorded before the try block, so if building the controller throws, the
     * error is only printed and every later connect call is skipped.
     */
    public void connect(MediaSessionCompat.Token token) {
        if (sessionToken == null) {
            sessionToken = token;
            try {
                mediaController = new MediaControllerCompat(context, token);
                transportControls = mediaController.getTransportControls();
                mediaController.registerCallback(callback);
                // 有播放列表就继续播放，没有就不播放
                if (CommonUtils.isNotEmptyCollection(getPlaylist())) {
                    play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void next() {
        if (transportControls != null) {
            transportControls.skipToNext();
        }
    }

    public void previous() {
        if (transportControls != null) {
            transportControls.skipToPrevious();
        }
    }

    public void removeDurationListener(DurationListener listener) {
        durationListeners.remove(listener);
    }

    public void removePlaybackListener(PlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    public void removePlaylistListener(PlaylistListener listener) {
        playlistListeners.remove(listener);
    }

    /**
     * The guard matters because WindowManager.addView throws if the same view is added while
     * already attached.
     */
    public void show() {
        if (attached) {
            return;
        }
        windowManager.addView(floatingView, layoutParams);
        attached = true;
    }

    /**
     * The notify methods iterate the lists directly, so a listener must not add or remove
     * listeners from inside its callback, or ArrayList iteration fails with
     * ConcurrentModificationException.
     */
    public void notifyDurationChanged(long duration) {
        for (DurationListener listener : durationListeners) {
            listener.onDurationChanged(duration);
        }
    }

    public void notifyMetadataChanged(MediaMetadataCompat metadata) {
        for (PlaybackListener listener : playbackListeners) {
            listener.onMetadataChanged(metadata);
        }
    }

    /**
     * Called from outside the session callback; it moves the bar's progress first and then informs
     * the playback listeners.
     */
    public void notifyPositionChanged(long position) {
        updateProgress(position);
        for (PlaybackListener listener : playbackListeners) {
            listener.onPositionChanged(position);
        }
    }

    public void notifyPlaybackStateChanged(PlaybackStateCompat state) {
        for (PlaybackListener listener : playbackListeners) {
            listener.onPlaybackStateChanged(state);
        }
    }

    /**
     * true sends a null list to signal that only currentIndex changed; false sends the live
     * internal list itself, not a copy.
     */
    public void notifyPlaylistChanged(boolean indexChanged) {
        for (PlaylistListener listener : playlistListeners) {
            if (indexChanged) {
                listener.onPlaylistChanged(null, currentIndex);
            } else {
                listener.onPlaylistChanged(playlist, currentIndex);
            }
        }
    }

    public long getDuration() {
        return this.duration;
    }

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    public MusicColumnMusicsModel getCurrentMusic() {
        return currentMusic;
    }

    public MusicSource getSource() {
        return source;
    }

    public List<MusicColumnMusicsModel> getPlaylist() {
        return playlist;
    }

    public PlayCycleMode getCycleMode() {
        return cycleMode;
    }

    /**
     * Stored and returned through setCycleMode and getCycleMode; this class does not act on the
     * mode itself.
     */
    public enum PlayCycleMode {
        SINGLE,
        CYCLE_IN_LIST,
        RANDOM
    }

    /**
     * Records where the current playlist came from; NONE until setPlaylist supplies another value.
     */
    public enum MusicSource {
        MCPF,
        MDHF,
        MMCF,
        MFF,
        SOCIAL,
        GROUP,
        UPLOAD,
        NONE
    }

    public interface DurationListener {
        void onDurationChanged(long duration);
    }

    /**
     * playlist is null when only the selection moved and the full list otherwise, as decided by
     * notifyPlaylistChanged.
     */
    public interface PlaylistListener {
        void onPlaylistChanged(List<MusicColumnMusicsModel> playlist, int selectedIndex);
    }

    public interface PlaybackListener {
        void onPositionChanged(long position);

        void onPlaybackStateChanged(PlaybackStateCompat state);

        void onMetadataChanged(MediaMetadataCompat metadata);
    }
}
