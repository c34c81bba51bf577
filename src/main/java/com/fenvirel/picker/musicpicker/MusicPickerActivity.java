/*
 * Lists the device's audio files so the user can preview one and pick it. onCreate wires the
 * adapter and a single MediaPlayer. It then has loadMusic query the media store on a new thread
 * and, if any tracks were found, hands them to the adapter; otherwise it shows a toast. The
 * adapter calls playMusic and stopPlayback for previews and returnSelectedMusic for the final
 * choice, which ends the activity with the track as its result. Playback stops on pause and on
 * completion, and it is also stopped in onDestroy before the player is released.
 */
package com.fenvirel.picker.musicpicker;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.synchfun.R;

import java.io.IOException;
import java.util.ArrayList;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.ToastUtils;

public class MusicPickerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private ListView listView;
    private ArrayList musicList = null;
    private MusicChooseAdapter adapter;
    private MediaPlayer mediaPlayer;
    /**
     * Last non-negative index passed to playMusic, which stopPlayback hands to any StopCallback.
     */
    private int selectedIndex;

    @Override
    protected int myLayoutId() {
        return R.layout.h0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.Ti));
        listView = findViewById(R.id.Li);
        adapter = new MusicChooseAdapter(this);
        listView.setAdapter(adapter);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // The callback runs on the loader thread once musicList holds the finished list.
        loadMusic(new LoadCallback() {
            @Override
            public void onLoadFinished(boolean success) {
                if (success) {
                    for (int i = 0; i < musicList.size(); i++) {
                        Logger.debug("!!!!!!找到了！！！！歌名：" + ((MusicModel) musicList.get(i)).getName() +
                                ",歌手名" + ((MusicModel) musicList.get(i)).getSingerName() +
                                ",歌曲路径" + ((MusicModel)musicList.get(i)).getUrl() +
                                ",歌曲时长" + ((MusicModel)musicList.get(i)).getTime());
                    }
                    adapter.updateMusicList(musicList);
                } else {
                    // Reached when no track was added, including when every row was a system
                    // sound.
                    BitmapUtil.showToastResIdWithDuration(R.string.p0, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping has to come before release, because the player can't be used once it is
        // released.
        stopPlayback(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion, which then runs stopPlayback.
        mp.reset();
        return false;
    }

    @Override
    protected void onPause() {
        stopPlayback(null);
        super.onPause();
    }


    private void loadMusic(LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The projection order fixes the indices read below: 0 name, 1 duration, 2 artist,
                // 3 file path and 4 album, which is never read.
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM},
                        null, null, null);
                musicList = new ArrayList();
                if (cursor.moveToFirst()) {
                    do {
                        MusicModel m = new MusicModel();
                        String title = cursor.getString(0);
                        if(title != null){
                            m.setName(title);
                        } else {
                            // Null name and artist columns get display text from string resources
                            // instead of null.
                            m.setName(getString(R.string.Bp));
                        }
                        int duration = cursor.getInt(1);
                        m.setDuration(duration, true);
                        String singer = cursor.getString(2);
                        if (singer != null) {
                            m.setSingerName(singer);
                        } else {
                            m.setSingerName(getString(R.string.Ap));
                        }
                        String url = cursor.getString(3);
                        if(url != null) {
                            m.setUrl(cursor.getString(3));
                            // system sounds are not offered
                            if (url.startsWith("/system/media/")) {
                                // continue in a do-while jumps to the moveToNext condition, so the
                                // track is skipped without being added and the loop still
                                // advances.
                                continue;
                            }
                        } else {
                            // This placeholder text is what playMusic compares against to refuse
                            // playback with a toast.
                            m.setUrl(getString(R.string.zp));
                        }
                        musicList.add(m);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Success requires at least one added track. For example, a store holding only
                // /system/media/ files reports false.
                if (musicList != null && musicList.size() > 0) {
                    callback.onLoadFinished(true);
                } else {
                    callback.onLoadFinished(false);
                }
            }
        }).start();
    }

    public void returnSelectedMusic(MusicModel musicModel) {
        Intent intent = new Intent();
        intent.putExtra("music", musicModel);
        // Returns result code 16 with the track under the "music" extra. putExtra only accepts
        // MusicModel here because it is Parcelable or Serializable.
        setResult(16, intent);
        finish();
    }

    public void playMusic(int selectedIndex, String url, PlayCallback callback) {
        // A negative index leaves the previous selectedIndex in place.
        if (selectedIndex >= 0) {
            this.selectedIndex = selectedIndex;
        }
        if (url.equals(getString(R.string.zp))) {
            ToastUtils.showToastResId(R.string.q0);
            return;
        }
        // reset stops any earlier track and puts the player back in the idle state that
        // setDataSource requires.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(url);
            // prepare blocks until the file is ready, so the callback below runs synchronously on
            // the calling thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
            callback.onPlayResult(true);
        } catch (IOException e) {
            callback.onPlayResult(false);
            e.printStackTrace();
        }
    }

    public void stopPlayback(StopCallback callback) {
        // Running stop and then reset leaves the player idle, ready for the next playMusic.
        mediaPlayer.stop();
        mediaPlayer.reset();
        // A supplied callback learns the last index that playMusic recorded.
        if (callback != null) {
            callback.onStopped(selectedIndex);
        }
    }

    private interface LoadCallback {
        void onLoadFinished(boolean success);
    }

    public interface PlayCallback {
        void onPlayResult(boolean success);
    }

    public interface StopCallback {
        void onStopped(int selectedIndex);
    }

}
