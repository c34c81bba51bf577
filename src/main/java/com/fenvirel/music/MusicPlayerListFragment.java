/*
 * Shows a playlist in a ListView and keeps exactly one row highlighted as the selected track, with
 * selectedIndex holding that row or -1 for none. A tap moves the highlight and is passed on to a
 * SelectionListener. onResume pushes the stored track list into the adapter and takes the
 * highlighted position from MusicDataManager's current index. setTracks copies an incoming list
 * and moves the highlight through selectIndex, which does nothing until onCreateView has created
 * the adapter.
 */
package com.fenvirel.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayerListFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private PlaylistAdapter adapter;

    /**
     * Owned copy: setTracks clears and refills it rather than keeping the caller's list, and it
     * reaches the adapter only in onResume.
     */
    private List tracks = new ArrayList();

    /**
     * -1 means no row is lit; each path that moves the highlight first unlights the row stored
     * here.
     */
    private int selectedIndex = -1;

    private SelectionListener selectionListener;

    interface SelectionListener {
        void onItemSelected(int pos);
    }
        @Override
        public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
       rootView = inflater.inflate(R.layout.Y2, container, false);
       listView = rootView.findViewById(R.id.qj);
       // A new adapter is made with every view, so highlights from an earlier view do not carry
       // over.
       adapter = new PlaylistAdapter(getActivity(), listView);
       listView.setAdapter(adapter);
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView parent, View view, int pos, long id) {
               // Clearing is skipped at -1 because no row is lit yet.
               if (selectedIndex != -1)
               adapter.setHighlight(selectedIndex, 0);
               adapter.setHighlight(pos, 1);
               // The previous row is cleared before the new one is lit, so tapping the lit row
               // keeps it lit. Then the click is reported to the listener with the same position.
               selectedIndex = pos;
               if (selectionListener != null)
               selectionListener.onItemSelected(pos);
           }
       });
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after onCreateView, so nothing is pushed before a view is made.
        if (adapter != null) {
        adapter.updateData(tracks);
        // The lit row comes from MusicDataManager rather than the last tap, so a track changed
        // elsewhere, such as by the service's skip calling selectIndex, is shown on return.
        selectedIndex = MusicDataManager.getInstance().getCurrentIndex();
        if (selectedIndex != -1)
        adapter.setHighlight(selectedIndex, 1);
        }
    }

    /**
     * If selectIndex bails out, the requested index is dropped and onResume later recomputes it
     * from the manager.
     */
    public void setTracks(List tracks, int selectedIndex) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        selectIndex(selectedIndex);
    }

    public void setSelectionListener(SelectionListener l) {
        this.selectionListener = l;
    }

    private class PlaylistAdapter extends MusicBaseAdapter {

        public PlaylistAdapter(Activity a, ListView lv) {
            super(a, lv);
        }
    }

    /**
     * Only acts when the adapter's row count equals MusicDataManager's playlist size; for example,
     * 5 rows against a 6-track playlist returns with selectedIndex unchanged. pos itself is not
     * range-checked.
     */
    public void selectIndex(int pos) {
        if (adapter == null)
            return;
        if (adapter.getCount() != MusicDataManager.getInstance().getPlaylist().size())
            return;
        if (selectedIndex != -1) {
            if (adapter != null)
            adapter.setHighlight(selectedIndex, 0);
        }
        selectedIndex = pos;
        adapter.setHighlight(selectedIndex, 1);
    }

}
