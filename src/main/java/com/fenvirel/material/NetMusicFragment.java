/*
 * Builds a plain ListView whose ChooseAdapter shows the server's music list, fetched once when the
 * view is created and again on each search. Each reply becomes a fresh list in which every track
 * is checked against the local music folder before the adapter's items are replaced. The listener
 * reaches the adapter only in onCreateView, so setListener has to be called before the view is
 * created; later calls change the field but not the adapter.
 */
package com.fenvirel.material;

import music.VideoPtpManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.web.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;

/**
 * Online tab of the music picker: the server's music list (searchable by name). A row whose file
 * is already in MaterialChooseMusicActivity.MUSIC_DIR (m_<id>.mp3) can be played and chosen at
 * once (state 3); the others are first downloaded (state 1).
 */
public class NetMusicFragment extends Fragment {
    private ChooseAdapter adapter;
    private ListView listView;
    private VideoPtpManager listener;

    /**
     * With a null or empty key no "key" param is added, so the request asks for the list without a
     * filter.
     */
    private void loadNetMusic(String key) {
        ApiRequest request = new ApiRequest("api/material/get_music_list");
        if (CommonUtils.isNotEmptyText(key)) {
            request.addParam("key", key);
        }
        request.setCallback(new ApiRequest.RequestCallback2() {
            // A failure is ignored and the adapter keeps whatever it showed before.
            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // the reply is a page: the pieces under "list"
                JSONObject page = request.getDataObject();
                // A reply with no page object, or one without "list", leaves list null; items then
                // stays empty and the adapter is cleared.
                List<MusicModel> list = page != null && page.containsKey("list")
                        ? JSON.parseArray(page.getString("list"), MusicModel.class) : null;
                List<MusicModel> items = new ArrayList<>();
                if (list != null) {
                    for (MusicModel music : list) {
                        File local = new File(MaterialChooseMusicActivity.MUSIC_DIR + "m_" + music.getId() + ".mp3");
                        // A zero-byte file counts as not downloaded; for id 42 the check looks for
                        // MUSIC_DIR + "m_42.mp3".
                        if (local.exists() && local.length() > 0) {
                            music.setState(3);
                            music.setLocalPath(local.getPath());
                        } else {
                            music.setState(1);
                        }
                        items.add(music);
                    }
                }
                // adapter is still null when searchMusic runs before onCreateView, and the reply
                // is then dropped.
                if (adapter != null) {
                    adapter.setItems(items);
                }
            }
        }).sendRequest(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        adapter = new ChooseAdapter(getContext());
        adapter.setListener(listener);
        listView.setAdapter(adapter);
        loadNetMusic(null);
        return listView;
    }

    /**
     * Each call sends a new request and replies are not matched to keys, so with overlapping
     * searches the last reply to arrive wins.
     */
    public void searchMusic(String key) {
        loadNetMusic(key);
    }

    /**
     * Null until onCreateView has run.
     */
    public ChooseAdapter getAdapter() {
        return adapter;
    }

    public void setListener(VideoPtpManager listener) {
        this.listener = listener;
    }
}
