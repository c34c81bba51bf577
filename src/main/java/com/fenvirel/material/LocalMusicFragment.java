/*
 * Fragment that shows the device's audio files in a ListView backed by ChooseAdapter. onCreateView
 * builds the list, passes on the listener set earlier and starts loadLocalMusic. That method scans
 * MediaStore on a new thread and keeps files outside /system/media/ and outside the material
 * folder pattern, as state-3 items with their path as local path. The scan result is stored in
 * allMusic; filterMusic narrows it by a substring of the name and shows the result through the
 * adapter.
 */
package com.fenvirel.material;

import music.VideoPtpManager;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenvirel.social.model.MusicModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;

public class LocalMusicFragment extends Fragment {
    private ChooseAdapter adapter;
    private ListView listView;
    /**
     * Volatile because the loader thread replaces it while filterMusic reads it on the caller's
     * thread.
     */
    private volatile List allMusic = new ArrayList();
    private VideoPtpManager listener;

    private void loadLocalMusic() {
        // Empties the old list right away; the thread later swaps in a new list rather than
        // filling this one.
        allMusic.clear();

        // search and load local music
        new Thread(new Runnable() {
            @Override
            public void run() {
                List found = new ArrayList();
                // Column order here fixes the cursor indices used below: 0 name, 1 duration, 2
                // artist, 3 file path.
                Cursor mCursor = getContext().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.DATA
                        }, null, null, null);
                try {
                if (mCursor.moveToFirst()) {
                    // Stops the scan once the fragment has no context, which the getString
                    // fallbacks below need.
                    while (getContext() != null) {
                        // 1. Preset music name.
                        MusicModel music = new MusicModel();
                        String title = mCursor.getString(0);
                        if (title != null) {
                            music.setName(title);
                        } else {
                            music.setName(getString(R.string.Bp));
                        }

                        // 2. Preset music duration.
                        int duration = mCursor.getInt(1);
                        music.setDuration(duration, true);

                        // 3. Preset singer name.
                        String singer = mCursor.getString(2);
                        if (singer != null) {
                            music.setSingerName(singer);
                        } else {
                            music.setSingerName(getString(R.string.Ap));
                        }

                        // 4. store music url.
                        String url = mCursor.getString(3);
                        if (url != null) {
                            music.setUrl(mCursor.getString(3));
                            // Files outside /system/media/ are marked ready to play with their
                            // path as local path. Those whose path contains the material folder
                            // pattern are left out of the list.
                            if (!url.startsWith("/system/media/")) {
                                music.setState(3);
                                music.setLocalPath(url);
                                if (!url.contains("video_home/files/material/m"))
                                    found.add(music);
                            }
                        } else {
                            music.setUrl(getString(R.string.zp));
                        }
                        // Advances the cursor; the loop ends after the last row.
                        if (!mCursor.moveToNext()) {
                            break;
                        }
                    }
                }
                } finally {
                    mCursor.close();
                }
                // The adapter is updated only when something was found, so an empty scan leaves
                // the rows it already shows.
                allMusic = found;
                if (found.size() > 0) {
                    adapter.setItems(found);
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        adapter = new ChooseAdapter(getContext());
        // The listener is read here, so setListener must be called before the view is created to
        // reach the adapter.
        adapter.setListener(listener);
        listView.setAdapter(adapter);
        loadLocalMusic();
        return listView;
    }

    public void filterMusic(String key) {
        // An empty key restores the full scan result.
        if (CommonUtils.isEmptyText(key)) {
            adapter.setItems(allMusic);
            return;
        }

        List result = new ArrayList();
        for (MusicModel m : (List<MusicModel>) allMusic) {
            // Case-sensitive substring match on the display name.
            if (m.getName().contains(key)) {
                result.add(m);
            }
        }
        adapter.setItems(result);
        result.clear();
    }

    public ChooseAdapter getAdapter() {
        return adapter;
    }

    public void setListener(VideoPtpManager listener) {
        this.listener = listener;
    }
}
