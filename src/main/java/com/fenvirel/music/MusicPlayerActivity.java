/*
 * Runs the full-screen player. It shows a three-page pager for the track list, a rotating disc and
 * lyrics, plus play, pause, next, previous, cycle-mode, seek bar and share controls, each of which
 * forwards commands to the MusicDataManager singleton. onCreate subscribes a playback listener and
 * a duration listener that keep buttons, progress text, seek bar, disc rotation, lyric and list
 * selection in step, and onDestroy removes both. The activity starts MusicPlayerService unless the
 * manager reports looping, binds to it in onResume and unbinds in onStop, and hands the service's
 * session token to MusicDataManager once connected. View updates from these callbacks are posted
 * through BitmapUtil.runOnWorker.
 */
package com.fenvirel.music;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_NONE;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.music.MusicDataManager.PlayCycleMode;
import com.fenvirel.music.model.MusicColumnMusicsModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.loadingview.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display the playlist and extra playback controls.
 */
public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Copy of the playlist taken in loadPlaybackData; the share button reads the current track
     * from it by currentIndex.
     */
    private List musicList = new ArrayList();
    private LoadingView loadingView;

    private ImageView playButton;

    private ImageView pauseButton;

    private ImageView nextButton;

    private ImageView previousButton;

    private ImageView cycleListButton;

    private ImageView singleCycleButton;

    private ImageView randomButton;

    private ImageView shareButton;
    /**
     * Index and track last reported by MusicDataManager, refreshed in loadPlaybackData and on
     * every metadata change.
     */
    private int currentIndex;
    private MusicColumnMusicsModel currentMusic;

    private TextView durationView;

    private TextView currentTimeView;

    private SeekBar seekBar;
    /**
     * Progress in ms at the last label update during a drag, so the time label changes only once
     * per whole second while dragging.
     */
    private int lastSeekProgressForUserDrag;
    /**
     * Whole second of the last applied tick; updateProgress skips any position that falls in the
     * same second.
     */
    private int lastTickSecond;

    private ViewPager viewPager;

    private MusicPlayerListFragment listFragment;
    private MusicPlayerDiscFragment discFragment;
    private MusicPlayerLyricFragment lyricFragment;

    protected int myLayoutId() {
        return R.layout.l0;
    }

    private PlaybackStateCompat playbackState;

    /**
     * Guards bindService and unbindService so each takes effect only once per binding, which makes
     * the repeated calls from onResume, onStop and onDestroy harmless.
     */
    private boolean isBound;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The session token lets MusicDataManager connect to the service's media session.
            serviceBinder = (MusicPlayerService.LocalBinder) binder;
            MusicDataManager.getInstance().connect(serviceBinder.getSessionToken());
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private MusicPlayerService.LocalBinder serviceBinder;


    private void bindService() {
        if (isBound) {
            return;
        }
        isBound = true;
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, MusicPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.sj);
        // Picking a row selects that index in MusicDataManager and then starts playback.
        listFragment = new MusicPlayerListFragment();
        listFragment.setSelectionListener(new MusicPlayerListFragment.SelectionListener() {

            @Override
            public void onItemSelected(int index) {
                MusicDataManager.getInstance().selectIndex(index);
                playMusic();
            }
        });
        lyricFragment = new MusicPlayerLyricFragment();
        lyricFragment.setListener(new MusicPlayerLyricFragment.LyricSeekListener() {

            @Override
            public void onLyricSeek(long time, String l) {
                // Jumps playback to the tapped lyric line's time and moves the seek bar and label
                // at once, without waiting for the next position event; the long time is converted
                // with CommonUtils.parseIntObjectOr, which defaults to 0.
                seekTo(time);
                updateProgress(CommonUtils.parseIntObjectOr(time, 0));
            }
        });
        discFragment = new MusicPlayerDiscFragment();
        ArrayList fragmentList = new ArrayList();
        // The insertion order fixes the pages: 0 is the list, 1 the disc and 2 the lyric.
        fragmentList.add(listFragment);
        fragmentList.add(discFragment);
        fragmentList.add(lyricFragment);
        PlayerPagerAdapter mAdapter = new PlayerPagerAdapter(fragmentList, getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages all fragments
        // keep their views and the listener calls on them reach created views.
        viewPager.setOffscreenPageLimit(2);
        // Opens on the disc page.
        viewPager.setCurrentItem(1);


        seekBar = (SeekBar) findViewById(R.id.lj);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

                // Progress is in ms because setMax receives the duration in ms. Playback resumes
                // 100 ms after the seek, which pairs with the pause in onStartTrackingTouch.
                seekTo(bar.getProgress());
                seekBar.postDelayed((new Runnable() {
                    @Override
                    public void run() {
                        playMusic();
                    }
                }), 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                pauseMusic();
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags update the label, and only when the whole second changes: moving from
                // 61200 to 61800 gives 61 both times and the label stays, while 62100 gives 62 and
                // updates it.
                if (fromUser) {
                    int currentTimeSecond = progress / 1000;
                    if (currentTimeSecond != lastSeekProgressForUserDrag / 1000) {
                        currentTimeView.setText(CommonUtils.formatDurationShort(currentTimeSecond));
                        lastSeekProgressForUserDrag = progress;
                    }

                }
            }
        });
        currentTimeView = (TextView) findViewById(R.id.cj);
        durationView = (TextView) findViewById(R.id.mj);
        loadingView = (LoadingView) findViewById(R.id.dj);

        playButton = (ImageView) findViewById(R.id.jj);
        playButton.setOnClickListener(this);
        pauseButton = (ImageView) findViewById(R.id.ij);
        pauseButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.hj);
        nextButton.setOnClickListener(this);
        previousButton = (ImageView) findViewById(R.id.kj);
        previousButton.setOnClickListener(this);
        cycleListButton = (ImageView) findViewById(R.id.ej);
        cycleListButton.setOnClickListener(this);
        randomButton = (ImageView) findViewById(R.id.fj);
        randomButton.setOnClickListener(this);

        singleCycleButton = (ImageView) findViewById(R.id.gj);
        singleCycleButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.Bj);
        shareButton.setOnClickListener(this);
    }

    private class PlayerPagerAdapter extends FragmentPagerAdapter {


        /**
         * Fixes the page count at three, whatever the size of the list passed in.
         */
        private final String[] pageTitles = {"list", "disc", "lyric"};

        private ArrayList fragments;

        public PlayerPagerAdapter(ArrayList fs, FragmentManager fm) {
            super(fm);
            fragments = fs;
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Without a list, every page yields null.
            if (fragments == null) return null;
            return (Fragment) fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }

    private void pauseMusic() {
        MusicDataManager.getInstance().pause();
    }

    private void playMusic() {
        MusicDataManager.getInstance().play();
    }

    private void seekTo(long progress) {
        MusicDataManager.getInstance().seekTo(progress);
    }

    private void startService() {
        startService(new Intent(this, MusicPlayerService.class));
    }

    private void stopService() {
        stopService(new Intent(this, MusicPlayerService.class));
    }

    private void playNext() {
        MusicDataManager.getInstance().next();
    }

    private void playPrevious() {
        MusicDataManager.getInstance().previous();
    }

    private void unbindService() {
        if (!isBound) {
            return;
        }
        isBound = false;
        unbindService(serviceConnection);
    }

    private void loadPlaylist(List list, int initialIndex) {
        listFragment.setTracks(list, initialIndex);
    }

    private void switchCycleMode(PlayCycleMode mode) {
        // The mode passed in is the one currently shown. Each case stores the next mode and swaps
        // the visible button, so the modes cycle list → single → random → list. For example,
        // tapping the list-cycle button sets SINGLE, hides that button and shows the single-cycle
        // one.
        switch (mode) {
            case CYCLE_IN_LIST:
                MusicDataManager.getInstance().setCycleMode(PlayCycleMode.SINGLE);
                cycleListButton.setVisibility(View.GONE);
                singleCycleButton.setVisibility(View.VISIBLE);
                break;
            case RANDOM:
                MusicDataManager.getInstance().setCycleMode(PlayCycleMode.CYCLE_IN_LIST);
                randomButton.setVisibility(View.GONE);
                cycleListButton.setVisibility(View.VISIBLE);
                break;
            case SINGLE:
                MusicDataManager.getInstance().setCycleMode(PlayCycleMode.RANDOM);
                singleCycleButton.setVisibility(View.GONE);
                randomButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Duration is in ms: 245000 is shown as 245 s in short form and sets the seek bar max to
     * 245000, while zero or a negative value shows 0 and sets max to 0.
     */
    private void updateDuration(final int duration) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (duration > 0) {
                    durationView.setText(CommonUtils.formatDurationShort(duration / 1000));
                    seekBar.setMax(duration);
                } else {
                    durationView.setText(CommonUtils.formatDurationShort(0));
                    seekBar.setMax(0);
                }
            }
        });

    }

    private MusicDataManager.DurationListener progressListener = new MusicDataManager.DurationListener() {
        @Override
        public void onDurationChanged(long duration) {
            updateDuration((int) duration);
        }
    };

    /**
     * A null state leaves the buttons as they are.
     */
    private void updatePlayButtons(final PlaybackStateCompat playbackState) {
        if (playbackState == null) {
            return;
        }
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                int state = playbackState.getState();

                // Playing shows pause, paused shows play, and none or buffering hides both behind
                // the loading view; any other state, such as stopped, leaves the current
                // visibility.
                switch (state) {
                    case STATE_PLAYING:
                        pauseButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.GONE);
                        break;
                    case STATE_PAUSED:
                        pauseButton.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        break;
                    case STATE_NONE:
                    case STATE_BUFFERING:
                        pauseButton.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Negative positions are ignored, and updates are limited to one per whole second: 12001
     * followed by 12999 applies only the first. Because lastTickSecond starts at 0, positions
     * below 1000 ms are skipped until the second changes.
     */
    private void updateProgress(final int time) {
        if (time >= 0) {
            int currentTimeInSecond = time / 1000;
            if (currentTimeInSecond != lastTickSecond) {
                lastTickSecond = currentTimeInSecond;
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setProgress(time);
                        currentTimeView.setText(CommonUtils.formatDurationShort(time / 1000));
                    }
                });
            }

        }
    }

    private MusicDataManager.PlaybackListener playbackListener = new MusicDataManager.PlaybackListener() {

        @Override
        public void onPositionChanged(long p) {
            updateProgress((int) p);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (state == null) {
                return;
            }
            // Stored so that later reads in this activity see the latest state.
            playbackState = state;
            updatePlayButtons(playbackState);
            // Any state other than playing halts the disc; playing also marks the lyric page as
            // playable.
            if (playbackState.getState() != STATE_PLAYING) {
                discFragment.pauseRotation();
            } else {
                lyricFragment.setPlayable(true);
                discFragment.startRotation();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata != null) {
                // A track change refreshes the index and track, the disc cover and text, the list
                // highlight and the lyric.
                currentIndex = MusicDataManager.getInstance().getCurrentIndex();
                currentMusic = MusicDataManager.getInstance().getCurrentMusic();
                discFragment.setMusic(currentMusic);
                listFragment.selectIndex(MusicDataManager.getInstance().getCurrentIndex());
                lyricFragment.reloadLyric();
                if (currentMusic != null) {
                    Logger.warn("mMusic.getMusicPath() %s mediruri %s", currentMusic.getMusicPath(), metadata.getDescription().getMediaUri());
                }
            }
        }
    };

    /**
     * Copies index, playlist, state and current track from MusicDataManager; the list is cleared
     * first so repeated calls do not duplicate entries.
     */
    protected void loadPlaybackData() {
        currentIndex = MusicDataManager.getInstance().getCurrentIndex();
        musicList.clear();
        musicList.addAll(MusicDataManager.getInstance().getPlaylist());
        playbackState = MusicDataManager.getInstance().getPlaybackState();
        currentMusic = MusicDataManager.getInstance().getCurrentMusic();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each cycle button passes the mode it represents, and switchCycleMode then advances it.
        if (id == R.id.jj) {
            playMusic();
        } else if (id == R.id.hj) {
            playNext();
        } else if (id == R.id.kj) {
            playPrevious();
        } else if (id == R.id.ij) {
            pauseMusic();
        } else if (id == R.id.ej) {
            switchCycleMode(PlayCycleMode.CYCLE_IN_LIST);
        } else if (id == R.id.gj) {
            switchCycleMode(PlayCycleMode.SINGLE);
        } else if (id == R.id.fj) {
            switchCycleMode(PlayCycleMode.RANDOM);
        } else if (id == R.id.Bj) {
            // Sharing goes ahead only when checkLoggedIn(true) returns true; the track at
            // currentIndex in the copied list is converted with MusicUtils.toMusicModel before it
            // is handed to the publish screen.
            if (SessionManager.getInstance().checkLoggedIn(true)) {
                ActivityNavigator.openSocialPublish(this, 6, MusicUtils.toMusicModel((MusicColumnMusicsModel) musicList.get(currentIndex)));
            }
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dismissTitle();
        // These listeners stay registered until onDestroy, across stops and restarts.
        MusicDataManager.getInstance().addPlaybackListener(playbackListener);
        MusicDataManager.getInstance().addDurationListener(progressListener);
        // The service is started only when MusicDataManager does not report looping.
        if (!MusicDataManager.getInstance().isLooping()) {
            startService();
        }
        // Must come before loadPlaylist and updatePlayButtons, which use the fragment and views
        // created here.
        initViews();
        loadPlaybackData();
        loadPlaylist(musicList, currentIndex);
        updatePlayButtons(playbackState);
    }

    protected void onDestroy() {
        super.onDestroy();

        // isBound turns this into a no-op if onStop has already unbound.
        unbindService();
        MusicDataManager.getInstance().removePlaybackListener(playbackListener);
        MusicDataManager.getInstance().removeDurationListener(progressListener);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Binds on every resume and releases in onStop, so the activity is bound only while it is
        // in the foreground.
        bindService();
        MusicDataManager.getInstance().hide();
        // Sets the duration label and seek bar max from the current duration without waiting for a
        // duration event.
        updateDuration((int) MusicDataManager.getInstance().getDuration());
    }

    protected void onStop() {
        super.onStop();

        unbindService();
    }

}
