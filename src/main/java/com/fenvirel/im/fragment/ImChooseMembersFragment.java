/*
 * Shows one checkable list for ChooseMembersActivity and loads it a page at a time. The first page
 * is requested when the view is built, and each later page is requested when the list is scrolled
 * to its last row. The loading and canLoadMore flags keep a single request in flight and stop
 * paging for good once a load fails or reports no further data.
 */
package com.fenvirel.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenvirel.im.adapter.ImChooseMemberAdapter;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

/**
 * One tab of ChooseMembersActivity: a checkable list of conversations (type 0), friends (1),
 * other contacts (2) or room conversations (3). Scrolling to the end loads the next page.
 */
public class ImChooseMembersFragment extends Fragment {
    private final int type;
    private ImChooseMemberAdapter adapter;
    /**
     * The next page to request. It starts at 1 and moves on only after a successful load.
     */
    private int page = 1;
    private boolean canLoadMore = true;
    private boolean loading;

    public ImChooseMembersFragment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Before the view is built there is no adapter yet, so an empty array is returned.
     */
    public Long[] getSelectedIds() {
        return adapter == null ? new Long[0] : adapter.getSelectedIds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        adapter = new ImChooseMemberAdapter(type);
        list.setAdapter(adapter);
        list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                // This fires when the last row becomes visible. For example, first 10 plus visible
                // 5 with total 15 triggers a load. An empty list never triggers it, so the first
                // page comes from onCreateView instead.
                if (total > 0 && first + visible >= total) {
                    loadPage();
                }
            }
        });
        loadPage();
        return list;
    }

    private void loadPage() {
        if (loading || !canLoadMore) {
            return;
        }
        loading = true;
        adapter.loadData(page, (success, data) -> BitmapUtil.runOnWorker(() -> {
            loading = false;
            // Paging continues only on success with data equal to Boolean.TRUE. A failed load also
            // stops paging, so scrolling does not retry it.
            canLoadMore = success && Boolean.TRUE.equals(data);
            if (success) {
                page++;
            }
            adapter.notifyDataSetChanged();
        }));
    }
}
