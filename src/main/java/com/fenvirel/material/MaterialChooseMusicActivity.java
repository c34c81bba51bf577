/*
 * Screen for picking background music, with a network page and a local page in a ViewPager. One
 * MediaPlayer serves both pages. netPlayingIndex and localPlayingIndex record which row shows as
 * playing, -1 meaning none, and startPlayback leaves at most one of them set. Each page's listener
 * turns row taps into playback, downloads into MUSIC_DIR, or a choice returned as an activity
 * result. The player is created in onCreate, stopped in onPause and released in onDestroy.
 */
package com.fenvirel.material;

import app.callback.DownloadCallback;

import app.crypto.VideoHomePaths;

import music.VideoPtpManager;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ViewPagerTab;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.ToastUtils;

public class MaterialChooseMusicActivity extends BaseActivity {
    private ViewPagerTab tabs;
    private ViewPager viewPager;
    private BaseFragmentPagerAdapter pagerAdapter;
    private NetMusicFragment netMusicFragment;
    private LocalMusicFragment localMusicFragment;
    private MediaPlayer player;
    /**
     * Row index in the local page's adapter that is shown as playing, or -1.
     */
    private int localPlayingIndex;
    private int netPlayingIndex;

    /**
     * Ends with a separator so file names can be appended directly.
     */
    public static final String MUSIC_DIR = VideoHomePaths.materialDir() + File.separator;

    /**
     * Pauses rather than resets the player, then returns whichever row was shown as playing to
     * state 3 and clears its index.
     */
    public void stopPlayback() {
        if (player.isPlaying()) {
            player.pause();
        }
        if (netPlayingIndex != -1) {
            netMusicFragment.getAdapter().stopPlaying(netPlayingIndex);
            netPlayingIndex = -1;
        }
        if (localPlayingIndex != -1) {
            localMusicFragment.getAdapter().stopPlaying(localPlayingIndex);
            localPlayingIndex = -1;
        }
    }

    public void startPlayback(String url, int type, int index) {
        // R.string.zp is the url LocalMusicFragment stores for rows without a file path; such rows
        // only show a toast.
        if (url.equals(getString(R.string.zp))) {
            ToastUtils.show(R.string.q0);
            return;
        }
        // Reset returns the player to idle, which setDataSource needs; prepare runs synchronously
        // on this thread.
        player.reset();
        try {
            player.setDataSource(url);
            player.prepare();
            player.start();
            // Type 1 marks a network row and type 2 a local row. Any other type plays without
            // changing a row.
            if (type == 1) {
                netPlayingIndex = index;
                netMusicFragment.getAdapter().startPlaying(netPlayingIndex);
                localPlayingIndex = -1;
            } else if (type == 2) {
                netPlayingIndex = -1;
                localPlayingIndex = index;
                localMusicFragment.getAdapter().startPlaying(localPlayingIndex);
            }
        } catch (IOException e) {
            e.printStackTrace();
            netPlayingIndex = -1;
            localPlayingIndex = -1;
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            netPlayingIndex = -1;
            localPlayingIndex = -1;
        }
    }

    @Override
    protected void doSearch(int type, String key) {
        switch (viewPager.getCurrentItem()) {
            case 0:
                netMusicFragment.searchMusic(key);
                break;
            case 1:
                localMusicFragment.filterMusic(key);
                break;
            default:
        }
    }

    @Override
    protected boolean isSearchType() {
        return true;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.p;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideEditCursor();
        // Both indices start at -1 before any listener can fire.
        localPlayingIndex = -1;
        netPlayingIndex = -1;
        netMusicFragment = new NetMusicFragment();
        netMusicFragment.setListener(new VideoPtpManager() {
            @Override
            public void onPlay(int index, String url) {
                if (player.isPlaying()) {
                    stopPlayback();
                }
                // The url here is the row's local path, which ChooseAdapter passes for items in
                // state 3.
                startPlayback(url, 1, index);
            }

            @Override
            public void onDownload(int index, int id, String url) {
                // Example: id 42 downloads to MUSIC_DIR + "m_42.mp3".
                String localUrl = MUSIC_DIR + "m_" + id + ".mp3";

                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showText(getResources().getString(R.string.ob));
                    }
                });

                NetWorkManager.getManager().downloadFile(localUrl, url, new DownloadCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // Puts the row back to state 1 so it can be tapped again; this does
                        // nothing unless the row is in state 2.
                        netMusicFragment.getAdapter().cancelDownload(index);

                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(getResources().getString(R.string.s6));
                            }
                        });
                    }

                    @Override
                    public void onLoading(long writeSize, long totalSize) {
                        // Calls on every progress report are harmless because each adapter
                        // transition acts only from its expected state.
                        if (totalSize >= writeSize) {
                            netMusicFragment.getAdapter().onDownloadFinished(index, localUrl);
                        } else {
                            netMusicFragment.getAdapter().startDownload(index);
                        }
                    }
                });
            }

            @Override
            public void onChoose(MusicModel result) {
                Intent intent = new Intent();
                // The chosen item goes back under the key "music" with RESULT_OK, and the screen
                // closes.
                intent.putExtra("music", result);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onPause() {
                stopPlayback();
            }
        });
        localMusicFragment = new LocalMusicFragment();
        localMusicFragment.setListener(new VideoPtpManager() {
            @Override
            public void onPlay(int index, String url) {
                if (player.isPlaying()) {
                    stopPlayback();
                }
                startPlayback(url, 2, index);
            }

            @Override
            public void onDownload(int index, int id, String url) {
            }

            @Override
            public void onChoose(MusicModel result) {
                Intent intent = new Intent();
                intent.putExtra("music", result);
                setResult(RESULT_OK, intent);
                Logger.warn("intent %s", intent);
                finish();
            }

            @Override
            public void onPause() {
                // Unlike the network page, this pause stops playback only when something is
                // playing.
                if (player.isPlaying()) {
                    stopPlayback();
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.x3);
        tabs = (ViewPagerTab) findViewById(R.id.y3);

        List fragmentList = new ArrayList();
        fragmentList.add(netMusicFragment);
        fragmentList.add(localMusicFragment);
        // The page titles come from R.array.a, in the same order as fragmentList.
        pagerAdapter = new BaseFragmentPagerAdapter(fragmentList, getSupportFragmentManager(), getResources().getStringArray(R.array.a));
        viewPager.setAdapter(pagerAdapter);
        tabs.setViewPager(viewPager);

        // The listeners above use player only on user taps, which come after this line has run.
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Natural end of a track sends the playing row back to state 3.
                stopPlayback();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Resets to idle; returning false makes MediaPlayer then call the completion
                // listener, which runs stopPlayback.
                mp.reset();
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player cannot be used again; only the indices are cleared.
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops audio and row state whenever the screen leaves the foreground.
        stopPlayback();
    }
}
